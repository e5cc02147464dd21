/*
 * Lets Glide load the picture stored inside a local media file as a stream. buildLoadData keys
 * each request by the file's absolute path plus a fixed suffix, so the embedded picture is cached
 * apart from any entry keyed by the bare path. It hands Glide a fetcher that reads the picture
 * synchronously through MediaMetadataRetriever and offers the bytes as an in-memory stream. The
 * Factory builds a new loader each time Glide asks for one.
 */
package com.lanmetro.glidelib.embedded;

import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** The picture embedded in a media file (its cover art), as a stream. */
public class EmbeddedImageFileLoader implements ModelLoader<File, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull final File file, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(file.getAbsolutePath() + "#embedded"), new DataFetcher<InputStream>() {
            @Override
            public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
                // A new retriever is made for each load, and the finally block releases it whether
                // the read succeeds, finds nothing or throws.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    byte[] picture = retriever.getEmbeddedPicture();
                    // A file with no embedded picture gives null here, and that is reported as a
                    // load failure rather than as an empty stream.
                    if (picture == null) {
                        callback.onLoadFailed(new IOException("No embedded picture in " + file));
                    } else {
                        callback.onDataReady(new ByteArrayInputStream(picture));
                    }
                } catch (RuntimeException e) {
                    callback.onLoadFailed(e);
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException | RuntimeException ignored) {
                    }
                }
            }

            // Nothing is held here: the stream wraps a byte array and the retriever is already
            // released.
            @Override
            public void cleanup() {
            }

            // The read is one blocking call, so there is nothing to interrupt.
            @Override
            public void cancel() {
            }

            @NonNull
            @Override
            public Class<InputStream> getDataClass() {
                return InputStream.class;
            }

            @NonNull
            @Override
            public DataSource getDataSource() {
                return DataSource.LOCAL;
            }
        });
    }

    @Override
    public boolean handles(@NonNull File file) {
        // Only existing regular files are claimed; directories and missing paths are left to other
        // loaders.
        return file.isFile();
    }

    public static class Factory implements ModelLoaderFactory<File, InputStream> {
        @NonNull
        @Override
        public ModelLoader<File, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new EmbeddedImageFileLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
