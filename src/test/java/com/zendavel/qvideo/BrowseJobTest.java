package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendavel.qdk.qtshttp.videostationpro.VSTimeLineDateEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSTimeLineEntry;
import com.zendavel.qvideo.adapter.ViewModeAdapter;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoTimelineEntry;
import com.zendavel.qvideo.common.XMLVideoListData;
import com.zendavel.qvideo.fragment.timelineview.StickyGridHeadersItemSimpleArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main list shows the NAS's videos by title; the sorting screen's descending choice reverses it. */
public class BrowseJobTest extends BrowseJob {
    @Test
    public void listsVideosAndSortReverses() throws Exception {
        assertEquals(List.of("alpha", "beach", "zulu"), titles(main));
        AppStart.more(main, "Sort");
        waitFor(() -> main.findViewById(R.id.rSortDirectionGroup) != null);
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.rSortDirectionGroup)).getChildAt(1)).setChecked(true);
        AppStart.action(main, "Confirm");
        waitFor(() -> titles(main).equals(List.of("zulu", "beach", "alpha")));
        assertEquals(List.of("zulu", "beach", "alpha"), titles(main));
    }

    /** Turning the device while the More sheet shows: the screen comes back with its videos, the sheet over them. */
    @Test
    public void moreSheetOutlivesARotation() throws Exception {
        AppStart.action(main, "More");
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        waitFor(() -> titles(sheet.getOwnerActivity()).size() == 3);
        assertEquals(List.of("alpha", "beach", "zulu"), titles(sheet.getOwnerActivity()));
    }

    /** A view-mode row handed back for another row shows that row's mode. */
    @Test
    public void reusedViewModeRowShowsItsMode() {
        ViewModeAdapter adapter = new ViewModeAdapter(main);
        TextView label = adapter.getView(1, adapter.getView(0, null, null), null).findViewById(R.id.chooseText);
        assertEquals("Grid", label.getText().toString());
    }

    /** On the timeline, one video of the 1st and two of the 2nd fall under their own dates. */
    @Test
    public void timelineVideosFallUnderTheirDates() {
        XMLVideoListData timeline = new XMLVideoListData();
        timeline.getAllTimelineList().add(new VideoTimelineEntry(new VSTimeLineEntry("2024-05", "2024", "05", "3",
                new ArrayList<>(List.of(new VSTimeLineDateEntry("2024-05-01", 1), new VSTimeLineDateEntry("2024-05-02", 2))))));
        ArrayList<VideoEntry> videos = new ArrayList<>(List.of(new VideoEntry(), new VideoEntry(), new VideoEntry()));
        StickyGridHeadersItemSimpleArrayAdapter<String> adapter = new StickyGridHeadersItemSimpleArrayAdapter<>(main, null, videos, timeline, null);
        assertNotEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
    }
}
