/*
 * Builds a horizontal row in code: an icon, a column of name and date text that takes the spare
 * width, then a check box and a "more" image. bind fills the row for one list position and stores
 * that position, which both click handlers pass out so the owner's listeners know which entry was
 * tapped. Listeners live in fields and are read at click time, so setting them after bind still
 * works for clicks, but the check box's clickability follows the listener present when bind runs.
 */
package org.talraren.filemanager;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qvideo.R;

/**
 * The row view of a local folder list: icon, name, info, a check box for multi-select and a
 * "more" button that opens the row's popup menu.
 */
public class IconifiedTextView extends LinearLayout {
    /**
     * The only action code this view sends, from the check box click handler.
     */
    public static final int ACTION_CHECKBOX_CLICKED = 0;

    public interface IconifiedTextViewActionNotifyListener {
        void actionExecuted(int action, int position, IconifiedTextView view);
    }

    public interface PupumMenuNotifyListener {
        void onItemClick(int position, IconifiedTextView view, View anchoredView);
    }

    private final ImageView mIcon;
    private final TextView mText;
    private final TextView mInfo;
    private final CheckBox mCheckBox;
    private final ImageView mMore;
    /**
     * Written by bind; a reused row reports the position of the entry it last showed.
     */
    private int mPosition;
    private IconifiedTextViewActionNotifyListener mActionNotifyListener;
    private PupumMenuNotifyListener mPupumMenuNotifyListener;

    public IconifiedTextView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mIcon = new ImageView(context);
        // Fixed 96 by 96 pixels, since LayoutParams sizes are in pixels.
        addView(mIcon, new LayoutParams(96, 96));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mText = new TextView(context);
        mInfo = new TextView(context);
        texts.addView(mText);
        texts.addView(mInfo);
        // Width 0 with weight 1 makes the text column fill what is left after the icon, check box
        // and more button.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCheckBox = new CheckBox(context);
        // Not focusable, so the row itself can still take focus and item clicks.
        mCheckBox.setFocusable(false);
        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the click happens; with no listener the click does
                // nothing here.
                if (mActionNotifyListener != null)
                    mActionNotifyListener.actionExecuted(ACTION_CHECKBOX_CLICKED, mPosition, IconifiedTextView.this);
            }
        });
        addView(mCheckBox);
        mMore = new ImageView(context);
        mMore.setImageResource(R.drawable.qbu_ic_actionbar_more_vert);
        mMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPupumMenuNotifyListener != null)
                    mPupumMenuNotifyListener.onItemClick(mPosition, IconifiedTextView.this, v);
            }
        });
        addView(mMore);
    }

    /** Shows the entry at position; the check box and "more" button only where enabled. */
    void bind(IconifiedText item, int position, boolean showCheckBox, boolean showPopupMenu) {
        mPosition = position;
        mIcon.setImageDrawable(item.getIcon());
        mText.setText(item.getText());
        // The second line shows the entry's formatted date from getTime, not its info text.
        mInfo.setText(item.getTime());
        mCheckBox.setVisibility(showCheckBox ? VISIBLE : GONE);
        // Set even when the box is hidden, so a reused row never keeps another entry's tick.
        mCheckBox.setChecked(item.isSelected());
        // Without a check box listener a tap on the box goes to the row, which toggles the entry.
        mCheckBox.setClickable(mActionNotifyListener != null);
        // GONE rather than INVISIBLE, so the text column widens into the freed space.
        mMore.setVisibility(showPopupMenu ? VISIBLE : GONE);
    }

    /** Rows of the subtitle list show their selected state. */
    void enableSelectedBackground() {
        StateListDrawable background = new StateListDrawable();
        // Only the selected state has a drawable; in every other state the background draws
        // nothing.
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0x3300a0e0));
        setBackground(background);
    }

    public int getPosition() {
        return mPosition;
    }

    public void setIconifiedTextViewActionNotifyListener(IconifiedTextViewActionNotifyListener listener) {
        mActionNotifyListener = listener;
    }

    public void setPupumMenuNotifyListener(PupumMenuNotifyListener listener) {
        mPupumMenuNotifyListener = listener;
    }
}
