package com.veltedor.MyAppAPI.Models;

public class CategoryType {
    public int id;
    public String name;
    /**
     * The member's choice: whether they follow this category type.
     */
    public boolean isSelected;
}
