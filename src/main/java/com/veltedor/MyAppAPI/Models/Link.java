/*
 * A named link with its id and target URL, as plain data.
 */
package com.veltedor.MyAppAPI.Models;

public class Link {
    public int id;
    public String name;
    public String url;
}
