/*
 * Checks under Robolectric that showMessageDialog shows a dialog carrying the given message, that
 * the dialog manager singleton records its class as the one showing for the activity, and that
 * closeDialog dismisses it and clears that record.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QBU_DialogManagerV2Test {

    @Test
    public void showsTheAskedMessageAndCloseDialogDismissesIt() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme goes on before setup because AppCompatActivity needs an AppCompat theme when
        // it creates its views.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();

        QBU_DialogManagerV2.showMessageDialog(activity, "Title", "Message");
        // ShadowDialog returns the dialog most recently shown in this test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(QBU_DialogDef.MessageDialogBase.class, QBU_DialogMgr.getInstance().getShowingDialogClass(activity));

        QBU_DialogMgr.getInstance().closeDialog();
        assertFalse(dialog.isShowing());
        // Null means no dialog is recorded as showing for this activity any more.
        assertNull(QBU_DialogMgr.getInstance().getShowingDialogClass(activity));
    }
}
