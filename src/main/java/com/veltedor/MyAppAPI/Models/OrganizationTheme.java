package com.veltedor.MyAppAPI.Models;

import java.util.Map;

public class OrganizationTheme {
    /**
     * Colour name (as the ApplicationTheme fields are named) to "#RRGGBB".
     */
    public Map<String, String> colors;
}
