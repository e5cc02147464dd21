package com.zendavel.qvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nasstandin.NasStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The start command (README, Start): runs the app from the manifest's launcher activity with the
 * NAS stand-in running, follows every activity the app starts, prints each one's class and texts
 * and saves each screen to target/screens/. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    static final File SCREENS = new File("target/screens");
    private int shot = 0;

    @Test
    public void start() throws Exception {
        File root = new File("target/nas-root");
        new File(root, "Multimedia").mkdirs();
        java.util.Properties p = new java.util.Properties();
        p.setProperty("root", root.getPath());
        p.setProperty("user", "admin");
        p.setProperty("password", "admin123");
        p.setProperty("udpPort", "0");
        NasStandIn nas = NasStandIn.start(p);
        System.out.println("NAS stand-in on 127.0.0.1:" + nas.port() + ", finder on UDP " + nas.udpPort());
        System.setProperty("qvideo.finder.host", "127.0.0.1");
        System.setProperty("qvideo.finder.port", String.valueOf(nas.udpPort()));
        SCREENS.mkdirs();
        try {
            System.out.println("== first launch");
            run(launch());
            System.out.println("== second launch");
            run(launch());
        } finally {
            nas.stop();
        }
    }

    /** The launcher activity, as the home screen starts it. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        bindServices();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launcher);
    }

    /** A test runs as a new app process: drops the process-wide server controller a test before left behind. */
    static void newProcess() throws Exception {
        java.lang.reflect.Field f = Class.forName("com.zendavel.qvideo.common.ServerControlManager").getDeclaredField("sServerController");
        f.setAccessible(true);
        f.set(null, null);
        // the framework media router's shared state, reset between tests, made anew: the cast button's router (kept in a
        // static from an earlier test) calls into it
        RuntimeEnvironment.getApplication().getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    /** The NAS stand-in on root (its Multimedia share made), for a new app process with the app's services bound. */
    static NasStandIn startNas(File root) throws Exception {
        new File(root, "Multimedia").mkdirs();
        NasStandIn nas = NasStandIn.start(0, root, "admin", "admin123");
        newProcess();
        bindServices();
        return nas;
    }

    /** Logs in to the stand-in through the server list's screens, the NAS added by hand; the main screen that opens. */
    static Activity logIn(NasStandIn nas) throws Exception {
        Activity edit = addNasByHand(nas);
        type(edit, "user_password_edit", "admin123");
        action(edit, "Done");
        waitFor(edit::isFinishing);
        return next(edit).get(0);
    }

    /**
     * Server list, Add NAS, add manually: the NAS page with the stand-in's host, user (admin) and, after Advanced
     * settings with auto port off, its port typed in, as a user fills it in.
     */
    static Activity addNasByHand(NasStandIn nas) throws Exception {
        Activity list = open(new Intent("navigatelogin").setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin"));
        next(list); // the region page, which the list opens the first time
        find(list, "addServer").performClick();
        Activity search = next(list).get(0);
        find(search, "btn_add_nas_manually").performClick();
        Activity edit = next(search).get(0);
        type(edit, "server_host_edit", "127.0.0.1");
        type(edit, "user_name_edit", "admin");
        find(edit, "button_goto_advanced").performClick();
        find(edit, "AutoPort").performClick();
        type(edit, "port_simple", String.valueOf(nas.port()));
        return edit;
    }

    /** The stand-in as the app keeps a NAS, under id. */
    public static QCL_Server server(NasStandIn nas, String id) {
        QCL_Server server = new QCL_Server();
        server.setUniqueID(id);
        server.setName("nas");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(nas.port()));
        server.setSSL("0");
        server.setUserInputInternalPort(String.valueOf(nas.port()));
        server.setUserInputExternalPort(String.valueOf(nas.port()));
        server.setUsername("admin");
        server.setPassword("admin123");
        return server;
    }

    /** The device is on a wifi network with internet. */
    public static void networkUp() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** Runs the main looper until the condition holds, 30 seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The task status the upload database holds for the file, or null. */
    public static String uploadStatus(String name) {
        QCL_UploadDatabaseManager db = new QCL_UploadDatabaseManager(RuntimeEnvironment.getApplication(), "qvideo_db", null, 4);
        try (Cursor c = db.queryAll()) {
            while (c.moveToNext()) {
                if (name.equals(c.getString(c.getColumnIndex("source_file_name")))) {
                    return c.getString(c.getColumnIndex("task_status"));
                }
            }
            return null;
        } finally {
            db.close();
        }
    }

    /** The message of the alert showing, or null. */
    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Types text into the field named view, which the page shows and lets the user edit. */
    static void type(Activity a, String view, String text) {
        TextView field = (TextView) find(a, view);
        if (field == null || !field.isEnabled()) {
            throw new AssertionError("no field " + view + " to type in");
        }
        field.setText(text);
    }

    /** Binding to one of the app's services hands over the service's own binder, as Android does. */
    static void bindServices() throws Exception {
        for (String name : new String[] {"com.zendavel.qvideo.service.DownloadService", "com.zendavel.qvideo.service.UploadService"}) {
            bind(Class.forName(name).asSubclass(Service.class));
        }
    }

    private static void bind(Class<? extends Service> cls) {
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), cls);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), Robolectric.buildService(cls, intent).create().get().onBind(intent));
    }

    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits out the page's timers, then opens what it started, in the order started; each opened page runs on. */
    static List<Activity> next(Activity a) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        List<Activity> started = new ArrayList<>();
        for (List<Intent> batch; !(batch = pending(a)).isEmpty(); ) {
            for (Intent i : batch) {
                started.add(open(i));
            }
        }
        return started;
    }

    /** next(a), once a has started an activity: for those the app opens after a worker thread or a request ends. */
    static List<Activity> started(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /** The activities started so far and not yet opened; the shadow hands back the last started first. */
    private static List<Intent> pending(Activity a) {
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        return intents;
    }

    /** Shows a page, acts on it as a user would (accepts the privacy terms, starts from the tutorial), follows it. */
    private void run(Activity a) throws Exception {
        show(a);
        List<Activity> started = next(a);
        // a page started later lies on top of the earlier ones: the user sees the top one first
        for (int k = started.size() - 1; k >= 0; k--) {
            Activity page = started.get(k);
            View action = find(page, "acceptButton");
            MenuItem start = menuItem(page, "qbu_action_start");
            show(page);
            if (action != null) {
                System.out.println("   (clicks " + ((TextView) action).getText() + ")");
                action.performClick();
            } else if (start != null) {
                System.out.println("   (clicks More, then " + start.getTitle() + ")");
                more(page, start.getTitle().toString());
            } else {
                continue;
            }
            if (!page.isFinishing()) {
                continue;
            }
            for (Activity then : next(page)) {
                run(then);
            }
        }
    }

    /** The item of the page's toolbar menu (a tutorial's Skip/Start), or null. */
    static MenuItem menuItem(Activity a, String name) {
        View t = find(a, "qbu_tb_toolbar");
        return t instanceof Toolbar ? ((Toolbar) t).getMenu().findItem(a.getResources().getIdentifier(name, "id", a.getPackageName())) : null;
    }

    /** Taps the toolbar's "More" (the item QBU_BottomSheetBindMenu adds), then the sheet's row titled title, as a user does. */
    static void more(Activity a, String title) {
        tapMore(find(a, "qbu_tb_toolbar"), title);
    }

    /** Taps the selection bar's "More" (a list's action mode), then the sheet's row titled title. */
    static void selectionMore(Activity a, String title) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the bar fades in
        tapMore(find(a, "action_mode_bar"), title);
    }

    private static void tapMore(View bar, String title) {
        action(bar, item -> item.getItemId() == 2147482648).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sheetRow(title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the action shown in the page's bar titled title (a Confirm, an Upload). */
    static void action(Activity a, String title) {
        action(a.getWindow().getDecorView(), item -> title.contentEquals(item.getTitle())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action button shown in the bar for the menu item that matches, or null. */
    private static View action(View v, java.util.function.Predicate<MenuItem> match) {
        if (v instanceof ActionMenuItemView && v.isShown() && match.test(((ActionMenuItemView) v).getItemData())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = action(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row titled title of the "More" sheet showing. */
    static View sheetRow(String title) {
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(id(RuntimeEnvironment.getApplication(), "rv_action_menu"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(id(RuntimeEnvironment.getApplication(), "tv_action_name"));
            titles.add(name.getText().toString());
            if (title.contentEquals(name.getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in the sheet: " + titles);
    }

    private static int id(Context c, String id) {
        return c.getResources().getIdentifier(id, "id", c.getPackageName());
    }

    static View find(Activity a, String... names) {
        for (String name : names) {
            View v = a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private void show(Activity a) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(v, texts);
        System.out.println(a.getClass().getName() + (a.getIntent().getAction() != null ? " [" + a.getIntent().getAction() + "]" : "") + ": " + texts);
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File(SCREENS, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("   screen: " + f);
    }

    static void texts(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
