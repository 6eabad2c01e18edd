package com.veltedor.MyAppAPI.Managers;

import android.graphics.Color;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;

import java.util.Map;

public class ThemeManager {
    public static ApplicationTheme currentTheme = new ApplicationTheme();

    /**
     * Sets each theme colour named in colors ("#RRGGBB"); a null map keeps the current theme.
     */
    public static void setCurrentThemeFromDictionary(Map<String, String> colors) {
        if (colors == null) return;
        ApplicationTheme theme = new ApplicationTheme();
        for (Map.Entry<String, String> entry : colors.entrySet()) {
            try {
                ApplicationTheme.class.getField(entry.getKey()).setInt(theme, Color.parseColor(entry.getValue()));
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                // a colour this app doesn't use, or not a colour: the default stays
            }
        }
        currentTheme = theme;
    }
}
