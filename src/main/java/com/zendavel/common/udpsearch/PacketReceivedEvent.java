package com.zendavel.common.udpsearch;

/**
 * Told of each answer the LAN search receives.
 */
public interface PacketReceivedEvent {
    void fire(PacketReceivedEventParam param);
}
