/*
 * Holds a user profile under result as plain public fields with no XML annotations, and User nests
 * its avatar values as the icon, medium and small Strings. created_at and updated_at are
 * java.util.Date and gender is an int, so whatever fills this object must convert the reply's
 * values into those types.
 */
package com.zendavel.nasapi.response.myqcloud;

import com.zendavel.nasapi.api.QCloudApiManager;

import java.util.Date;

public class MeResponse extends QCloudResponse<Void> {

    public interface MeResponseCallback {
        void success(QCloudApiManager apiManager, MeResponse item);
        void fail(QCloudApiManager apiManager, MeResponse item, Exception e);
    }

    public static class User{

        public static class AvatarFormats
        {
            public String icon;
            public String medium;
            public String small;
        }

        public AvatarFormats avatars;

        public String birthday;

        public Date created_at;

        public String display_name;

        public String email;

        public String first_name;

        public int gender;

        public String language;

        public String last_name;

        public String mobile_number;

        public boolean subscribed;

        public Date updated_at;

        public String user_id;
    }

    public User result;
}
