/*
 * Shows content as a full-screen DialogFragment. onCreateView stacks a toolbar whose close icon
 * dismisses the fragment, an optional message and the custom view given at construction. The
 * custom view is wrapped in a ScrollView unless it already is one or contains a ListView. onStart
 * stretches the dialog window over the whole screen and passes the dialog to the registered
 * NoticeDialogListener, and onDismiss reports the dismissal. findList locates the ListView inside
 * the custom view so one footer row can be added or removed later.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.lanmetro.base.ui.R;

/**
 * Full-screen dialog: a toolbar with the title and a close button, then the message and the
 * custom view. Built from a dialog's builder or from a message and a view.
 */
public class QBU_DialogFullScreenBase extends DialogFragment {

    /**
     * Receives the two lifecycle points this fragment reports. It must be registered through
     * setCallback before the fragment starts to receive onDialogShow.
     */
    public interface NoticeDialogListener {
        void onDialogDismiss();

        void onDialogShow(Dialog dialog);
    }

    private CharSequence mTitle = "";
    private CharSequence mMessage = "";
    private View mCustomView;
    private NoticeDialogListener mCallback;
    private View mFootView;

    public QBU_DialogFullScreenBase() {
    }

    /**
     * Copies the title, message and view from a DialogBase's builder. A null builder keeps the
     * empty defaults and no custom view.
     */
    public QBU_DialogFullScreenBase(QBU_DialogActivityFragment.DialogBase.BuilderExt builderExt) {
        if (builderExt != null) {
            mTitle = builderExt.getTitle();
            mMessage = builderExt.getMessage();
            mCustomView = builderExt.getView();
        }
    }

    /**
     * The text given becomes the toolbar title. mMessage stays empty, so no message row is added.
     */
    public QBU_DialogFullScreenBase(CharSequence message, View view) {
        mTitle = message;
        mCustomView = view;
    }

    public void setCallback(NoticeDialogListener callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies its style when it creates the dialog, which happens after
        // onCreate. The no-action-bar theme leaves the toolbar below as the only bar.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(inflater.getContext());
        toolbar.setTitle(mTitle);
        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        root.addView(toolbar);
        if (mMessage != null && mMessage.length() > 0) {
            TextView message = new TextView(inflater.getContext());
            message.setText(mMessage);
            root.addView(message);
        }
        if (mCustomView != null) {
            // Detached first because a view still attached elsewhere cannot be added to a second
            // parent.
            if (mCustomView.getParent() instanceof ViewGroup) ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
            View content = mCustomView;
            // Views that already scroll or hold a list are added as they are, so one scrolling
            // container never sits inside another.
            if (!(mCustomView instanceof ScrollView) && findList(mCustomView) == null) {
                ScrollView scroll = new ScrollView(inflater.getContext());
                scroll.addView(mCustomView);
                content = scroll;
            }
            // Height 0 with weight 1 makes the content fill whatever space the toolbar and message
            // leave.
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is resized once the dialog exists; MATCH_PARENT in both directions makes it
        // cover the screen.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // onStart runs each time the fragment starts, so onDialogShow can fire more than once for
        // one dialog.
        if (mCallback != null) mCallback.onDialogShow(getDialog());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mCallback != null) mCallback.onDialogDismiss();
    }

    /**
     * Adds (or removes) a two-line foot row under the custom view's item list.
     */
    public void showHideMultiItemDialogListItemFootView(boolean isShow, String title, String content) {
        // Does nothing unless the custom view is, or contains, a ListView. Any earlier foot row is
        // removed first, so at most one is ever attached, and isShow false only removes it.
        ListView listView = findList(mCustomView);
        if (listView == null) return;
        if (mFootView != null) {
            listView.removeFooterView(mFootView);
            mFootView = null;
        }
        if (isShow) {
            mFootView = View.inflate(listView.getContext(), R.layout.qbu_choice_twoline_title, null);
            ((TextView) mFootView.findViewById(R.id.txtTitle)).setText(title);
            ((TextView) mFootView.findViewById(R.id.txtSubTitle)).setText(content);
            listView.addFooterView(mFootView);
        }
    }

    /**
     * Searches depth-first in child order and returns the first ListView found. A null view, or a
     * tree with no list, gives null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
