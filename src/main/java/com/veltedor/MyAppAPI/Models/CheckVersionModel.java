/*
 * Plain data holder: two boolean flags and a message text.
 */
package com.veltedor.MyAppAPI.Models;

public class CheckVersionModel {
    public boolean isUpdateRequired;
    public boolean isUpdateRecommended;
    public String message;
}
