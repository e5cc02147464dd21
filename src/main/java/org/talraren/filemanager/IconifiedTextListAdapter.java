/*
 * Feeds IconifiedText rows to a list widget by building or reusing IconifiedTextView rows. The
 * owner sets the item list, the listeners and the mode flags; each getView call then hands the
 * current flags and listeners to the row it returns, so a changed flag shows once the list redraws
 * its rows. The check box appears only when check-box mode is on and either folder select is on or
 * the entry is not a folder.
 */
package org.talraren.filemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of IconifiedText rows. In check-box mode every row shows a check box, folders only when
 * folder select is on.
 */
public class IconifiedTextListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Starts empty so getCount gives 0 before setListItems; setListItems keeps the caller's list
     * itself, so later changes to that list show on the next redraw.
     */
    private List<IconifiedText> mItems = new ArrayList<IconifiedText>();
    private boolean mCheckBoxEnabled = false;
    private boolean mPopupMenuEnabled = false;
    /**
     * Starts on, so in check-box mode folders get a box until enableFolderSelect(false) is called.
     */
    private boolean mFolderSelectEnabled = true;
    private boolean mSubtitleView = false;
    private View.OnClickListener mOnClickListener;
    private IconifiedTextView.IconifiedTextViewActionNotifyListener mActionNotifyListener;
    private IconifiedTextView.PupumMenuNotifyListener mPupumMenuNotifyListener;

    public IconifiedTextListAdapter(Context context) {
        mContext = context;
    }

    /** The list is shown as given (the rows are not filtered by text). */
    public void setListItems(List<IconifiedText> items, boolean filtered) {
        mItems = items;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setIconifiedTextViewActionNotifyListener(IconifiedTextView.IconifiedTextViewActionNotifyListener listener) {
        mActionNotifyListener = listener;
    }

    public void setPupumMenuNotifyListener(IconifiedTextView.PupumMenuNotifyListener listener) {
        mPupumMenuNotifyListener = listener;
    }

    public void enableCheckBox(boolean enable) {
        mCheckBoxEnabled = enable;
    }

    public void enablePopupMenu(boolean enable) {
        mPopupMenuEnabled = enable;
    }

    public void enableFolderSelect(boolean enable) {
        mFolderSelectEnabled = enable;
    }

    public void enableSubtitleView(boolean enable) {
        // Only read when a row is first built, so rows already made keep the background they were
        // built with.
        mSubtitleView = enable;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id names a slot in the list, not a particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconifiedTextView view;
        // A recycled view of any other type is dropped and a new row is built.
        if (convertView instanceof IconifiedTextView) {
            view = (IconifiedTextView) convertView;
        } else {
            view = new IconifiedTextView(mContext);
            if (mSubtitleView)
                view.enableSelectedBackground();
        }
        IconifiedText item = mItems.get(position);
        // Listeners are set before bind because bind reads the action listener to decide whether
        // the check box takes clicks itself.
        view.setIconifiedTextViewActionNotifyListener(mActionNotifyListener);
        view.setPupumMenuNotifyListener(mPupumMenuNotifyListener);
        // Example: check-box mode on and folder select off gives false for a folder (true &&
        // (false || false)) and true for a file.
        view.bind(item, position, mCheckBoxEnabled && (mFolderSelectEnabled || !item.isDirectory()), mPopupMenuEnabled);
        // Set only when present; a recycled row otherwise keeps the listener it already had.
        if (mOnClickListener != null)
            view.setOnClickListener(mOnClickListener);
        return view;
    }
}
