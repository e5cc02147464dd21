/*
 * Lets Glide turn a DeviceIconModelNameWrapper into IconData from the device icon library. The
 * cache key is the wrapper's text, which joins the model name and the colour, so each colour of a
 * model is cached separately. The fetcher looks the icon up synchronously. When the wrapper names
 * a colour, it hands on a copy of the library's data carrying that colour instead. A model with no
 * icon is reported as a failure.
 */
package com.lanmetro.glidelib.svg;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconData;

import java.io.IOException;

/** Loads a device model's icon data from the device icon library. */
public class DeviceIconGetIconDataLoader implements ModelLoader<DeviceIconModelNameWrapper, IconData> {

    @Override
    public LoadData<IconData> buildLoadData(@NonNull final DeviceIconModelNameWrapper model, int width, int height, @NonNull Options options) {
        // A null colour appears as "null" in the key, e.g. "X#null", so it still differs from the
        // key for any set colour.
        return new LoadData<>(new ObjectKey(model.toString()), new DataFetcher<IconData>() {
            @Override
            public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super IconData> callback) {
                try {
                    IconData data = QnapDeviceIcon.getIconData(model.modelName);
                    if (data == null) {
                        callback.onLoadFailed(new IOException("No icon for " + model.modelName));
                    } else {
                        // Only the colour is replaced; the model name and SVG bytes come from the
                        // library's data.
                        callback.onDataReady(model.color == null ? data : new IconData(data.modelName, data.svg, model.color));
                    }
                } catch (IOException e) {
                    callback.onLoadFailed(e);
                }
            }

            @Override
            public void cleanup() {
            }

            @Override
            public void cancel() {
            }

            @NonNull
            @Override
            public Class<IconData> getDataClass() {
                return IconData.class;
            }

            @NonNull
            @Override
            public DataSource getDataSource() {
                return DataSource.LOCAL;
            }
        });
    }

    @Override
    public boolean handles(@NonNull DeviceIconModelNameWrapper model) {
        // Every wrapper is claimed, so an unknown model shows up as a load failure rather than as
        // a refusal here.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<DeviceIconModelNameWrapper, IconData> {
        @NonNull
        @Override
        public ModelLoader<DeviceIconModelNameWrapper, IconData> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new DeviceIconGetIconDataLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
