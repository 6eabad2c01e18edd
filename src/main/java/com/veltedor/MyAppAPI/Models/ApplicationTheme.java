package com.veltedor.MyAppAPI.Models;

import android.graphics.Color;

/**
 * The colours the screens apply. The initial values are the default theme, used before the
 * tenant theme arrives.
 */
public class ApplicationTheme {
    public int overlayColor = Color.parseColor("#99203040");
    public int accentColor = Color.parseColor("#1E88E5");
    public int attentionColor = Color.parseColor("#E53935");
    public int lightBGColor = Color.parseColor("#F5F5F5");
    public int darkTextColor = Color.parseColor("#212121");
    public int lightTextColor = Color.WHITE;
    public int mediumBGColor = Color.parseColor("#424242");
    public int darkBGColor = Color.parseColor("#212121");
}
