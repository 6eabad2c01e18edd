package com.veltedor.MyAppAPI.Models;

public class Child {
    public int id;
    public String firstName;
    public String lastName;
    /**
     * Local selection only; never sent.
     */
    public transient boolean isSelected;
}
