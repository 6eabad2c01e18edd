/*
 * Adapter for the More menu: each MoreItem has an id, an icon glyph drawn in a font loaded from
 * assets, and a label. updateData replaces the rows, indexOfItemWithId finds a row by its id, and
 * getView tints each icon with the current theme's accent color.
 */
package com.veltedor.MyAppUI.More;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

import java.util.List;

/**
 * The More menu's rows: an icon glyph in its font, then the text.
 */
public class MoreArrayAdapter extends ArrayAdapter<MoreArrayAdapter.MoreItem> {

    public static class MoreItem {
        /**
         * The key that indexOfItemWithId searches by; it is not the row position.
         */
        public final int id;
        final String icon;
        final String text;
        final String fontAssetPath;

        public MoreItem(int id, String icon, String text, String fontAssetPath) {
            this.id = id;
            this.icon = icon;
            this.text = text;
            this.fontAssetPath = fontAssetPath;
        }
    }

    public MoreArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void updateData(List<MoreItem> items) {
        clear();
        addAll(items);
    }

    /**
     * The position of the row with that id, or -1.
     */
    public int indexOfItemWithId(int id) {
        // A linear scan in row order, so with duplicate ids the first match wins.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).id == id) return i;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and every field is set again below so no old
        // values remain.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.more_list_item, parent, false);
        MoreItem item = getItem(position);
        TextView icon = row.findViewById(R.id.icon);
        icon.setTypeface(FontManager.getTypeface(getContext(), item.fontAssetPath));
        icon.setText(item.icon);
        // Read each time a row is bound, so rows bound after a theme change show the new color.
        icon.setTextColor(ThemeManager.currentTheme.accentColor);
        ((TextView) row.findViewById(R.id.textView)).setText(item.text);
        return row;
    }
}
