package com.mitario.baseapp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over rows of resource ids. Each row inflates the given layout and the subclass
 * fills it in populateView.
 */
public abstract class GeneralListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutResourceId;
    private final List<Item> items;

    public GeneralListAdapter(Context context, int layoutResourceId, List<Item> items) {
        this.inflater = LayoutInflater.from(context);
        this.layoutResourceId = layoutResourceId;
        this.items = items;
    }

    /**
     * Row i holds the resource id at index i of every array, one column per array. The first array
     * sets the number of rows.
     */
    public static List<Item> makeArrayOfItems(TypedArray[] arrays) {
        List<Item> list = new ArrayList<>();
        for (int i = 0; i < arrays[0].length(); i++) {
            int[] values = new int[arrays.length];
            for (int col = 0; col < arrays.length; col++) {
                values[col] = arrays[col].getResourceId(i, 0);
            }
            list.add(new Item(values));
        }
        return list;
    }

    protected abstract void populateView(Item item, int position, View view, ViewGroup parent);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutResourceId, parent, false);
        populateView(getItem(position), position, view, parent);
        return view;
    }

    /**
     * One row: a resource id per column.
     */
    public static class Item {
        private final int[] values;

        public Item(int[] values) {
            this.values = values;
        }

        public int getAsInt(int col) {
            return values[col];
        }
    }
}
