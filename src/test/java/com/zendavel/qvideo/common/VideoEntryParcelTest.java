/*
 * Writes a VideoEntry into a Parcel and reads it back through CREATOR, checking that the numeric,
 * text and app fields keep their values and order.
 */
package com.zendavel.qvideo.common;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoEntryParcelTest {

    /** The library fields (numeric type/rating, text duration) come back in order before the app's own. */
    @Test
    public void entrySurvivesParcel() {
        VideoEntry entry = new VideoEntry();
        entry.setMediaType("image");
        entry.setRating(80);
        entry.setDuration("125");
        entry.setMediaId("42");
        entry.setPlayUrl("http://127.0.0.1/v.mp4");
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before the creator reads.
        parcel.setDataPosition(0);
        VideoEntry back = VideoEntry.CREATOR.createFromParcel(parcel);
        // The text "image" given to setMediaType comes back as -1 in the numeric type field, and
        // the assertion pins that.
        assertEquals(-1, back.getMediaType());
        assertEquals(80, back.getRating());
        assertEquals("125", back.getDuration());
        assertEquals("42", back.getMediaId());
        assertEquals("http://127.0.0.1/v.mp4", back.getPlayUrl());
    }
}
