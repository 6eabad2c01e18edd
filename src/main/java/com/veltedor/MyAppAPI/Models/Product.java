package com.veltedor.MyAppAPI.Models;

public class Product {
    /**
     * Feature bit: the product offers sponsors.
     */
    public static final int Sponsor = 1;

    public String organizationTypeName;
    public int featureFlags;
}
