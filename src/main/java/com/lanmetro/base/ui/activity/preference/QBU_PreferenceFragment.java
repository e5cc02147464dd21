package com.lanmetro.base.ui.activity.preference;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Preference page whose subclass can supply the dialog of a preference; a null dialog leaves it
 * to the standard one.
 */
public abstract class QBU_PreferenceFragment extends PreferenceFragmentCompat {
    private static final String DIALOG_FRAGMENT_TAG = "QBU_PreferenceFragment.DIALOG";

    /**
     * The dialog to show for the preference, or null for the standard one.
     */
    public abstract DialogFragment onDisplayCustomPreferenceDialogFragment(Preference preference);

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialog = onDisplayCustomPreferenceDialogFragment(preference);
        if (dialog == null) {
            super.onDisplayPreferenceDialog(preference);
            return;
        }
        if (getParentFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) return;
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), DIALOG_FRAGMENT_TAG);
    }
}
