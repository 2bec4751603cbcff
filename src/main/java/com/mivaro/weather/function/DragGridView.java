/*
 * A grid whose items can be dragged: onInterceptTouchEvent starts a drag on a press when a
 * ScrollCallback allows scrolling and a swap listener is set, snapshots the pressed child into a
 * bitmap and hides the child. onTouchEvent then tracks the finger, dispatchDraw paints the bitmap
 * under it, and the items between the dragged slot and the one under the finger slide one slot
 * toward the dragged slot with translate animations. On release or cancel the bitmap is recycled,
 * hidden children are shown again and the swap listener receives fromPosition and toPosition.
 */
package com.mivaro.weather.function;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

import com.mivaro.weather.StyleableAttributes;

/**
 * DragGridView allow users drag and swap its child views
 *
 */
public class DragGridView extends GridView {
    /**
     * Id of a descendant in which a press does not start a drag; -1, the default when the
     * attribute is absent, means no such area.
     */
    private int dragViewId = -1;
    private int touchSlop = 0;
    /**
     * Last touch point; the drag bitmap is drawn at this point minus the offsets.
     */
    private int touchX;
    private int touchY;
    /**
     * Position of the press inside the pressed child, so the bitmap keeps the same spot under the
     * finger.
     */
    private int offsetX;
    private int offsetY;
    private Bitmap dragBitmap;

    /**
     * Adapter position of the dragged item; it stays fixed for the whole drag.
     */
    int dragPosition = INVALID_POSITION;

    /**
     * Vertical limits beyond which a move makes the grid call setSelection.
     */
    private int scrollUpBound = 0;
    private int scrollDownBound = 0;

    private boolean isDragging = false;

    private OnItemSwapListener dropListener;
    OnItemMoveListener dragListener;
    /**
     * Set only when an animation targets the item under the finger, and reset to INVALID_POSITION
     * after each drop.
     */
    int fromPosition, toPosition;
    /**
     * Gates the shifting animations; set true whenever a drag starts.
     */
    private boolean animationState = true;
    private ScrollCallback canTouchWatcher;

    /**
     * Attached only to the animation of the item that lands in the target slot.
     */
    Animation.AnimationListener animationListener = new GridAnimationListener(this);

