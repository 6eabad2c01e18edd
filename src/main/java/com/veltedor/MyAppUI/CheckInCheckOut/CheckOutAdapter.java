/*
 * Binds a list of children to CheckOutListItem rows, recycling rows and rewiring each row's check
 * box so selection changes reach the one shared callback.
 */
package com.veltedor.MyAppUI.CheckInCheckOut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * Lists children as selectable check-out rows.
 */
public class CheckOutAdapter extends ArrayAdapter<Child> {
    /**
     * Every row gets this same listener, so it hears changes for all children.
     */
    private final CheckOutListItem.CheckOutListItemChangedCallback callback;

    public CheckOutAdapter(Context context, int resource, CheckOutListItem.CheckOutListItemChangedCallback callback) {
        super(context, resource);
        this.callback = callback;
    }

    public void updateData(List<Child> children) {
        // Replaces the whole list; by default ArrayAdapter refreshes the list view after these
        // changes.
        clear();
        addAll(children);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a CheckOutListItem; otherwise
        // check_out_list_item is inflated, whatever resource the constructor was given.
        CheckOutListItem row = (convertView instanceof CheckOutListItem)
                ? (CheckOutListItem) convertView
                : (CheckOutListItem) LayoutInflater.from(getContext()).inflate(R.layout.check_out_list_item, parent, false);
        row.configCell(getItem(position), callback);
        return row;
    }
}
