/*
 * Holds a list of user activity records, each with an action, the app involved, a source country,
 * ip and region, a creation Date and an untyped metadata value. The list is private, filled only
 * through setResult, and exposed through the QCloudResponse item methods.
 */
package com.zendavel.nasapi.response.myqcloud;

import com.zendavel.nasapi.api.QCloudApiManager;

import java.util.Date;
import java.util.List;

public class UserActivityResponse extends QCloudResponse<UserActivityResponse.UserActivity> {

    public interface UserActivityResponseCallback {
        void success(QCloudApiManager apiManager, UserActivityResponse item);
        void fail(QCloudApiManager apiManager, UserActivityResponse item, Exception e);
    }

    public static class UserActivity
    {
        public static class App
        {
            public String display_name;

            public String id;

            public String name;
        }

        public static class SourceInfo
        {
            public String country;

            public String ip;

            public String region;
        }

        public String action;

        public App app;

        public Date created_at;

        public SourceInfo from;

        /**
         * Typed as Object, so its shape depends on whatever fills it, and callers must check the
         * runtime type before casting.
         */
        public Object metadata;

        public String user_activity_id;
    }

    private List<UserActivity> result;

    public void setResult(List<UserActivity> result) {
        this.result = result;
    }

    /**
     * Returns defValue only while result is null, that is, before setResult or after
     * setResult(null); a present list passes the index to List.get, which throws when it is out of
     * range.
     */
    @Override
    public UserActivity getItem(int index, UserActivity defValue) {
        return this.result != null ? this.result.get(index) : defValue;
    }

    @Override
    public int getItemCount() {
        // Gives 0 until setResult supplies a non-null list, then the list's size.
        return this.result != null ? this.result.size() : 0;
    }
}
