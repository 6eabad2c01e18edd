/*
 * Row view for one folder in a list: after inflation it finds its icon and name text views, and
 * configCell fills them with the folder's name and a fixed glyph, font and color.
 */
package com.veltedor.MyAppUI.Folders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.Folder;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

public class FolderListItem extends LinearLayout {

    private Folder folder;
    private TextView icon;
    private TextView nameTextView;

    public FolderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.icon = this.findViewById(R.id.icon);
        nameTextView = this.findViewById(R.id.nameTextView);
    }

    /**
     * Call only after inflation, because the text views are looked up in onFinishInflate and are
     * null before that.
     */
    public void configCell(Folder folder) {
        this.folder = folder;

        nameTextView.setText(folder.name);

        Typeface myFont = FontManager.getTypeface(this.getContext(), "fonts/fa-solid-900.ttf");
        icon.setTypeface(myFont);

        icon.setText("\uf07b");
        icon.setTextColor(Color.parseColor("#AEDFE5"));
    }
}
