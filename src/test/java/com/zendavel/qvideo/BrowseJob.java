package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A browsing test starts here: logged in through the screens to the NAS stand-in, on the main
 * list of its videos Multimedia/alpha.mp4, Multimedia/zulu.mp4 (tagged "sea", rated 3 stars, genre Drama) and Multimedia/Trips/beach.mp4.
 * Each such test is a class of its own, as the media router the screens use keeps process-wide state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowseJob {
    static final int ALL = 0, FOLDERS = 3, COLLECTIONS = 4, TRASH = 8;
    NasStandIn nas;
    File root;
    MainVideoActivityWithCommon main;

    @Before
    public void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        File share = new File(root, "Multimedia");
        new File(share, "Trips").mkdirs();
        Files.write(new File(share, "alpha.mp4").toPath(), new byte[] {1});
        Files.write(new File(share, "zulu.mp4").toPath(), new byte[] {2});
        Files.write(new File(share, "Trips/beach.mp4").toPath(), new byte[] {3});
        Files.write(new File(root, ".nas-state.properties").toPath(), ("id.1=Multimedia/zulu.mp4\nnext.id=2\nm.1.keywords=sea\nm.1.rating=60\nm.1.genre=Drama\n" + state()).getBytes());
        nas = AppStart.startNas(root);
        main = login();
    }

    /** More lines of the NAS's state file, written before it starts. */
    String state() {
        return "";
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    private MainVideoActivityWithCommon login() throws Exception {
        MainVideoActivityWithCommon m = (MainVideoActivityWithCommon) AppStart.logIn(nas);
        waitFor(() -> titles(m).size() == 3);
        return m;
    }

    /** Opens a section of the slide menu. */
    void menu(int id) throws Exception {
        main.onSlideMenuItemClick(new SlideMenuItem(id, ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sort, the field's row and the direction, then confirm. */
    void sort(String field, int direction) throws Exception {
        AppStart.more(main, "Sort");
        waitFor(() -> shown(main, field) != null);
        shown(main, field).performClick();
        shown(main, main.getString(direction)).performClick();
        AppStart.action(main, "Confirm");
    }

    /** Taps the info icon of the item titled so: the video's detail, or in the trash can its menu. */
    void info(String title) throws Exception {
        waitFor(() -> shown(main, title) != null);
        View item = shown(main, title);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.qbu_base_item_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Collections → the collection titled so → its menu's Collection settings: the settings page, once shown. */
    Activity collectionSettings(String title) throws Exception {
        menu(COLLECTIONS);
        info(title);
        click(shown(popup(), "Collection settings"));
        Activity edit = AppStart.next(main).get(0);
        waitFor(() -> shown(edit, "Share with the public") != null || shown(edit, "Only me") != null);
        return edit;
    }

    /** Confirms the dialog on top. */
    static void accept() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window opened last (an item's popup menu). */
    @SuppressWarnings("unchecked")
    static View popup() throws Exception {
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> all = (List<View>) views.get(windows);
        return all.get(all.size() - 1);
    }

    /** Taps a row: an adapter view's item, a recycler view's item or the nearest clickable view. */
    static void click(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (c.getParent() instanceof RecyclerView || c.isClickable()) {
                c.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View shown(Activity a, String text) {
        return shown(a.getWindow().getDecorView(), text);
    }

    static View shown(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> texts(Activity a) {
        List<String> texts = new ArrayList<>();
        AppStart.texts(a.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The video titles on screen, top to bottom. */
    static List<String> titles(Activity a) {
        List<String> t = new ArrayList<>();
        for (String s : texts(a)) {
            if (s.matches("(alpha|alpine|beach|zulu)(\\.mp4)?")) {
                t.add(s.replace(".mp4", ""));
            }
        }
        return t;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        AppStart.waitFor(condition);
    }
}
