/*
 * A Spring ResponseExtractor that reads the response body as a stream and decodes it into a
 * Bitmap, with no size limit or sampling.
 */
package com.zendavel.apiframework.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

/**
 * Decodes an image answer; null when the body is no image.
 */
public class DownloadImgExtractor implements ResponseExtractor<Bitmap> {

    @Override
    public Bitmap extractData(ClientHttpResponse clientHttpResponse) throws IOException {
        InputStream in = clientHttpResponse.getBody();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Closed in finally, so the body stream is released even when decoding fails.
            in.close();
        }
    }
}
