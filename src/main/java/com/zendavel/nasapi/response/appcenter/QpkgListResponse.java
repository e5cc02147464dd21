/*
 * Maps an XML package listing onto a nesting of func, ownContent and a list of qItem entries, each
 * with a name and an attr block of package attributes. ownContent also holds optional progress and
 * info blocks. The class extends QpkgResponse with QItem as its item type. getItem and
 * getItemCount walk func, then ownContent, then list, and treat any missing link as an empty
 * listing. Every element is optional and strict = false skips unknown ones, so absent ints read 0,
 * absent booleans read false and absent objects read null.
 */
package com.zendavel.nasapi.response.appcenter;

import com.zendavel.nasapi.api.AppCenterApiManager;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class QpkgListResponse extends QpkgResponse<QpkgListResponse.Func.OwnContent.QItem> {

    /**
     * fail gets the exception alongside the manager and the response object, while success gets
     * only the manager and the parsed response.
     */
    public interface QpkgListResponseCallback {
        void success(AppCenterApiManager apiManager, QpkgListResponse item);
        void fail(AppCenterApiManager apiManager, QpkgListResponse item, Exception e);
    }

    @Element(required = false)
    public Func func;

    /**
     * Returns defValue only when func, ownContent or list is null. Once the list exists, the index
     * goes straight to List.get, so an index outside 0..size-1 throws IndexOutOfBoundsException
     * instead of returning defValue. For example, with two qItem elements, getItem(1, d) returns
     * the second entry and getItem(2, d) throws.
     */
    @Override
    public Func.OwnContent.QItem getItem(int index, Func.OwnContent.QItem defValue) {
        return (this.func != null && this.func.ownContent != null && this.func.ownContent.list != null) ? this.func.ownContent.list.get(index) : defValue;
    }

    /**
     * Uses the same null chain as getItem, so a reply without ownContent counts 0 items, and a
     * loop bounded by this count never calls List.get on a null list.
     */
    @Override
    public int getItemCount() {
        return (this.func != null && this.func.ownContent != null && this.func.ownContent.list != null) ? this.func.ownContent.list.size() : 0;
    }

    public static class Func{

        @Element(required = false)
        public String name;

        @Element(required = false)
        public Func.OwnContent ownContent;

        /**
         * Holds one progress block, one info block and the package entries side by side under the
         * same parent element.
         */
        public static class OwnContent{

            /**
             * downloadStatus, downloadPercent and updateStatus are ints that read 0 when absent;
             * the remaining fields are Strings that read null.
             */
            public static class Progress{

                @Element(required = false)
                public int downloadStatus;

                @Element(required = false)
                public int downloadPercent;

                @Element(required = false)
                public int updateStatus;

                @Element(required = false)
                public String processQPKG;

                @Element(required = false)
                public String lastQPKGN;

                @Element(required = false)
                public String lastQPKGDN;

                @Element(required = false)
                public String updateQPKG;
            }

            public static class Info{

                @Element(required = false)
                public int sslEnable;

                @Element(required = false)
                public int isXMLAvailable;

                @Element(required = false)
                public String result;

                @Element(required = false)
                public int webServerEnable;

                @Element(required = false)
                public int webServerPort;

                @Element(required = false)
                public int sslPort;
            }

            @Element(required = false)
            public QpkgListResponse.Func.OwnContent.Progress progress;

            @Element(required = false)
            public QpkgListResponse.Func.OwnContent.Info info;

            /**
             * inline = true means the qItem elements sit directly inside ownContent with no
             * wrapping list element; the entry element name comes from the root name given on
             * QItem.
             */
            @ElementList(required = false, inline = true)
            public List<QpkgListResponse.Func.OwnContent.QItem> list;

            /**
             * Each entry holds its package name and an attr block, and attr is null when that
             * element is missing.
             */
            @Root(name = "qItem")
            public static class QItem{

                @Element(required = false)
                public String name;

                @Element(required = false)
                public QpkgListResponse.Func.OwnContent.QItem.Attr attr;

                public static class Attr{

                    @Element(required = false)
                    public String QPKGFile;

                    /**
                     * class is a Java keyword, so the element named class is bound to _class
                     * through the annotation's name attribute.
                     */
                    @Element(name = "class", required = false)
                    public String _class;

                    @Element(required = false)
                    public String addOn;

                    @Element(required = false)
                    public String author;

                    @Element(required = false)
                    public String configPath;

                    @Element(required = false)
                    public String date;

                    @Element(required = false)
                    public String openIn;

                    @Element(required = false)
                    public String provider;

                    @Element(required = false)
                    public String shell;

                    @Element(required = false)
                    public String shellPath;

                    @Element(required = false)
                    public String status;

                    @Element(required = false)
                    public String userDataPath;

                    @Element(required = false)
                    public String version;

                    @Element(required = false)
                    public String webUI;

                    @Element(required = false)
                    public int winH;

                    @Element(required = false)
                    public int winW;

                    @Element(required = false)
                    public int desktop;

                    @Element(required = false)
                    public int installed;

                    @Element(required = false)
                    public String installPath;

                    @Element(required = false)
                    public int servPort;

                    /**
                     * enable is read as a boolean, while installed, desktop and sysApp are read as
                     * ints, so their checks differ (true versus non-zero).
                     */
                    @Element(required = false)
                    public boolean enable;

                    @Element(required = false)
                    public int webPort;

                    @Element(required = false)
                    public String displayName;

                    @Element(required = false)
                    public int webSSLPort;

                    @Element(required = false)
                    public int sysApp;
                }
            }
        }
    }
}
