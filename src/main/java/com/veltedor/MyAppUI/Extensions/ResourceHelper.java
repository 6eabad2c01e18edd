package com.veltedor.MyAppUI.Extensions;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.veltedor.MyAppAPI.Utilities.AppContext;

public class ResourceHelper {

    /**
     * The app's drawable with that resource name.
     */
    public static Drawable getDrawable(String name) {
        int id = AppContext.context.getResources().getIdentifier(name, "drawable", AppContext.context.getPackageName());
        return ContextCompat.getDrawable(AppContext.context, id);
    }

    /**
     * Tints the view's background drawable with color.
     */
    public static void setBackgroundColorForDrawable(View view, int color) {
        view.getBackground().mutate().setTint(color);
    }
}
