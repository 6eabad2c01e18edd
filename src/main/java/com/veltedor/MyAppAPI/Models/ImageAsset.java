/*
 * One image with its URL, caption (empty by default), creation time and uploader. AlbumManager
 * matches images by id.
 */
package com.veltedor.MyAppAPI.Models;

import java.util.Date;

public class ImageAsset {
    public int id;
    public String caption = "";
    public Date createdOn;
    public String url;
    public String userName;

    /**
     * Who uploaded the image.
     */
    public String getUserName() {
        return userName;
    }
}
