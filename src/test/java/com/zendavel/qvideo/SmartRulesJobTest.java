package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Smart collections made with one rule each hold only the videos the rule picks: Date taken 2021-01-01 to 2022-12-31,
 * Watched status Watched, Playback resolution = 720p, Duration > 4 minutes and Color label 0 (no label).
 */
public class SmartRulesJobTest extends BrowseJob {
    @Override
    String state() { // birch_short played part way, cedar_mid to its end (the app then saves 0); zulu, birch_short and cedar_mid labelled 3
        return "id.2=Multimedia/birch_short.mp4\nid.3=Multimedia/cedar_mid.mp4\nnext.id=4\nm.2.progress=30\nm.3.progress=0\n"
                + "m.1.color=3\nm.2.color=3\nm.3.color=3\n";
    }

    @Test
    public void eachRulePicksItsVideos() throws Exception {
        mp4("alder_long", 600, 1080, "2021-05-01");
        mp4("birch_short", 60, 360, "2023-02-02");
        mp4("cedar_mid", 300, 720, "2022-08-08");
        assertEquals(List.of("alder_long", "cedar_mid"), members("Mid years", "Date taken", d -> {
            click(d.findViewById(R.id.is_between));
            ((DatePicker) d.findViewById(R.id.datePicker_from)).updateDate(2021, 0, 1);
            ((DatePicker) d.findViewById(R.id.datePicker_to)).updateDate(2022, 11, 31);
        }));
        assertEquals(List.of("cedar_mid"), members("Seen all", "Watched status", d -> click(d.findViewById(R.id.watched))));
        assertEquals(List.of("cedar_mid"), members("Exactly 720", "Playback resolution", d -> {
            click(shown(d, "="));
            click(shown(d, "720p"));
        }));
        assertEquals(List.of("alder_long", "cedar_mid"), members("Over four", "Duration", d -> {
            click(shown(d, ">"));
            ((EditText) d.findViewById(R.id.duration)).setText("4");
        }));
        assertEquals(List.of("alder_long", "alpha", "beach"), members("Plain", "Color label", d -> click(shown(d, "0"))));
    }

    /** Creates a smart collection with one rule chosen in its dialog, opens it and reads the videos it shows. */
    private List<String> members(String title, String rule, Consumer<View> choose) throws Exception {
        menu(SmartCollectionJobTest.SMART);
        waitFor(() -> shown(main, "Smart collections") != null);
        AppStart.more(main, "Create collection");
        Activity add = AppStart.next(main).get(0);
        waitFor(() -> shown(add, "Thumbnail mode") != null);
        click(shown(add, rule));
        choose.accept(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        accept();
        AppStart.type(add, "edit_title", title);
        AppStart.action(add, "Confirm");
        waitFor(add::isFinishing);
        menu(SmartCollectionJobTest.SMART);
        waitFor(() -> shown(main, title) != null);
        click(shown(main, title));
        List<String> shows = new ArrayList<>();
        waitFor(() -> {
            shows.clear();
            texts(main).stream().map(s -> s.replace(".mp4", "")).filter(s -> s.matches("alpha|zulu|beach|\\w+_\\w+")).sorted().forEach(shows::add);
            return !shows.isEmpty();
        });
        return shows;
    }

    /** An MP4 head (moov with mvhd, trak with tkhd) of a 16:9 video of the height and seconds, its file dated the day. */
    private void mp4(String name, int seconds, int height, String day) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(136);
        b.putInt(136).put("moov".getBytes()).putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1).putInt(seconds);
        b.putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes()).position(128);
        b.putInt(height * 16 / 9 << 16).putInt(height << 16);
        File f = new File(root, "Multimedia/" + name + ".mp4");
        Files.write(f.toPath(), b.array());
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime());
    }
}
