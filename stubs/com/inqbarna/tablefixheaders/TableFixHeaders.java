/*
 * Lays out every adapter cell as a child view, moves body cells by a scroll offset clamped to the
 * table size on each drag step past the touch slop, and clips them to the area left free by the
 * fixed header row and column.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the table widget library (not served by any registry), written from the app's
 * callers. The header row (row -1) stays on top and the header column (column -1) on the left
 * while the body scrolls both ways by dragging. Every cell is laid out at once, which suits the
 * small catalogue; convert views are reused only within one view type.
 */
public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter mAdapter;
    private boolean mDataChanged;
    // Index 0 holds the header column (-1) and the header row (-1).
    private int[] mWidths = new int[0];
    private int[] mHeights = new int[0];
    private List<List<View>> mRecycled = new ArrayList<>();
    private int mScrollX, mScrollY;
    private final int mTouchSlop;
    private float mLastX, mLastY;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        removeAllViews();
        mRecycled = new ArrayList<>();
        mScrollX = mScrollY = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            for (int i = 0; i < adapter.getViewTypeCount(); i++) mRecycled.add(new ArrayList<View>());
        }
        mObserver.onChanged();
    }

    private void readSizes() {
        int rows = mAdapter == null ? -1 : mAdapter.getRowCount();
        int columns = mAdapter == null ? -1 : mAdapter.getColumnCount();
        mHeights = new int[rows + 1];
        mWidths = new int[columns + 1];
        for (int row = -1; row < rows; row++) mHeights[row + 1] = mAdapter.getHeight(row);
        for (int column = -1; column < columns; column++) mWidths[column + 1] = mAdapter.getWidth(column);
    }

    private static int sum(int[] sizes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) sum += sizes[i];
        return sum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) readSizes();
        setMeasuredDimension(resolveSize(sum(mWidths, mWidths.length), widthMeasureSpec),
                resolveSize(sum(mHeights, mHeights.length), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDataChanged) {
            mDataChanged = false;
            fillCells();
        }
        scrollCells(0, 0);
    }

    private void fillCells() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mRecycled.get(((Cell) child.getLayoutParams()).type).add(child);
        }
        removeAllViewsInLayout();
        // Body first, fixed headers after and the corner last: those are drawn on top and get
        // touches first.
        for (int row = 0; row < mHeights.length - 1; row++) {
            for (int column = 0; column < mWidths.length - 1; column++) addCell(row, column);
        }
        for (int column = 0; column < mWidths.length - 1; column++) addCell(-1, column);
        for (int row = 0; row < mHeights.length - 1; row++) addCell(row, -1);
        if (mAdapter != null) addCell(-1, -1);
    }

    private void addCell(int row, int column) {
        if (mWidths[column + 1] == 0 || mHeights[row + 1] == 0) return;
        int type = mAdapter.getItemViewType(row, column);
        List<View> recycled = mRecycled.get(type);
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        addViewInLayout(mAdapter.getView(row, column, convertView, this), -1, new Cell(row, column, type), true);
    }

    private void scrollCells(int dx, int dy) {
        mScrollX = Math.max(0, Math.min(mScrollX + dx, sum(mWidths, mWidths.length) - getWidth()));
        mScrollY = Math.max(0, Math.min(mScrollY + dy, sum(mHeights, mHeights.length) - getHeight()));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Cell cell = (Cell) child.getLayoutParams();
            int width = mWidths[cell.column + 1];
            int height = mHeights[cell.row + 1];
            int left = sum(mWidths, cell.column + 1) - (cell.column >= 0 ? mScrollX : 0);
            int top = sum(mHeights, cell.row + 1) - (cell.row >= 0 ? mScrollY : 0);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(left, top, left + width, top + height);
        }
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // A scrolled cell is clipped to the area the fixed headers leave free.
        Cell cell = (Cell) child.getLayoutParams();
        canvas.save();
        canvas.clipRect(cell.column >= 0 ? mWidths[0] : 0, cell.row >= 0 ? mHeights[0] : 0, getWidth(), getHeight());
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? mScrollX > 0 : mScrollX < sum(mWidths, mWidths.length) - getWidth();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? mScrollY > 0 : mScrollY < sum(mHeights, mHeights.length) - getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Cells keep their touches (click, long click) until the finger moves past the touch slop.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getX();
            mLastY = event.getY();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfMoved(event);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(event);
                if (mDragging) {
                    int dx = (int) (mLastX - event.getX());
                    int dy = (int) (mLastY - event.getY());
                    mLastX -= dx;
                    mLastY -= dy;
                    scrollCells(dx, dy);
                }
                break;
            // Lifting or cancelling only ends the drag, so scrolling stops where the finger left
            // it; the library instead flings on with the release velocity.
            default:
                mDragging = false;
                break;
        }
        return true;
    }

    private void startDragIfMoved(MotionEvent event) {
        if (!mDragging && (Math.abs(event.getX() - mLastX) > mTouchSlop || Math.abs(event.getY() - mLastY) > mTouchSlop)) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private static class Cell extends LayoutParams {
        final int row, column, type;

        Cell(int row, int column, int type) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.row = row;
            this.column = column;
            this.type = type;
        }
    }
}
