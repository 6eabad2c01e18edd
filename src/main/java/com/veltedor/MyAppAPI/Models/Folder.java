/*
 * One folder level with its child folders and PDF files. Both lists start empty, so an answer that
 * leaves them out yields no nulls.
 */
package com.veltedor.MyAppAPI.Models;

import java.util.ArrayList;
import java.util.List;

public class Folder {
    public int id;
    public String name;
    public List<Folder> folders = new ArrayList<>();
    public List<PdfAsset> pdfs = new ArrayList<>();
}
