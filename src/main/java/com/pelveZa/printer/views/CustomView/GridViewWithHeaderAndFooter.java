/*
 * Puts full-width header views above a GridView's items by wrapping the caller's adapter in a
 * HeaderAdapter whenever headers exist. The wrapper reserves one full row of cells per header
 * ahead of the items and shifts positions, ids and enabled state back by that count. The first
 * cell of each header row returns a FrameLayout measured at the grid's inner width, and the other
 * cells are blank spacers as tall as that frame. The click wrapper applies the same shift, so
 * callers see plain adapter positions.
 */
package com.pelveZa.printer.views.CustomView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows above its items. Each header fills a whole row; item clicks report
 * the position within the adapter, and clicks on headers are not reported.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Headers in display order; header i occupies row i.
     */
    private final List<View> headers = new ArrayList<>();
    /**
     * The caller's adapter, kept so the wrapper can be rebuilt when a header is added later.
     */
    private ListAdapter itemAdapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (itemAdapter != null) {
            // Setting the adapter again builds a new wrapper, so the new header row is counted.
            setAdapter(itemAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        itemAdapter = adapter;
        // With no headers or a null adapter, the caller's adapter is used directly.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter());
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 2 headers and 3 columns, headerCells is 6: position 7 reports item 1, and
                // positions 0 to 5 are header cells and are dropped.
                int item = position - headerCells();
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    private int headerCells() {
        // max(1, ...) keeps at least one cell per header even when the column count is not yet at
        // least one, which can happen before the grid has measured.
        return headers.size() * Math.max(1, getNumColumns());
    }

    /**
     * The first cell of a header row holds the header at the grid's full width; the other cells
     * of that row are empty and as tall as the header.
     */
    private class HeaderAdapter extends BaseAdapter {
        /**
         * Captured when the wrapper is built, so observers are registered and unregistered on the
         * same adapter even if itemAdapter changes later.
         */
        private final ListAdapter items = itemAdapter;

        @Override
        public int getCount() {
            // For example, 1 header, 4 columns and 10 items give 4 + 10 = 14 cells.
            return headerCells() + itemAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : itemAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : itemAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are disabled, so they are neither clickable nor selectable.
            return position >= headerCells() && itemAdapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return itemAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // ITEM_VIEW_TYPE_IGNORE keeps the grid from recycling header cells into item slots.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : itemAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return itemAdapter.getView(position - headerCells(), convertView, parent);
            }
            int columns = Math.max(1, getNumColumns());
            // A header's parent is its frame once headerRow has wrapped it; null means it is not
            // wrapped yet. The cast assumes any parent is a FrameLayout.
            final FrameLayout row = (FrameLayout) headers.get(position / columns).getParent();
            if (position % columns != 0) {
                // The spacer fills the cell's width and copies the frame's measured height, so the
                // rest of the row matches the header; before the frame exists it is 0 tall.
                return new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row == null ? 0 : row.getMeasuredHeight());
                    }
                };
            }
            // The frame is created only on first use and found again through the header's parent
            // afterwards, because adding a view that already has a parent throws.
            return row != null ? row : headerRow(headers.get(position / columns));
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so changes to the item data refresh the grid.
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            items.unregisterDataSetObserver(observer);
        }
    }

    private FrameLayout headerRow(View header) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The width offered for one column is ignored in favour of the grid's width minus
                // its padding, so the header spans every column.
                int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }
}
