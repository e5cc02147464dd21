package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The trash holds pear_trash (tagged "green", deleted later, the older file) and plum_trash: Sort by Date deleted
 * descending lists pear_trash first, and the search page's Tag "green" finds pear_trash.
 */
public class TrashSortSearchJobTest extends BrowseJob {
    @Override
    String state() {
        try {
            Files.write(new File(root, "Multimedia/pear_trash.mp4").toPath(), new byte[] {5});
            Files.write(new File(root, "Multimedia/plum_trash.mp4").toPath(), new byte[] {6});
            new File(root, "Multimedia/pear_trash.mp4").setLastModified(1000000);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return "id.2=Multimedia/pear_trash.mp4\nid.3=Multimedia/plum_trash.mp4\nnext.id=4\nm.2.trash=2000\nm.2.keywords=green\nm.3.trash=1000\n";
    }

    @Test
    public void sortsByDateDeletedAndSearchesByTag() throws Exception {
        menu(TRASH);
        waitFor(() -> trash().size() == 2);
        sort("Date deleted", R.string.desc_string);
        waitFor(() -> trash().equals(List.of("pear_trash", "plum_trash")));
        assertEquals(List.of("pear_trash", "plum_trash"), trash());
        AppStart.more(main, "Search");
        waitFor(() -> AppStart.find(main, "search_spinner") != null);
        ((Spinner) AppStart.find(main, "search_spinner")).setSelection(2); // Tag
        AppStart.type(main, "editKeyword", "green");
        ((EditText) AppStart.find(main, "editKeyword")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !trash().isEmpty());
        assertEquals(List.of("pear_trash"), trash());
    }

    /** The trashed videos' titles on screen, top to bottom. */
    private List<String> trash() {
        return texts(main).stream().filter(s -> s.matches("p\\w+_trash")).collect(Collectors.toList());
    }
}
