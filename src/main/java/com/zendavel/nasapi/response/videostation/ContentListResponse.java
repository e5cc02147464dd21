/*
 * Maps an XML content listing: the itemCount value as sent and an items list of entries. Each
 * entry carries a playlist id, content type and content, media type, upnpID, uuid and order
 * number. getItem and getItemCount work only on the parsed list.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ContentListResponse extends VideoStationResponse<ContentListResponse.Item> {

    public interface ContentListResponseCallback {
        void success(VideoStationApiManager apiManager, ContentListResponse item);
        void fail(VideoStationApiManager apiManager, ContentListResponse item, Exception e);
    }

    /**
     * Taken from the reply as is; getItemCount ignores it and counts parsed entries, so itemCount
     * 50 with 20 item elements gives getItemCount 20.
     */
    @Element(required = false)
    public int itemCount;

    @ElementList(required = false)
    public List<Item> items;

    /**
     * Returns defValue only when items is null; on a present list, an out-of-range index throws
     * from List.get.
     */
    @Override
    public Item getItem(int index, Item defValue) {
        return this.items != null ? this.items.get(index) : defValue;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public static class Item {

        @Element(required = false)
        public String playlistID;

        @Element(required = false)
        public String contentType;

        @Element(required = false)
        public String content;

        @Element(required = false)
        public String mediaType;

        @Element(required = false)
        public String upnpID;

        @Element(required = false)
        public String uuid;

        /**
         * int that reads 0 when the element is missing, so a missing value sorts together with an
         * explicit 0.
         */
        @Element(required = false)
        public int orderNum;
    }
}
