/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * the media notification's actions and the activity it opens. */
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {
    private List<String> mActions = new ArrayList<String>();
    private int[] mCompatActionIndices = new int[0];
    private String mTargetActivityClassName;

    public List<String> getActions() {
        return mActions;
    }

    public int[] getCompatActionIndices() {
        return mCompatActionIndices;
    }

    public String getTargetActivityClassName() {
        return mTargetActivityClassName;
    }

    public static class Builder {
        private final NotificationOptions mOptions = new NotificationOptions();

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            mOptions.mActions = new ArrayList<String>(actions);
            mOptions.mCompatActionIndices = compatActionIndices.clone();
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            mOptions.mTargetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return mOptions;
        }
    }
}
