package com.veltedor.MyAppAPI.Models;

public class PdfAsset {
    public String url;

    /**
     * The file name from the url, without its path and ".pdf".
     */
    public String getSimpleName() {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return name.toLowerCase().endsWith(".pdf") ? name.substring(0, name.length() - 4) : name;
    }
}
