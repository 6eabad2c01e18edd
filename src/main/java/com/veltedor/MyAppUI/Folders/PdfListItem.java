/*
 * Row view for one PDF asset, built like the folder row: onFinishInflate finds the icon and name
 * views, and configCell fills them with the asset's simple name and a fixed glyph in the font at
 * fonts/fa-regular-400.ttf.
 */
package com.veltedor.MyAppUI.Folders;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.PdfAsset;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

public class PdfListItem extends LinearLayout {
    private PdfAsset pdfAsset;

    private TextView icon;
    private TextView nameTextView;

    public PdfListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.icon = this.findViewById(R.id.icon);
        nameTextView = this.findViewById(R.id.nameTextView);
    }

    /**
     * Call only after inflation; unlike the folder row it sets no icon color, so the color from
     * inflation stays.
     */
    public void configCell(PdfAsset pdfAsset) {
        this.pdfAsset = pdfAsset;

        nameTextView.setText(pdfAsset.getSimpleName());

        Typeface myFont = FontManager.getTypeface(this.getContext(), "fonts/fa-regular-400.ttf");
        icon.setTypeface(myFont);

        icon.setText("\uf1c1");
    }
}
