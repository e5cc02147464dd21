package com.zendavel.deviceicon;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.deviceicon.imp.IconData;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.deviceicon.imp.Setting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device icons by model name. The icon data ships with the app as an SVG in assets, drawn in the colour of the
 * current style (light or dark).
 */
public class QnapDeviceIcon {
    static final String ICON_ASSET = "deviceicon/nas.svg";
    private static final String LIGHT_STYLE_COLOR = "#FF4A4A4A";
    private static final String DARK_STYLE_COLOR = "#FFE0E0E0";
    private static final int DATA_VERSION = 1;

    private static Context sContext;
    private static boolean sChina = false;
    private static String sColorStyle = "light";
    private static final CopyOnWriteArrayList<IDeviceIcon.DataChangeCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void initContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setChina(boolean china) {
        if (sChina != china) {
            sChina = china;
            notifyDataChanged();
        }
    }

    public static void setColorStyle(String style) {
        sColorStyle = style;
    }

    public static String getColor(String style) {
        return "dark".equals(style) ? DARK_STYLE_COLOR : LIGHT_STYLE_COLOR;
    }

    public static String getCurrentStyleColorString() {
        return getColor(sColorStyle);
    }

    /** The icon of a model, or null when the model name is empty. */
    public static IconPath getPath(String modelName) {
        return TextUtils.isEmpty(modelName) ? null : new IconPath(ICON_ASSET);
    }

    /** The icon data of a model, or null when it has none. */
    public static IconData getIconData(String modelName) throws IOException {
        IconPath path = getPath(modelName);
        if (path == null || sContext == null) {
            return null;
        }
        try (InputStream in = sContext.getAssets().open(path.path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new IconData(modelName, out.toByteArray(), getCurrentStyleColorString());
        }
    }

    /** What the icon library runs with, shown in debug mode; null unless its debug mode is on. */
    public static String getDebugConfig() {
        if (sContext == null || !Setting.isNASIconDebugMode(sContext)) {
            return null;
        }
        return "data version " + DATA_VERSION + (sChina ? ", China" : ", global");
    }

    /** The icon data ships with the app and no icon server is asked, so the shipped data is always current. */
    public static void checkUpdate(int minimumVersion) {
        if (minimumVersion > DATA_VERSION) {
            notifyDataChanged();
        }
    }

    public static void observeDataChange(LifecycleOwner owner, final IDeviceIcon.DataChangeCallback callback) {
        sCallbacks.add(callback);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    sCallbacks.remove(callback);
                }
            }
        });
    }

    static void notifyDataChanged() {
        for (IDeviceIcon.DataChangeCallback callback : sCallbacks) {
            callback.onDeviceIconDataChanged();
        }
    }
}
