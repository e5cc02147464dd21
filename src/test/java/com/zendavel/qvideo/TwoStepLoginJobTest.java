package com.zendavel.qvideo;

import static com.zendavel.qvideo.AppStart.find;
import static com.zendavel.qvideo.AppStart.type;
import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qvideo.common.ServerControlManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;

/**
 * Logging in from the server list to a NAS whose account needs two-step verification: the
 * security-login screen shows the NAS's question, refuses a wrong answer and logs in with the right one.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoStepLoginJobTest {
    private NasStandIn nas;

    @Before
    public void startNas() throws Exception {
        // The Multimedia folder is created so the share the app expects exists.
        File root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        Properties p = new Properties();
        p.setProperty("root", root.getPath());
        p.setProperty("user", "admin");
        p.setProperty("password", "admin123");
        p.setProperty("securityQuestion", "Name of your first pet?");
        p.setProperty("securityAnswer", "rex");
        nas = NasStandIn.start(p);
        AppStart.newProcess();
        AppStart.bindServices();
        AppStart.networkUp();
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void securityAnswerCompletesLogin() throws Exception {
        QCL_Server server = AppStart.server(nas, "nas-2sv");
        // The server is saved with its password remembered before the list opens, so the list has
        // a row to tap.
        server.setRememberPassword("1");
        ServerControlManager.getInstance(RuntimeEnvironment.getApplication()).newServer(server); // the NAS added before
        Activity list = AppStart.open(new Intent("navigatelogin").setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin"));
        AppStart.next(list); // the region page, which the list opens the first time
        // the app's task, the list on top (the security-login screen reads it before it hands on the login)
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        // The task info names the list as top activity, matching the list as the screen the login
        // came from.
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.topActivity = list.getComponentName();
        shadowOf(task).setTaskInfo(info);
        shadowOf(list.getSystemService(ActivityManager.class)).setAppTasks(List.of(task));
        ListView rows = (ListView) find(list, "realServerListView");
        // Tapping the first and only row starts the login.
        shadowOf(rows).performItemClick(0);
        // Both conditions are needed: the code field can appear before the question text is filled
        // in, and text returns an empty string meanwhile.
        waitFor(() -> find(list, "qbu_et_code") != null && text(list, "qbu_tv_question").length() > 0);
        assertEquals("Name of your first pet?", text(list, "qbu_tv_question"));

        // A wrong answer must leave the user on the screen with the verify-failure message, looked
        // up by resource name.
        type(list, "qbu_et_code", "cat");
        find(list, "qbu_btn_verify").performClick();
        String fail = list.getString(list.getResources().getIdentifier("qbu_2sv_verify_fail", "string", list.getPackageName()));
        waitFor(() -> fail.equals(text(list, "qbu_tv_verify_message")));
        assertEquals(fail, text(list, "qbu_tv_verify_message"));

        // The right answer is typed into the same field; the activities started from the list must
        // include the main video activity, matched by class name.
        type(list, "qbu_et_code", "rex");
        find(list, "qbu_btn_verify").performClick();
        List<Activity> main = AppStart.started(list);
        assertTrue(main.stream().anyMatch(a -> a.getClass().getName().equals("com.zendavel.qvideo.MainVideoActivityWithCommon")));
    }

    /**
     * Returns an empty string rather than null for a missing view, so wait conditions can poll
     * before the screen exists.
     */
    private static String text(Activity a, String view) {
        TextView v = (TextView) find(a, view);
        return v == null ? "" : v.getText().toString();
    }
}
