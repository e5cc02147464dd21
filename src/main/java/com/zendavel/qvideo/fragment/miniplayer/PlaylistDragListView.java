/*
 * A ListView subclass for reordering playlist rows by dragging a row's handle. On a down event
 * that lands on or near the handle, onInterceptTouchEvent snapshots the row into a bitmap, hides
 * the real row through the adapter, and shows the bitmap in a floating window. onTouchEvent then
 * feeds each move to onDrag, which moves that window and auto-scrolls, and to testAnimation, which
 * swaps adapter entries and slides the rows passed over by one row spacing. On up or cancel,
 * stopDrag removes the window and resets the direction state, then onDrop shows the hidden row
 * again; setLock(true) blocks new and ongoing drags.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.PlayListAdapter;
import com.zendavel.qvideo.common.VideoEntry;
import com.lanmetro.debugtools.DebugLog;

public class PlaylistDragListView extends ListView {
	private ViewGroup dragItemView = null;
	private boolean isDraging = false;
	private boolean isMoving = false;
	private boolean isDragItemMoving = false;
	/**
	 * Distance in pixels between the tops of the first two visible rows, measured once by
	 * getSpacing; it is the distance each passed row slides.
	 */
	private int mItemVerticalSpacing = 0;
	private boolean bHasGetSapcing = false;
	private int current_Step;
	private int startPosition;
	private int holdPosition;
	private int dragPosition;
	/**
	 * Difference between screen and list y at touch-down, added to list coordinates to place the
	 * floating window on screen.
	 */
	private int dragOffset;
	/**
	 * Distance from the touched row's top to the finger, so the snapshot keeps the grip point the
	 * finger had.
	 */
	private int dragPoint;
	private static final int step = 1;
	private int lastPosition;
	/**
	 * Auto-scroll thresholds at one third and two thirds of the list height; doScroller scrolls
	 * only outside this band.
	 */
	private int upScrollBounce;
	private int downScrollBounce;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ImageView dragImageView;
	private int mCurFirstVisiblePosition;
	private int mCurLastVisiblePosition;
	private int mFirstVisiblePosition;
	private int mLastVisiblePosition;
	private VideoEntry mDragItemInfo;
	private boolean isLock;

	public boolean isDraging() {
		return isDraging;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	public PlaylistDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragItemInfo = new VideoEntry();
		init();
	}

	private void init() {
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
	}
	/**
	 * Runs once, on the first usable touch-down. Spacing is set only when at least two rows are on
	 * screen, otherwise it stays 0 and rows do not visibly slide. Example: rows whose tops are at
	 * screen y 100 and 172 give a spacing of 72.
	 */
	private void getSpacing(){
		bHasGetSapcing = true;
		upScrollBounce = getHeight() / 3;
		downScrollBounce = getHeight() * 2 / 3;
		
		// measure the distance between the first two rows on screen
		int[] temp = new int[2];
		int[] temp2 = new int[2];
		ViewGroup view = (ViewGroup) getChildAt(0);
		ViewGroup view2 = (ViewGroup) getChildAt(1);
		if(view != null){
			view.getLocationOnScreen(temp);
			if(view2 != null){
				view2.getLocationOnScreen(temp2);
				mItemVerticalSpacing  = Math.abs((temp2[1] - temp[1]));
			}
		}
	}
	
	 private int scaledTouchSlop;
	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        if (ev.getAction() == MotionEvent.ACTION_DOWN && !isLock && !isMoving && !isDragItemMoving) {
	            int x = (int) ev.getX();
	            int y = (int) ev.getY();
	            // All three positions start at the touched row, so testAnimation first compares
	            // against it.
	            dragPosition = startPosition = lastPosition = pointToPosition(x, y);
	            
	            
	            if (dragPosition == INVALID_POSITION) {
	                return super.onInterceptTouchEvent(ev);
	            }
	            
	            if(!bHasGetSapcing){
					getSpacing();
				}

	            ViewGroup dragItem = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
	        	final PlayListAdapter adapter = (PlayListAdapter) getAdapter();
	        	mDragItemInfo = (VideoEntry) adapter.getItem(dragPosition
	        			- getFirstVisiblePosition());

	            dragPoint = y - dragItem.getTop();
	            dragOffset = (int) (ev.getRawY() - y);
	            View dragHandler = dragItem.findViewById(R.id.imgPlayLayout);
	            // The touch counts as a drag only at or right of a point 20 px left of the
	            // handle's left edge; e.g. with the handle's left at 600, x = 585 starts a drag.
	            if (dragHandler != null && x > dragHandler.getLeft() - 20) {
	                dragItemView = dragItem;
	                dragItemView.destroyDrawingCache();
	                dragItemView.setDrawingCacheEnabled(true);
	                dragItemView.setBackgroundColor(0x55555555);

	                // The snapshot is taken before the row is hidden through the adapter, so the
	                // bitmap still shows the row's content.
	                Bitmap bm = Bitmap.createBitmap(dragItemView
	                                .getDrawingCache(true));
	                hideDropItem();
	                adapter.setInvisiblePosition(startPosition);
	                adapter.notifyDataSetChanged();
	                startDrag(bm, y);
	                isMoving = false;
	        		// Called after startDrag on every drag start, before any exchangeCopy from
	        		// testAnimation; stopDrag later calls pastList.
	        		adapter.copyList();
	            }
	            // Returns false on this path whether or not a drag started; the drag is then
	            // driven from onTouchEvent, which acts only while dragImageView is set.
	            return false;
	        }
	        return super.onInterceptTouchEvent(ev);
	    }
	/**
	 * Scales from 0 to 0 about the centre and keeps the end state, so a view given this animation
	 * stays at zero size.
	 */
	public Animation getScaleAnimation(){
		Animation animation = new ScaleAnimation(0, 0, 0, 0, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillAfter(true);
		return animation;
	}
    
    private void hideDropItem() {
        final PlayListAdapter adapter = (PlayListAdapter) getAdapter();
        adapter.showDropItem(false);
    }

	/**
	 * Consumes every event while a drag is active and not locked. On move, the same y goes to
	 * onDrag and then to testAnimation; on up or cancel, stopDrag runs before onDrop.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragImageView != null && dragPosition != INVALID_POSITION && !isLock) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				onDrop(dragPosition);
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) ev.getY();
				onDrag(moveY);
				testAnimation(moveY);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
	private void onChangeCopy(int from, int to) {
		final PlayListAdapter adapter = (PlayListAdapter) getAdapter();
		if (from != to) {
			adapter.exchangeCopy(from, to);
			Log.i("PlaylistDrag", "onChange");
		}
	}

	private int turnUpPosition;
	private int turnDownPosition;
	private int lastFlag = -1;
	private boolean isNormal = true;
	private boolean isSameDragDirection = true;
	private boolean isScroll = false;
	private static final int ANIMATION_DURATION = 200;

	/**
	 * Finds the row under the finger (x fixed at 0, so horizontal position is ignored) and, when
	 * it differs from lastPosition, animates one row for each row crossed. Example: a drag from
	 * row 2 down to 3 sets lastFlag to 0 and slides row 3 up by the spacing; a move back to 2 then
	 * reverses direction and slides row 3 from that offset back to its place; going on to row 1
	 * slides row 1 down.
	 */
	private void testAnimation(int currentY) {
		try {
			final PlayListAdapter adapter = (PlayListAdapter) getAdapter();
			int currentPosition = pointToPosition(0, currentY);
			if (currentPosition != INVALID_POSITION) {
				if(currentPosition == lastPosition){
					return;
				}
				mFirstVisiblePosition = getFirstVisiblePosition();
				if (currentPosition != lastPosition) {
					dragPosition = currentPosition;
				}
				// A single exchange between the old and new positions, even when the loop below
				// steps over several rows.
				onChangeCopy(lastPosition, currentPosition);
				int space = mItemVerticalSpacing;
				boolean isUp = false;
				int offset = currentPosition - lastPosition;
				int offsetSize = Math.abs(offset);
				// shift each row passed over by one row height
				for (int i = 1; i <= offsetSize; i++) {
					// Negative spacing; combined with isUp, it makes same-direction moves slide
					// away from the row's place and reversed moves slide back into it.
					int offsetOriginSpace = -space;
					if (offset > 0) {
						if (lastFlag == -1) {
							lastFlag = 0;
							isSameDragDirection = true;
						}
						if (lastFlag == 1) {
							turnUpPosition = currentPosition;

							lastFlag = 0;
							isSameDragDirection = !isSameDragDirection;
						}
						isUp = false;
						if (isSameDragDirection) {
							holdPosition = lastPosition + 1;
						} else {
							if (startPosition < currentPosition) {
								holdPosition = lastPosition + 1;
								isSameDragDirection = !isSameDragDirection;
							} else {
								holdPosition = lastPosition;
							}
						}
						lastPosition++;
					} else {
						// lastFlag 1 = up
						if (lastFlag == -1) {
							lastFlag = 1;
							isSameDragDirection = true;
						}
						if (lastFlag == 0) {
							turnDownPosition = currentPosition;

							lastFlag = 1;
							isSameDragDirection = !isSameDragDirection;
						}
						isUp = true;
						if (isSameDragDirection) {
							holdPosition = lastPosition - 1;
						} else {
							if (startPosition > currentPosition) {
								holdPosition = lastPosition - 1;
								isSameDragDirection = !isSameDragDirection;
							} else {
								holdPosition = lastPosition;
							}
						}
						lastPosition--;
					}
					Log.i("PlaylistDrag", "getFirstVisiblePosition() = "
							+ getFirstVisiblePosition());
					Log.i("PlaylistDrag", "getLastVisiblePosition() = "
							+ getLastVisiblePosition());
					// The adapter is given the current spacing and direction state on each step.
					adapter.setHeight(mItemVerticalSpacing);
					adapter.setIsSameDragDirection(isSameDragDirection);
					adapter.setLastFlag(lastFlag);
					// A holdPosition outside the visible rows makes this view null; that row is
					// not animated and the loop goes on.
					final ViewGroup view = (ViewGroup) getChildAt(holdPosition
							- getFirstVisiblePosition());
					Animation moveAnimation = null;
					if (isSameDragDirection) {
						moveAnimation = getFromSelfAnimation(0, isUp ? -offsetOriginSpace
								: offsetOriginSpace);
					} else {
						moveAnimation = getToSelfAnimation(0, isUp ? offsetOriginSpace
								: -offsetOriginSpace);
					}

					if (view != null) view.startAnimation(moveAnimation);
				}

			}
		} catch (Exception e) {
			// Any exception here is printed and the current move is dropped; the next move event
			// tries again.
			e.printStackTrace();
		}
	}
	
	/**
	 * Both arguments are ignored; the adapter's hidden position is cleared to -1 and the dropped
	 * row is shown and redrawn.
	 */
	private void onDrop(int index, int currentPosition) {
		final PlayListAdapter adapter = (PlayListAdapter) getAdapter();
		
		adapter.setInvisiblePosition(-1);
		adapter.showDropItem(true);
		adapter.notifyDataSetChanged();
		return;
	}

	public static final int MSG_DRAG_STOP = 0x1001;
	public static final int MSG_DRAG_MOVE = 0x1002;
	/**
	 * Handles drag messages: stop carries the drop position in arg1, move carries a list y in arg1
	 * for onDrag.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DRAG_STOP:
				stopDrag();
				PlaylistDragListView.this.onDrop(msg.arg1);

				break;

			case MSG_DRAG_MOVE:
				PlaylistDragListView.this.onDrag(msg.arg1);
				break;
			}
		}

	};

	private void startDrag(Bitmap bm, int y) {
		DebugLog.log("(0921)startDrag");
		final PlayListAdapter adapter = (PlayListAdapter) getAdapter();
		adapter.setStartDrag(true);
		isDraging = true;
		// Removes any floating image left from an earlier drag so only one overlay window exists.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 1000;

		// Puts the snapshot's top where the row's top is on screen. Example: touch at list y 250
		// on a row whose top is 220 gives dragPoint 30; with raw y 400, dragOffset is 150 and the
		// window y is 250 − 30 + 150 = 370.
		windowParams.y = y - dragPoint + dragOffset;

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Not focusable and not touchable, so touches keep reaching the list under the snapshot.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.windowAnimations = 0;
		// Starts at 0.8 opacity; the first onDrag update sets it to 1.0.
		windowParams.alpha = 0.8f;
		windowParams.format = PixelFormat.TRANSLUCENT;
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);

		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	public void onDrag(int y) {

		// The window moves only while the snapshot's top would stay at or below the list's top;
		// scrolling still runs for every y.
		int tempY = y - dragPoint;
		
		if (dragImageView != null && tempY >= 0) {
			
			windowParams.alpha = 1.0f;
			windowParams.y = y - dragPoint + dragOffset;
			windowManager.updateViewLayout(dragImageView, windowParams);

		}

		doScroller(y);
	}

	/**
	 * Recomputes the auto-scroll band from the height in portrait and from the width otherwise.
	 */
	public void setConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			upScrollBounce = getHeight() / 3;
			downScrollBounce = getHeight() * 2 / 3;
		} else {
			upScrollBounce = getWidth() / 3;
			downScrollBounce = getWidth() * 2 / 3;
		}
	}

	/**
	 * The step grows with distance past a threshold. Example with a 900 px list (band 300 to 600):
	 * y = 100 gives (300 − 100) / 10 + 1 = 21, moving the dragged row lower so earlier rows come
	 * into view; y = 800 gives −(800 − 600 + 1) / 10 = −20.
	 */
	public void doScroller(int y) {
		try {
			if (y < upScrollBounce) {
				current_Step = (upScrollBounce - y) / 10 + step;
			} else if (y > downScrollBounce) {
				current_Step = -(y - downScrollBounce + step) / 10;
			} else {
				isScroll = false;
				current_Step = 0;
			}

			int changeY = 0;
			final View view = getChildAt(dragPosition
					- getFirstVisiblePosition());
			// If the row at dragPosition is off screen, view is null; the exception is caught and
			// no scroll happens for that event.
			changeY = view.getTop() + current_Step;
			
			setSelectionFromTop(dragPosition, changeY);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Also resets lastFlag to -1 and isSameDragDirection to true, so the next drag starts with no
	 * direction, and passes that flag to the adapter before pastList.
	 */
	public void stopDrag() {
		isMoving = false;
		isDraging = false;

		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}

		isSameDragDirection = true;
		lastFlag = -1;
		PlayListAdapter adapter = (PlayListAdapter) getAdapter();
		adapter.setLastFlag(lastFlag);
		adapter.pastList();
	}

	public void onDrop(int currentPosition) {
		onDrop(0, currentPosition);
	}

	/**
	 * Translates from the view's own place to the absolute offset (x, y) and keeps the end
	 * position. The second setInterpolator replaces the first, so motion only accelerates.
	 */
	public Animation getFromSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, x,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, y);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(ANIMATION_DURATION);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * Reverse of getFromSelfAnimation: starts offset by (x, y) and ends back at the view's own
	 * place.
	 */
	public Animation getToSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, x,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, y,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(ANIMATION_DURATION);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	public Animation getAbsMoveAnimation(int xDelta, int yDelta) {
		TranslateAnimation go = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, xDelta,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, yDelta);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(ANIMATION_DURATION);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * Horizontal position stays at 0; vertically it moves from xDelta to yDelta, both absolute.
	 */
	public Animation getAnimation(int xDelta, int yDelta) {
		TranslateAnimation go = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, 0.0f,
				TranslateAnimation.ABSOLUTE, xDelta,
				TranslateAnimation.ABSOLUTE, yDelta);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(ANIMATION_DURATION);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * Same translation as getToSelfAnimation: from the offset (xDelta, yDelta) back to the view's
	 * own place.
	 */
	public Animation getAbsMoveAnimation2(int xDelta, int yDelta) {
		TranslateAnimation go = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, xDelta,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, yDelta,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(ANIMATION_DURATION);
		go.setInterpolator(new AccelerateInterpolator());

		return go;

	}

}
