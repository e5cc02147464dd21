/*
 * Both tests write video files into the download folder, open the file manager with MODE 1, tap a
 * row and pick this app's name in the dialog that follows. The first test checks that
 * PlayListVideoPlayer starts and that its full-screen fragment plays the file's path with the file
 * name as title. The second checks that the now-playing list keeps the tapped file's own name and
 * size. The full helper finds the player fragment by its tag inside the mini player fragment.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zendavel.media.QnapPlayerFragment;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.talraren.filemanager.FileManagerActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A downloaded video tapped in the local folder, with this app's player chosen, plays full screen in PlayListVideoPlayer. */
public class FullScreenPlayJobTest extends PlayJobBase {
    @Test
    public void downloadedVideoPlaysFullScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File clip = new File(Utils.getDownloadFolder(RuntimeEnvironment.getApplication()), "clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[1024]);
        Activity folder = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).putExtra("MODE", 1));
        ListView rows = folder.findViewById(R.id.folderList);
        // Waiting for exactly one row ensures the tap below lands on the clip at position 0.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Chooses this app's player in the latest dialog by matching its app_name text.
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), folder.getString(com.zendavel.media.R.string.app_name)));
        PlayListVideoPlayer player = (PlayListVideoPlayer) AppStart.next(folder).get(0);
        // Both the fragment and the video view's URI are awaited, because the assertions below
        // read each of them.
        waitFor(() -> full(player) != null && shadowOf(videoView(full(player))).getVideoURIString() != null);
        assertEquals("clip.mp4", title(full(player)));
        assertEquals(clip.getPath(), shadowOf(videoView(full(player))).getVideoURIString());
    }

    @Test
    public void playedVideoKeepsItsOwnSize() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File downloads = new File(Utils.getDownloadFolder(RuntimeEnvironment.getApplication()));
        new File(downloads, "Movies").mkdirs(); // listFiles() gives this folder too, in the disk's order
        Files.write(new File(downloads, "beach.mp4").toPath(), new byte[1000]);
        Files.write(new File(downloads, "garden.mp4").toPath(), new byte[2000]);
        Activity folder = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).putExtra("MODE", 1));
        ListView rows = folder.findViewById(R.id.folderList);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        waitFor(() -> !((Thread) get(get(folder, "mFragment"), "mGetListThread")).isAlive()); // the media list is built
        // The tapped row 1 should be garden.mp4, and the distinct sizes of 1000 and 2000 bytes
        // show whether the recorded size belongs to that file.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), folder.getString(com.zendavel.media.R.string.app_name)));
        assertEquals("garden.mp4", VideoPlayBackUtil.getNowPlayingList().get(0).getFilename());
        assertEquals(2000, VideoPlayBackUtil.getNowPlayingList().get(0).getFileSize());
    }

    /**
     * Returns null until the mini player's child fragment manager holds a fragment tagged
     * vlcplayer, so callers poll it inside waitFor.
     */
    static QnapPlayerFragment full(PlayListVideoPlayer player) {
        return (QnapPlayerFragment) player.getMiniPlayerFragment().getChildFragmentManager().findFragmentByTag("vlcplayer");
    }
}
