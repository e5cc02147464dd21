/*
 * Builds a QBU_GridListView inside a Robolectric activity with a grid and a list item layout, adds
 * two items whose QBU_DisplayConfig differs only in its second argument, and lays the view out by
 * hand. In action mode a click on each item reports true for A and false for B. It then checks the
 * layout manager's span count in grid mode and in list mode.
 */
package com.lanmetro.base.ui.widget.recycleview.gridlsitview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QBU_GridListViewTest {

    @Test
    public void actionModeSelectsOnlyCheckableItemsAndListModeHasOneColumn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QBU_GridListView view = new QBU_GridListView(activity);
        activity.setContentView(view);
        view.prepare();
        view.registerCustomViewType(QBU_GridListView.VIEW_MODE_GRID, R.layout.qbu_base_grid_media_item, QBU_GraphViewHolder.class);
        view.registerCustomViewType(QBU_GridListView.VIEW_MODE_LIST, R.layout.qbu_base_grid_file_item, QBU_GraphViewHolder.class);
        view.setOnImageLoadingListener((idx, imageView, tag) -> { });
        HashMap<Object, Boolean> selected = new HashMap<>();
        // Keeps the last reported state per tag; B mapping to false shows a callback did arrive
        // for it, with false.
        view.setOnItemSelectListener((idx, isSelected, tag) -> selected.put(tag, isSelected));
        view.addItem("a", "A", new QBU_DisplayConfig(false, true));
        view.addItem("b", "B", new QBU_DisplayConfig(false, false));
        view.notifyDataSetChanged();
        // A RecyclerView creates its child rows only during layout, so without an exact measure
        // and layout getChildAt would find nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);

        view.setActionMode(true);
        // Laid out again after setActionMode so the rows being clicked are bound in action mode.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        // Children 0 and 1 are items A and B, in the order they were added.
        view.getChildAt(0).performClick();
        view.getChildAt(1).performClick();
        assertEquals(true, selected.get("A"));
        assertEquals(false, selected.get("B"));

        // Before setDisPlayMode is called the layout has two spans; list mode drops it to one.
        assertEquals(2, ((StaggeredGridLayoutManager) view.getLayoutManager()).getSpanCount());
        view.setDisPlayMode(QBU_GridListView.VIEW_MODE_LIST);
        assertEquals(1, ((StaggeredGridLayoutManager) view.getLayoutManager()).getSpanCount());
    }
}
