/*
 * Maps an XML list of playback devices together with the reported deviceCount. Each device has its
 * id, name, model, mac, ip, type, protocol versions, active and installed values as Strings, plus
 * a nested PlayerStatusResponse. getItem and getItemCount read only the parsed devices list.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RenderListResponse extends VideoStationResponse<RenderListResponse.Device> {

    public interface RenderListResponseCallback {
        void success(VideoStationApiManager apiManager, RenderListResponse item);

        void fail(VideoStationApiManager apiManager, RenderListResponse item, Exception e);
    }

    public static class Device {

        /**
         * Parsed with the PlayerStatusResponse mapping, and null when a device element has no
         * playerStatus child.
         */
        @Element(required = false)
        public PlayerStatusResponse playerStatus;

        @Element(required = false)
        public String deviceId;

        @Element(required = false)
        public String active;

        @Element(required = false)
        public String installed;

        @Element(required = false)
        public String deviceName;

        /**
         * maxVolume, active and installed arrive as Strings, so any numeric or on/off check needs
         * parsing by the caller.
         */
        @Element(required = false)
        public String maxVolume;

        @Element(required = false)
        public String model;

        @Element(required = false)
        public String mac;

        @Element(required = false)
        public String type;

        @Element(required = false)
        public String protovers;

        @Element(required = false)
        public String deviceType;

        @Element(required = false)
        public String ip;
    }

    /**
     * The count as reported, kept apart from the list; getItemCount counts list entries instead,
     * so the two can differ.
     */
    @Element(required = false)
    public int deviceCount;

    @ElementList(required = false)
    public List<Device> devices;

    /**
     * Returns defValue only when devices is null; on a present list, an out-of-range index throws
     * from List.get.
     */
    @Override
    public Device getItem(int index, Device defValue) {
        return this.devices != null ? this.devices.get(index) : defValue;
    }

    @Override
    public int getItemCount() {
        return this.devices != null ? this.devices.size() : 0;
    }
}
