/*
 * Shows one page at a time from a horizontal strip in which each adapter page sits at position *
 * width, and moves between pages by changing the scroll offset. setAdapter and
 * notifyDataSetChanged both go through populate, which keeps items matched to adapter positions;
 * onLayout then places each child at the slot of its key. follow decides when touch becomes a
 * drag, onTouchEvent scrolls during the drag and picks a page on release, and setCurrentItem
 * either jumps or starts the Scroller that computeScroll advances each frame. scrollState ties
 * these together: it governs interception and layout snapping, and every change is reported to the
 * listener.
 */
package com.mivaro.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A horizontal pager: page p is laid out at x = p * width and shown by scrolling to it. Pages are
 * moved by dragging, by a fling or by setCurrentItem. Every page of the adapter is instantiated.
 */
public class ExViewPager extends ViewGroup {

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private PagerAdapterBase adapter;
    /** The adapter's key objects, indexed by page position. */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Clamped by populate to 0..count-1, or to 0 when the adapter is empty; every scroll target is
     * current * width.
     */
    private int current;
    private int scrollState = SCROLL_STATE_IDLE;

    private PageChangeListener pageChangeListener;
    private PageTitleListener titleListener;
    private PageScrollEndListener scrollEndListener;

    private final Scroller scroller;
    /**
     * Fed every touch event by follow and read on ACTION_UP in pixels per second, the unit of
     * minFlingVelocity.
     */
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    private final int touchSlop;
    private final int minFlingVelocity;
    private float downX;
    private float downY;
    /**
     * The x already turned into scroll during a drag; each move scrolls by the difference and then
     * advances it.
     */
    private float lastX;

    public ExViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * The adapter must not be null. The back-reference lets notifyDataSetChanged reach
     * dataSetChanged; populate then creates all pages and jumps to current without animation.
     */
    public void setAdapter(PagerAdapterBase adapter) {
        this.adapter = adapter;
        adapter.pager = this;
        populate();
    }

    public PagerAdapterBase getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setPagePrepareScrollListener(PageTitleListener listener) {
        titleListener = listener;
    }

    public void setOnPageScrollEndListener(PageScrollEndListener listener) {
        scrollEndListener = listener;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Selects a page; the adapter's current count bounds it, even before a notify. A listener may
     * call this again from onPageSelected; the pager then scrolls to the page selected last.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With no adapter or no pages there is nothing to select, and current is left as it was.
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        // Example with 5 pages: 7 becomes 4 and -2 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        // Listeners hear only real changes, title first; the scroll below still runs for an
        // unchanged page, which is how a partial drag snaps back.
        if (item != current) {
            current = item;
            if (titleListener != null) {
                titleListener.onTitleChange(item);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(item);
            }
        }
        scrollToCurrent(smoothScroll);
    }

