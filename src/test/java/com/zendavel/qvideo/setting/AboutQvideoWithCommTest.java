package com.zendavel.qvideo.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.lanmetro.customerportallibrary.qid.QCP_QidLogin;
import com.zendavel.qvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The about page's contact support: with no QID signed in, the portal asks for the QID sign-in first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AboutQvideoWithCommTest {

    @SuppressWarnings("unchecked")
    @Test
    public void contactSupportWithoutAQidAsksForTheQidSignIn() throws Exception {
        Class<Activity> screen = (Class<Activity>) Class.forName("com.zendavel.qvideo.setting.AboutQvideoWithComm");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("firmware", "5.1.0").putExtra("nasModel", "TS-453D");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();

        activity.findViewById(R.id.qbu_IDTV_CONTACTSUPPORT).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(QCP_QidLogin.class.getName(), next.getComponent().getClassName());
    }
}