    public DragGridView(Context context) {
        this(context, null, 0);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttributes.DragGridView, 0, 0);
            dragViewId = a.getResourceId(0, -1);
            a.recycle();
        }

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * reset visibility of children. because the dragged child view
     * will be hidden which should be visible after swap.
     */
    private void resetChildVisibility() {

        // Walks children until getChildAt returns null past the last index; GONE children stay
        // GONE.
        int i = 0;
        while (true) {
            View child = getChildAt(i);
            if (child == null) break;
            if (child.getVisibility() != View.GONE) {
                child.setVisibility(View.VISIBLE);
            }
            i++;
        }
    }

    /**
     * update scroll bound of this grid view
     * @param y touch y position
     */
    private void updateScrollBounds(int y) {
        // Bounds only move to the thirds of the height: e.g. height 900 and a drag started at y
        // 100 with slop 16 give an up bound of 84, and a move to y 400 raises it to 300.
        if (y >= getHeight() / 3) {
            scrollUpBound = getHeight() / 3;
        }
        if (y <= getHeight() * 2 / 3) {
            scrollDownBound = getHeight() * 2 / 3;
        }
    }

    /**
     * draw drag bitmap on screen
     */
    private void drawDragBitmap(Canvas canvas, int x, int y) {
        if (dragBitmap != null && !dragBitmap.isRecycled()) {
            canvas.drawBitmap(dragBitmap, x, y, null);
        }
    }

    /**
     * initialize drag action
     * @param child the child in drag
     */
    private void startDrag(View child) {
        // Any earlier drag is stopped first so its bitmap is recycled before being replaced.
        stopDrag();

        child.setDrawingCacheEnabled(true);
        dragBitmap = Bitmap.createBitmap(child.getDrawingCache());
        child.setDrawingCacheEnabled(false);
        // The real child is hidden so only the floating copy shows.
        child.setVisibility(View.INVISIBLE);
        isDragging = true;
    }

    /**
     * check if touch point is in specific child view
     */
    private boolean isInDragView(int x, int y) {
        // Receives coordinates relative to the pressed child and compares them with the bounds of
        // the first descendant with dragViewId, which are relative to that view's own parent.
        if (-1 != dragViewId) {
            View dragView = findViewById(dragViewId);
            if (dragView != null) {
                Rect r = new Rect(
                        dragView.getLeft(),
                        dragView.getTop(),
                        dragView.getRight(),
                        dragView.getBottom()
                );
                return r.contains(x, y);
            }
        }
        return false;
    }

    /**
     * stop current drag action. reset related data
     */
    private void stopDrag() {
        // Nulling the recycled bitmap makes drawDragBitmap skip it.
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        isDragging = false;
    }

    private boolean getAnimationState() {
        return animationState;
    }

    final void setAnimationState(boolean state) {
        animationState = state;
    }

    /**
     * create a translate animation
     * @param x1 from x
     * @param y1 from y
     * @param x2 to x
     * @param y2 to y
     */
    public Animation createTranslateAnimation(float x1, float y1, float x2, float y2) {
        TranslateAnimation ta =
                new TranslateAnimation(Animation.ABSOLUTE, x1, Animation.ABSOLUTE, x2, Animation.ABSOLUTE, y1,
                        Animation.ABSOLUTE, y2);
        // Fill-after keeps each shifted item drawn at its target once the 300 ms run ends; the
        // layout itself does not change.
        ta.setFillAfter(true);
        ta.setDuration(300);
        return ta;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the dragged copy appears above them.
        if (isDragging) {
            drawDragBitmap(canvas, touchX - offsetX, touchY - offsetY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A drag can start only when a watcher exists and allows scrolling and a swap listener is
        // set; otherwise the grid intercepts as usual.
        if (null != canTouchWatcher && canTouchWatcher.canScroll()) {
            if (null != dropListener) {
                switch (ev.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        int x = (int) ev.getX();
                        int y = (int) ev.getY();
                        int position = pointToPosition(x, y);
                        if (position != INVALID_POSITION) {
                            // Child index is the adapter position minus the first visible
                            // position.
                            View child = getChildAt(position - getFirstVisiblePosition());
                            offsetX = x - child.getLeft();
                            offsetY = y - child.getTop();
                            if (!isInDragView(offsetX, offsetY)) {
                                startDrag(child);
                                dragPosition = position;
                                // The initial bounds leave a touch-slop margin around the press so
                                // a small move does not scroll at once; height 900, y 100 and slop
                                // 16 give 84 and 600.
                                scrollUpBound = Math.min(y - touchSlop, getHeight() / 3);
                                scrollDownBound = Math.max(y + touchSlop, getHeight() * 2 / 3);
                                setAnimationState(true);
                                // Returning true sends the rest of the gesture to onTouchEvent.
                                return true;
                            }
                        }
                        break;
                }
                return super.onInterceptTouchEvent(ev);
            }
            return super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only acts during a drag; super.onTouchEvent still gets every event afterwards.
        if (null != dropListener && isDragging) {
            int itemPos = INVALID_POSITION;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    touchX = (int) ev.getX();
                    touchY = (int) ev.getY();
                    // pointToPosition returns INVALID_POSITION over gaps, which the itemPos >= 0
                    // check below skips.
                    itemPos = pointToPosition(touchX, touchY);

                    postInvalidate();
                    if (getAnimationState()) {

                        int startPostion = getFirstVisiblePosition();
                        if (itemPos >= 0) {

                            // Animates when the finger reaches another item, and on a DOWN even
                            // over the dragged item.
                            if (itemPos != dragPosition || ev.getAction() == MotionEvent.ACTION_DOWN) {

                                int newIndex = itemPos;
                                // diff = dragPosition - itemPos: dragging from 2 to 5 gives -3, so
                                // items 3, 4 and 5 slide back into slots 2, 3 and 4; from 5 to 2
                                // gives 3 and items 4, 3 and 2 move forward.
                                int diff = dragPosition - itemPos;

                                for (int i = 0; i < Math.abs(diff); i++) {// 遍历所有移动过的item

                                    if (diff < 0) {// i从前向后,后移
                                        newIndex = dragPosition + i + 1;

                                        // The slot one position back gives the target coordinates;
                                        // offsets are measured from laid-out positions because
                                        // dragPosition never changes during the drag.
                                        View slotView = getChildAt(newIndex - 1 - startPostion);
                                        // A slot scrolled off screen has no view: its item is not animated.
                                        if (slotView == null) continue;

                                        int x = slotView.getLeft();
                                        int y = slotView.getTop();

                                        View shiftedView = getChildAt(newIndex - startPostion);

                                        // A GONE item ends the loop, leaving the items after it
                                        // unanimated.
                                        if (shiftedView.getVisibility() == View.GONE) {
                                            break;
                                        } else {

                                            int fx = shiftedView.getLeft();
                                            int fy = shiftedView.getTop();

                                            Animation animation = createTranslateAnimation(0, 0, (float) x - (float) fx,
                                                    (float) y - (float) fy);

                                            // Only the item landing on the finger's slot records
                                            // the pending swap and carries the listener, so it
                                            // fires once per move.
                                            if (itemPos == newIndex) {

                                                fromPosition = dragPosition;
                                                toPosition = itemPos;

                                                animation.setAnimationListener(animationListener);
                                            }

                                            shiftedView.startAnimation(animation);
                                        }

                                    } else {
                                        newIndex = dragPosition - i - 1;

                                        View slotView = getChildAt(newIndex + 1 - startPostion);
                                        // Same off-screen skip as in the forward case.
                                        if (slotView == null) continue;

                                        int x = slotView.getLeft();
                                        int y = slotView.getTop();

                                        View shiftedView = getChildAt(newIndex - startPostion);

                                        if (shiftedView.getVisibility() == View.GONE) {
                                            break;
                                        } else {

                                            int fx = shiftedView.getLeft();
                                            int fy = shiftedView.getTop();

                                            Animation animation = createTranslateAnimation(0, 0, (float) x - (float) fx,
                                                    (float) y - (float) fy);

                                            if (itemPos == newIndex) {
                                                fromPosition = dragPosition;
                                                toPosition = itemPos;
                                                animation.setAnimationListener(animationListener);
                                            }
                                            shiftedView.startAnimation(animation);
                                        }

                                    }

                                }

                            }

                            // Outside the bounds the item under the finger is passed to
                            // setSelection, so the grid can move while dragging near its top or
                            // bottom.
                            updateScrollBounds(touchY);
                            if (touchY > scrollDownBound || touchY < scrollUpBound) {
                                setSelection(itemPos);
                            }
                        }

                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    stopDrag();
                    // Shows the dragged child again after the snapshot is gone.
                    resetChildVisibility();
                    if (null != dropListener) {
                        // If no animation reached the finger's slot during this drag, onSwap
                        // receives the previous values: INVALID_POSITION after an earlier drop, or
                        // 0 before any drop.
                        dropListener.onSwap(fromPosition, toPosition);
                    }
                    // Cleared so a later drop with no new target passes INVALID_POSITION for both.
                    fromPosition = toPosition = INVALID_POSITION;
                    break;
                default:
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    public void setDragListener(OnItemMoveListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Without a drop listener no drag can start.
     */
    public void setDropListener(OnItemSwapListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * Without a watcher whose canScroll returns true no drag can start.
     */
    public void setIsCanTouchWatcher(ScrollCallback watcher) {
        canTouchWatcher = watcher;
    }
}