    /**
     * Called by the adapter's notifyDataSetChanged. Pages the adapter no longer wants are
     * destroyed first, then the missing positions are instantiated.
     */
    void dataSetChanged() {
        int count = adapter.getCount();
        Object[] kept = new Object[count];
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            // Example: items [A,B,C], new count 2, A and C unchanged, B POSITION_NONE: A goes to
            // slot 0, B is destroyed at index 1, C is destroyed because 2 >= 2, and populate fills
            // the empty slot 1.
            int position = adapter.getItemPosition(object);
            if (position == PagerAdapterBase.POSITION_UNCHANGED) {
                position = i;
            }
            if (position == PagerAdapterBase.POSITION_NONE || position >= count) {
                adapter.destroyItem(this, i, object);
            } else {
                kept[position] = object;
            }
        }
        // Copied into an ArrayList because Arrays.asList is fixed-size and populate may need to
        // add to it.
        items = new ArrayList<Object>(Arrays.asList(kept));
        populate();
    }

    /**
     * Instantiates every position that has no page yet, from the last down, so that adapters adding
     * with addView(view, 0) leave child i as page i (read back with getChildAt(position)).
     */
    private void populate() {
        int count = adapter.getCount();
        while (items.size() < count) {
            items.add(null);
        }
        adapter.startUpdate(this);
        // Example with 3 new pages: 2 is added, then 1 at index 0, then 0 at index 0, giving
        // children 0, 1, 2.
        for (int position = count - 1; position >= 0; position--) {
            if (items.get(position) == null) {
                items.set(position, adapter.instantiateItem(this, position));
            }
        }
        adapter.finishUpdate(this);
        current = Math.max(0, Math.min(current, count - 1));
        requestLayout();
        // Before the first layout the width is 0, so this scrolls to 0; onLayout corrects it once
        // the width is known.
        scrollToCurrent(false);
    }

    private void scrollToCurrent(boolean smoothScroll) {
        int x = current * getWidth();
        // Animate only with a known width and a real distance; otherwise abort any animation so
        // computeScroll stops moving the view, jump, and go idle.
        if (smoothScroll && getWidth() > 0 && getScrollX() != x) {
            scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
            setScrollState(SCROLL_STATE_SETTLING);
            postInvalidateOnAnimation();
        } else {
            scroller.abortAnimation();
            scrollTo(x, 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Runs while drawing: each frame moves to the scroller's position and asks for another
        // frame. Only an animation that ran out by itself still finds SETTLING here, so jumps and
        // caught drags never fire the end listener.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
            if (scrollEndListener != null) {
                scrollEndListener.onPageScrollEnd();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (pageChangeListener != null && width > 0) {
            // Example with width 1000 and l 2350: position 2, offset 0.35, 350 pixels. Runs for
            // every scroll, drags and animations included.
            pageChangeListener.onPageScrolled(l / width, (l % width) / (float) width, l % width);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are matched to keys, so their order does not matter here; a child matching
            // no key is not laid out.
            for (int position = 0; position < items.size(); position++) {
                if (adapter.isViewFromObject(child, items.get(position))) {
                    child.layout(position * width, 0, (position + 1) * width, b - t);
                    break;
                }
            }
        }
        // Only when idle, so layout never moves a scroll that a drag or animation owns; after a
        // width change this restores current * width.
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollTo(current * width, 0);
        }
    }

    private boolean hasPages() {
        return adapter != null && adapter.getCount() > 0;
    }

    private void startDrag() {
        // Stops a settling animation where it is, keeps ancestors from taking the gesture, and
        // makes interception return true.
        scroller.abortAnimation();
        getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    /**
     * Takes the gesture only once it is a horizontal drag beyond the touch slop, so that taps still
     * reach the pages.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!hasPages()) {
            return false;
        }
        follow(ev);
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!hasPages()) {
            return false;
        }
        follow(ev);
        if (scrollState == SCROLL_STATE_DRAGGING) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left. Example: lastX 500, x 480.6 gives dx
                // 19 and lastX 481, so the dropped fraction carries into the next move.
                int dx = (int) (lastX - ev.getX());
                lastX -= dx;
                // Example: 3 pages of width 1000 give maxX 2000, so a drag cannot go past the
                // first or last page.
                int maxX = (adapter.getCount() - 1) * getWidth();
                scrollTo(Math.max(0, Math.min(getScrollX() + dx, maxX)), 0);
                break;
            case MotionEvent.ACTION_UP:
                int width = getWidth();
                int page = getScrollX() / width;
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    // A fling to the left goes on to the next page, to the right stays on this one.
                    setCurrentItem(velocity < 0 ? page + 1 : page, true);
                } else {
                    // Example with at least 4 pages, width 1000 and scrollX 2600: page 2,
                    // remainder 600 > 500, so page 3 is chosen.
                    setCurrentItem(getScrollX() % width > width / 2 ? page + 1 : page, true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setCurrentItem(current, true);
                break;
            }
        }
        return true;
    }

    /**
     * Down and move, as both touch methods see them: a finger on a settling pager catches it, and a
     * mostly horizontal move beyond the touch slop starts a drag.
     */
    private void follow(MotionEvent ev) {
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = ev.getY();
            lastX = x;
            if (scrollState == SCROLL_STATE_SETTLING) {
                startDrag();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && scrollState != SCROLL_STATE_DRAGGING) {
            float dx = Math.abs(x - downX);
            // Example with slop 16: dx 20 and dy 5 start a drag; dx 20 and dy 30 do not.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                // Starting from the current x keeps the page from jumping by the slop distance.
                lastX = x;
                startDrag();
            }
        }
    }
}
