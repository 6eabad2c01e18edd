package com.veltedor.MyAppAPI.Models;

import java.util.ArrayList;
import java.util.List;

public class Album {
    public int id;
    public String name;
    /**
     * True for an album of the photos in which the member's children were recognized.
     */
    public boolean isRecognitionAlbum;
    public List<ImageAsset> imageAssets = new ArrayList<>();
}
