/*
 * Lets Glide download a ServerUrlWrapper's image over HTTP(S), retrying failed requests. Each load
 * is cached under the model's cache key rather than its URL and sends the model's non-null
 * headers. The first 2xx response wins, and its body stream goes straight to Glide. Other status
 * codes and I/O errors are retried until the attempt count given to the Factory runs out or the
 * fetch is cancelled, and then the last failure is reported. The successful connection stays open
 * until Glide calls cleanup.
 */
package com.lanmetro.glidelib.ssl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Fetches a NAS image over HTTP(S) with the request headers the model carries, trying up to the given times. */
public class ServerUrLoader implements ModelLoader<ServerUrlWrapper, InputStream> {
    /**
     * Applied to both connect and read, so one attempt can wait up to 15 s to connect and then up
     * to 15 s between reads.
     */
    private static final int TIMEOUT_MS = 15000;
    private final int mAttempts;

    ServerUrLoader(int attempts) {
        // Clamped so that at least one request is made: attempts of 0 or -3 both become 1.
        mAttempts = Math.max(1, attempts);
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull final ServerUrlWrapper model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(model.getCacheKey()), new DataFetcher<InputStream>() {
            // Kept in a field because Glide reads the returned stream after loadData returns, and
            // cleanup disconnects it.
            private HttpURLConnection mConnection;
            // volatile because cancel may be called from a thread other than the one running the
            // retry loop.
            private volatile boolean mCancelled;

            @Override
            public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
                IOException failure = null;
                // Cancellation is checked only between attempts. With mAttempts 3, a cancel that
                // arrives after two failures stops the loop before the third attempt.
                for (int attempt = 0; attempt < mAttempts && !mCancelled; attempt++) {
                    try {
                        mConnection = (HttpURLConnection) new URL(model.url).openConnection();
                        mConnection.setConnectTimeout(TIMEOUT_MS);
                        mConnection.setReadTimeout(TIMEOUT_MS);
                        if (model.headers != null) {
                            for (Map.Entry<String, String> header : model.headers.entrySet()) {
                                if (header.getValue() != null) {
                                    mConnection.setRequestProperty(header.getKey(), header.getValue());
                                }
                            }
                        }
                        int code = mConnection.getResponseCode();
                        // Any 2xx counts as success: 200 and 206 pass, while 304 or 404 do not.
                        if (code / 100 == 2) {
                            callback.onDataReady(mConnection.getInputStream());
                            return;
                        }
                        failure = new IOException("HTTP " + code + " for " + model.url);
                        // A connection with a non-2xx status is dropped before the next try. On an
                        // IOException the loop just moves on.
                        mConnection.disconnect();
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                // failure is null only when no attempt ran, which happens when the fetch was
                // cancelled before the first one.
                callback.onLoadFailed(failure != null ? failure : new IOException("Cancelled"));
            }

            @Override
            public void cleanup() {
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            }

            @Override
            public void cancel() {
                mCancelled = true;
            }

            @NonNull
            @Override
            public Class<InputStream> getDataClass() {
                return InputStream.class;
            }

            @NonNull
            @Override
            public DataSource getDataSource() {
                return DataSource.REMOTE;
            }
        });
    }

    @Override
    public boolean handles(@NonNull ServerUrlWrapper model) {
        // Only URLs starting with "http" are claimed, which covers both http and https. Null URLs
        // are left to other loaders.
        return model.url != null && model.url.startsWith("http");
    }

    public static class Factory implements ModelLoaderFactory<ServerUrlWrapper, InputStream> {
        private final int mAttempts;

        public Factory(Context context, int attempts) {
            // The context is not kept. Only the attempt count reaches each loader, which clamps
            // it.
            mAttempts = attempts;
        }

        @NonNull
        @Override
        public ModelLoader<ServerUrlWrapper, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ServerUrLoader(mAttempts);
        }

        @Override
        public void teardown() {
        }
    }
}
