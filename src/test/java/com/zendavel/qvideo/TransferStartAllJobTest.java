package com.zendavel.qvideo;

import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.ListView;

import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.transferstatus.TransferStatusSummary;
import com.zendavel.qvideo.widget.TransferVideoItem;

import java.io.File;
import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * On mobile data with Wi-Fi only, the upload list's Start all incomplete asks to transfer anyway and sends a paused upload
 * (a class of its own: run after TransferStatusJobTest's upload in one process, it took over a minute).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferStartAllJobTest {
    private NasStandIn nas;
    private File root;

    @Before
    public void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        nas = AppStart.startNas(root);
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void startAllOnMobileDataSendsWifiPausedUpload() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network reports internet over a cellular transport only, which together with
        // wifi_only below holds the queued upload at the paused Wi-Fi-only status.
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), mobile);
        // commit writes the preference synchronously, so it is in place before the summary screen
        // and the upload service read it.
        RuntimeEnvironment.getApplication().getSharedPreferences("qvideo_preferences", 0).edit().putBoolean("wifi_only", true).commit();
        Activity summary = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), TransferStatusSummary.class));
        // The upload service is reached through a static accessor and is null until it is bound,
        // so items are added only after this wait.
        waitFor(() -> CommonResource.getUploadService() != null);
        File video = new File(Files.createTempDirectory("device").toFile(), "clip.mp4");
        Files.write(video.toPath(), "queued".getBytes());
        TransferVideoItem item = new TransferVideoItem(video.getName(), "mp4", "video", video.getPath(), video.getParent());
        item.setTargetPath("Multimedia/");
        CommonResource.getUploadService().addUploadItem(AppStart.server(nas, "nas-" + nas.port()), item, "Multimedia/", true);
        AppStart.find(summary, "include_summary_info_upload").performClick();
        Activity center = AppStart.next(summary).get(0);
        ListView rows = (ListView) AppStart.find(center, "listView_commonlist");
        // The wait needs both the row and its paused Wi-Fi-only status. Clicking Start all before
        // the service has paused the item would test a different state.
        waitFor(() -> TransferStatusJobTest.row(rows) != null && center.getString(R.string.str_paused_wifi_only).equals(TransferStatusJobTest.text(TransferStatusJobTest.row(rows), "transfer_item_status")));
        shadowOf(center).clickMenuItem(R.id.start_all_incomplete);
        // The dialog message must be the use-3G question, not a plain start.
        assertEquals(center.getString(R.string.str_dialog_message_use_3G), AppStart.message());
        BrowseJob.accept();
        // "2" is the status these tests wait for before checking that the file is on the NAS.
        waitFor(() -> "2".equals(TransferStatusJobTest.recordedStatus()));
        assertTrue(new File(root, "Multimedia/clip.mp4").exists());
    }
}
