/*
 * Maps a reply holding movie metadata into one Info object. The metadata covers rating, poster
 * path, actor, genre, year, director, title, outline and two ids, all as Strings. The Void type
 * argument gives no list item type, and the single Info lives in the FileItem field.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ImdbFileItemResponse extends VideoStationResponse<Void> {

    public interface ImdbFileItemResponseCallback {
        void success(VideoStationApiManager apiManager, ImdbFileItemResponse item);

        void fail(VideoStationApiManager apiManager, ImdbFileItemResponse item, Exception e);
    }

    @Element(required = false)
    @Path("info")
    public Info FileItem;


    @Root
    public static class Info
    {
        @Element(required = false)
        public String Rating;

        @Element(required = false)
        public String PosterPath;

        @Element(required = false)
        public String Actor;

        @Element(required = false)
        public String Genre;

        /**
         * Year is a String, so any numeric comparison or sorting by year must parse it first.
         */
        @Element(required = false)
        public String Year;

        @Element(required = false)
        public String IDBId;

        @Element(required = false)
        public String Director;

        @Element(required = false)
        public String Title;

        @Element(required = false)
        public String id;

        @Element(required = false)
        public String Outline;
    }
}
