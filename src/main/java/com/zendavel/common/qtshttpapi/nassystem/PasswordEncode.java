package com.zendavel.common.qtshttpapi.nassystem;

/**
 * The NAS password encoding under the name this package uses.
 */
public class PasswordEncode extends com.zendavel.nasapi.util.PasswordEncode {
}
