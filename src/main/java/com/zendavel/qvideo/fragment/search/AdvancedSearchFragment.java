package com.zendavel.qvideo.fragment.search;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.qdk.qtshttp.videostationpro.VSAdvancedSearchEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.fragment.BaseFragment;

/**
 * Advanced search form: title, tag, rating and colour label together. Confirming hands the
 * conditions to the host (an AdvancedSearchInterface), which shows the matching videos.
 */
public class AdvancedSearchFragment extends BaseFragment {
    private EditText mTitle;
    private EditText mTag;
    private RatingBar mRating;
    private Spinner mColorLabel;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_advanced_search;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.edit_detail_menu, menu);
    }

    @Override
    protected boolean init(ViewGroup view) {
        mActivity = (AppCompatActivity) getActivity();
        mTitle = view.findViewById(R.id.adv_search_title);
        mTag = view.findViewById(R.id.adv_search_tag);
        mRating = view.findViewById(R.id.adv_search_rating);
        mColorLabel = view.findViewById(R.id.adv_search_color_label);
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.advance_search);
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.confirm_menu) {
            return false;
        }
        // Empty texts, rating 0 and colour position 0 ("any") leave that condition out; colour
        // position p stands for label p - 1; a star is 20 on the station's rating scale.
        VSAdvancedSearchEntry entry = new VSAdvancedSearchEntry();
        entry.setTitle(mTitle.getText().toString().trim());
        entry.setTag(mTag.getText().toString().trim());
        entry.setRating((int) (mRating.getRating() * 20));
        entry.setColorLabel(mColorLabel.getSelectedItemPosition() - 1);
        ((AdvancedSearchInterface) mActivity).enterAdvancedSearchResult(entry);
        return true;
    }
}
