/*
 * Stand-in for the CWAC MergeAdapter library, which no registry serves: one ListAdapter over the
 * adapters and single views added to it, in adding order. Only the members the app calls.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
    private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    /** Appends the rows of the adapter; its data changes are passed on as changes of this one. */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** Appends one row showing the view; such a row cannot be selected or clicked. */
    public void addView(View view) {
        pieces.add(new ViewAdapter(view));
        notifyDataSetChanged();
    }

    /** The piece holding the position; {@link #localPos} is then the position inside that piece. */
    private int localPos;

    private ListAdapter pieceAt(int position) {
        for (ListAdapter piece : pieces) {
            int n = piece.getCount();
            if (position < n) {
                localPos = position;
                return piece;
            }
            position -= n;
        }
        throw new IndexOutOfBoundsException("No row at position " + position + " past the end");
    }

    @Override
    public int getCount() {
        int n = 0;
        for (ListAdapter piece : pieces) n += piece.getCount();
        return n;
    }

    @Override
    public Object getItem(int position) {
        ListAdapter piece = pieceAt(position);
        return piece.getItem(localPos);
    }

    @Override
    public long getItemId(int position) {
        ListAdapter piece = pieceAt(position);
        return piece.getItemId(localPos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListAdapter piece = pieceAt(position);
        return piece.getView(localPos, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int n = 0;
        for (ListAdapter piece : pieces) n += piece.getViewTypeCount();
        return Math.max(n, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (ListAdapter piece : pieces) {
            int n = piece.getCount();
            if (position < n) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : offset + type;
            }
            position -= n;
            offset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (ListAdapter piece : pieces) {
            if (!piece.areAllItemsEnabled()) return false;
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        ListAdapter piece = pieceAt(position);
        return piece.isEnabled(localPos);
    }

    /** One row holding one fixed view. */
    private static class ViewAdapter extends BaseAdapter {
        private final View view;

        ViewAdapter(View view) {
            this.view = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
