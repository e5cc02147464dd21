package com.zendavel.common.udpsearch;

/**
 * The LAN search under the name the login screens use.
 */
public class UDPControllPoint extends UDPBaseControl {
}
