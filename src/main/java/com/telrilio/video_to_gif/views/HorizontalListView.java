package com.telrilio.video_to_gif.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows adapter rows side by side and scrolls them by touch. Only the rows that fit on screen are
 * children; a row gets its view from the adapter when it scrolls into sight and is dropped when it
 * leaves. A tap or long press on a row goes to the item click or item long click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Adapter position of the first child. */
    private int mFirstPosition;
    /** Left edge of the first child; 0 or less once the list has scrolled. */
    private int mFirstLeft;
    /** Set when the adapter data changed, so the next layout asks the adapter for all rows again. */
    private boolean mRebuild;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // All children are dropped on the next layout, since positions and row views may no
            // longer match the data.
            mRebuild = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false here would make onTouchEvent refuse the down, and the list would
                // get no scroll or tap for that gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the rows move left with it.
                mFirstLeft -= Math.round(distanceX);
                // fillList lays the children out at once, so no requestLayout is needed, only a
                // redraw.
                fillList();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // getX is in the list's own coordinates, the same as the children's left and
                // right.
                int index = getChildIndexAt(e.getX());
                if (index >= 0) {
                    int position = mFirstPosition + index;
                    performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = getChildIndexAt(e.getX());
                OnItemLongClickListener listener = getOnItemLongClickListener();
                if (index >= 0 && listener != null) {
                    int position = mFirstPosition + index;
                    listener.onItemLongClick(HorizontalListView.this, getChildAt(index), position, mAdapter.getItemId(position));
                }
            }
        });
        // A second quick tap is another item click, not a double tap.
        mGestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Replaces the adapter and scrolls back to the first row.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // The adapter must not be null here.
        mAdapter.registerDataSetObserver(mObserver);
        mFirstPosition = 0;
        mFirstLeft = 0;
        mRebuild = true;
        requestLayout();
    }

    /**
     * This list keeps no selected row.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the row at this position is at the left edge.
     */
    @Override
    public void setSelection(int position) {
        // The position is not checked here; onLayout clamps it to the count.
        mFirstPosition = position;
        mFirstLeft = 0;
        mRebuild = true;
        requestLayout();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        // With no children this is mFirstPosition - 1.
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null) {
            return;
        }
        if (mRebuild) {
            removeAllViewsInLayout();
            // A shrunk data set could leave the first position past its end. Clamping to the count
            // leaves no rows to add at the right, so fillList then fills from the left instead.
            mFirstPosition = Math.min(mFirstPosition, mAdapter.getCount());
            mRebuild = false;
        } else {
            // Rows may have changed size, e.g. when a frame image arrives.
            for (int i = 0; i < getChildCount(); i++) {
                measureRow(getChildAt(i));
            }
        }
        fillList();
    }

    /**
     * Brings the children in line with mFirstLeft: drops rows that are off screen, adds the rows
     * that came into sight, keeps the rows from scrolling past either end, and lays them out.
     */
    private void fillList() {
        // Zero until the list has had its first layout.
        int width = getWidth();
        int count = mAdapter.getCount();
        // Rows scrolled out at the left.
        while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
            mFirstLeft += getChildAt(0).getMeasuredWidth();
            removeViewInLayout(getChildAt(0));
            mFirstPosition++;
        }
        int rowsRight = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            rowsRight += getChildAt(i).getMeasuredWidth();
        }
        // Rows coming in at the right.
        while (rowsRight < width && mFirstPosition + getChildCount() < count) {
            // Index -1 appends after the last child.
            rowsRight += addRow(mFirstPosition + getChildCount(), -1);
        }
        // The last row stops at the right edge.
        if (rowsRight < width) {
            // Only when the adapter has no more rows: the strip shifts right so the last row ends
            // at the edge. Example: width 1000, rows ending at 800, mFirstLeft -300 becomes -100.
            mFirstLeft += width - rowsRight;
        }
        // Rows coming in at the left.
        while (mFirstLeft > 0 && mFirstPosition > 0) {
            mFirstPosition--;
            // Index 0 puts the row in front; mFirstLeft moves left by its width.
            mFirstLeft -= addRow(mFirstPosition, 0);
        }
        // The first row stops at the left edge.
        if (mFirstLeft > 0) {
            // When all rows together are narrower than the list, they start at 0 and leave a gap
            // at the right.
            mFirstLeft = 0;
        }
        int x = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Rows that no longer fit at the right.
            if (x >= width) {
                // These rows are asked from the adapter again when they scroll back.
                removeViewsInLayout(i, getChildCount() - i);
                break;
            }
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /**
     * Adds the adapter's view for the position as a child at the index and returns its width.
     */
    private int addRow(int position, int index) {
        // No view is reused; every row that comes into sight is a new view.
        View child = mAdapter.getView(position, null, this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        // Passing true keeps this add, made during layout, from asking for another layout.
        addViewInLayout(child, index, params, true);
        measureRow(child);
        return child.getMeasuredWidth();
    }

    /**
     * Rows take their own width and fit the list's height.
     */
    private void measureRow(View child) {
        LayoutParams params = child.getLayoutParams();
        // Width is unbounded so the row takes its own; a MATCH_PARENT height gets exactly the
        // list's height, WRAP_CONTENT at most that.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
    }

    /**
     * Index of the child under x, or -1.
     */
    private int getChildIndexAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Half-open, so a touch on the shared edge goes to the row on the right.
            if (x >= child.getLeft() && x < child.getRight()) {
                return i;
            }
        }
        return -1;
    }
}
