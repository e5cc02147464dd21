/*
 * Maps an App Center service listing, read from the serivceList element, onto service entries.
 * Each entry has port, SSL, install and state values, and the reply also carries an optional proxy
 * string. The class implements the AppCenterResponse access by index over that list and adds a
 * lookup by service id.
 */
package com.zendavel.nasapi.response.appcenter;

import com.zendavel.nasapi.api.AppCenterApiManager;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ServiceListResponse extends AppCenterResponse<ServiceListResponse.Service> {

    public interface ServiceListResponseCallback {
        void success(AppCenterApiManager apiManager, ServiceListResponse item);
        void fail(AppCenterApiManager apiManager, ServiceListResponse item, Exception e);
    }

    // element name as spelled in the server's reply
    @ElementList(required = false, name = "serivceList")
    public List<Service> serviceList;

    @Element(required = false)
    public String proxy;

    /**
     * Returns defValue only when the list element was absent; on a present list, an index out of
     * range throws from List.get.
     */
    @Override
    public Service getItem(int index, Service defValue) {
        return this.serviceList != null ? this.serviceList.get(index) : defValue;
    }

    @Override
    public int getItemCount() {
        // Counts the parsed entries, giving 0 when the list element was absent, so callers can
        // loop to this bound without a null check.
        return this.serviceList != null ? this.serviceList.size() : 0;
    }

    /**
     * Scans the list in order and returns the first service whose id matches key, or null when
     * none match or the list is absent. The == test lets a null key match a service with a null
     * id, so getItem(null) returns the first entry lacking an id element; otherwise equals
     * compares the text.
     */
    public Service getItem(String key){
        if (this.serviceList != null) {
            for (Service item : this.serviceList) {
                if (item.id == key || (item.id != null && item.id.equals(key))) {
                    return item;
                }
            }
        }

        return null;
    }

    @Root(strict = false)
    public static class Service {

        @Element(required = false)
        public int portEnabled;
        @Element(required = false)
        public int iconShowUp;
        @Element(required = false)
        public int sslEnabled;
        @Element(required = false)
        public int enabled;
        @Element(required = false)
        public int upgraded;
        @Element(required = false)
        public int sslPort;
        @Element(required = false)
        public int removed;
        @Element(required = false)
        public int installed;
        @Element(required = false)
        public int port;
        @Element(required = false)
        public String id;
        @Element(required = false)
        public String qKey;
        @Element(required = false)
        public int supported;
        @Element(required = false)
        public String url;
        @Element(required = false)
        public int allowed;
    }
}
