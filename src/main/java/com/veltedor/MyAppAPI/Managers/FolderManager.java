package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Folder;
import com.veltedor.MyAppAPI.Services.ApiClient;

public class FolderManager {

    /**
     * The folder with its subfolders and PDFs; 0 is the organization's root folder.
     */
    public static void getFolder(int folderId, ApiServiceCallback<Folder> callback) {
        ApiClient.call("GET", "folders/" + folderId, null, Folder.class, callback);
    }
}
