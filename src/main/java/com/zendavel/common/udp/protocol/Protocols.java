package com.zendavel.common.udp.protocol;

public class Protocols {
}
