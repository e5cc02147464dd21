/*
 * Streams an HTTP response body into a local file, starting at a byte offset so that a partial
 * download can be continued. It reports a Start event, an InProgress event per chunk and a
 * Finished event to a callback. The constructor fixes the destination path, the offset and the
 * callback. extractData opens the body as a channel, cuts the file to the offset, copies 1024-byte
 * chunks and returns how many bytes this response delivered. Failures go to downloadFail, and both
 * channels are closed in finally.
 */
package com.zendavel.apiframework.response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

public class DownloadResponseExtractor implements ResponseExtractor<Long> {


    private String destFile;
    private long range;
    private DownloadProgressCallback cb;

    public interface DownloadProgressCallback {
        public enum Status {
            Start,
            InProgress,
            Finished
        }

        /**
         * total is the Content-Length header, which Spring reports as -1 when it is absent;
         * current is the number of bytes read from this response so far.
         */
        public void downloadStatus(Status status, long total,long current);

        public void downloadFail(Exception e);
    }



    public DownloadResponseExtractor(String destFile, long range, DownloadProgressCallback cb) {
        this.destFile = destFile;
        this.range = range;
        this.cb = cb;
    }

    @Override
    public Long extractData(ClientHttpResponse clientHttpResponse) {
        long totalRead = 0;
        long totalSize = 0;
        ReadableByteChannel fcin = null;
        FileChannel fcout = null;
        try {
            totalSize = clientHttpResponse.getHeaders().getContentLength();

            InputStream is = new BufferedInputStream(clientHttpResponse.getBody());
            fcin = Channels.newChannel(is);

            File destFileObj = new File(destFile);
            fcout = new RandomAccessFile(destFileObj, "rw").getChannel();
            // Truncating to range drops any bytes past the offset, so a longer file is cut back
            // before new data is written from that point.
            fcout.truncate(range);
            // resume writing at the requested offset
            fcout.position(range);

            cb.downloadStatus(DownloadProgressCallback.Status.Start,totalSize,0);

            ByteBuffer bb = ByteBuffer.allocate(1024);
            int read;
            // Each read fills the buffer; flip exposes those bytes for the write, and clear
            // readies the buffer for the next read.
            while ((read = fcin.read(bb)) != -1) {
                totalRead+=read;
                bb.flip();
                fcout.write(bb);
                bb.clear();

                cb.downloadStatus(DownloadProgressCallback.Status.InProgress,totalSize,totalRead);
            }
            // totalRead does not include the range bytes already on disk, so Finished fires when
            // this body's length equals Content-Length; with a length of -1 it never fires.
            if(totalRead == totalSize) {
                cb.downloadStatus(DownloadProgressCallback.Status.Finished,totalSize,totalRead);
            }
            fcin.close();
            fcout.close();
        } catch (Exception e) {
            cb.downloadFail(e);
            e.printStackTrace();
        } finally {
            closeQuietly(fcin);
            closeQuietly(fcout);
        }
        // After a failure this is the number of bytes copied before the exception.
        return totalRead;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
