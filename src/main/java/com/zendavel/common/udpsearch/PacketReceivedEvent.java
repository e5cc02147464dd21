package com.zendavel.common.udpsearch;

public class PacketReceivedEvent {
}
