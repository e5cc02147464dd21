/*
 * Adapts a RecyclerView to QBU_FastScroller.ViewHelper. It hooks the scroller's callbacks into the
 * view's item decorations, scroll listeners and item touch listeners, and it reports the vertical
 * scroll range and offset. It scrolls by the difference to a wanted offset. Popup text comes from
 * the provider at the first visible adapter position; with no provider or no position there is no
 * text.
 */
package com.lanmetro.base.ui.widget.fastscroll;

import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import me.zhanghai.android.fastscroll.Predicate;

/**
 * Fast scroll view helper of a RecyclerView: scroll range and offset from the view, popup text
 * of the first visible item from the provider.
 */
public class QBU_FSRecyclerViewHelper implements QBU_FastScroller.ViewHelper {
  @NonNull private final RecyclerView mView;
  @Nullable private final QBU_FSPopupTextProvider mPopupTextProvider;

  public QBU_FSRecyclerViewHelper(@NonNull RecyclerView view, @Nullable QBU_FSPopupTextProvider popupTextProvider) {
    mView = view;
    mPopupTextProvider = popupTextProvider;
  }

  @Override
  public void addOnPreDrawListener(@NonNull Runnable onPreDraw) {
    // An item decoration's onDraw runs each time the RecyclerView draws, before its children, so
    // the scroller gets a call every frame without subclassing the view. Each call adds one more
    // decoration.
    mView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        onPreDraw.run();
      }
    });
  }

  @Override
  public void addOnScrollChangedListener(@NonNull Runnable onScrollChanged) {
    mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        onScrollChanged.run();
      }
    });
  }

  @Override
  public void addOnTouchEventListener(@NonNull Predicate<MotionEvent> onTouchEvent) {
    mView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
      @Override
      public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        // A true result makes RecyclerView send the rest of the gesture to onTouchEvent below
        // instead of to its children; the result there is not used.
        return onTouchEvent.test(event);
      }

      @Override
      public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        onTouchEvent.test(event);
      }
    });
  }

  @Override
  public int getScrollRange() {
    // Top and bottom padding are added to the range the view reports: a range of 2000 with
    // paddings of 16 and 16 gives 2032.
    return mView.computeVerticalScrollRange() + mView.getPaddingTop() + mView.getPaddingBottom();
  }

  @Override
  public int getScrollOffset() {
    return mView.computeVerticalScrollOffset();
  }

  @Override
  public void scrollTo(int offset) {
    // Stopping first ends any fling, so the offset read next does not move while the delta is
    // applied.
    mView.stopScroll();
    // Scrolls by the difference: from offset 300, a target of 1000 scrolls 700 down, and a target
    // of 100 scrolls 200 up.
    mView.scrollBy(0, offset - getScrollOffset());
  }

  @Nullable
  @Override
  public String getPopupText() {
    if (mPopupTextProvider == null) return null;
    int position = RecyclerView.NO_POSITION;
    RecyclerView.LayoutManager lm = mView.getLayoutManager();
    // GridLayoutManager extends LinearLayoutManager, so grids are covered too. Other managers
    // leave NO_POSITION and give no text.
    if (lm instanceof LinearLayoutManager) {
      position = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
    } else if (lm instanceof StaggeredGridLayoutManager) {
      // Passing null lets the manager allocate an array with one entry per span; the first span's
      // entry is taken.
      int[] first = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
      if (first.length > 0) position = first[0];
    }
    return position == RecyclerView.NO_POSITION ? null : mPopupTextProvider.getPopupText(position);
  }
}
