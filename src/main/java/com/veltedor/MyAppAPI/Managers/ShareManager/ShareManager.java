/*
 * Shares an image by downloading its bytes with ApiClient.getBytes and writing them to the app's
 * cache directory. It then opens an ACTION_SEND chooser with a FileProvider content URI for that
 * file. Everything after the download, including the file write, runs in the callback on the main
 * thread. A download error or an IOException from the file write ends in a short toast with the
 * message instead of the chooser.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareManager {

    /**
     * Downloads the image to a cache file and offers it to other apps through the FileProvider.
     */
    public static void shareImageAsset(Context context, ImageAsset imageAsset) {
        ApiClient.getBytes(imageAsset.url, new ApiServiceCallback<byte[]>() {
            @Override
            public void result(byte[] bytes, ApiServiceErrorInfo error) {
                try {
                    // Turning a download error into an IOException lets one catch block show it
                    // the same way as a file error.
                    if (error != null) throw new IOException(error.errorMessage);
                    // There is one file per image id, so image 42 becomes shared/image_42.png, and
                    // sharing the same image again overwrites it.
                    File file = new File(context.getCacheDir(), "shared/image_" + imageAsset.id + ".png");
                    // Creates the shared subfolder on first use. The result is not checked; a
                    // failure shows up when the stream opens.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                    // The authority is the package name plus this suffix, and it must equal the
                    // authority of the FileProvider the app declares.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".com.veltedor.MyAppAPI.Managers.ShareManager", file);
                    Intent send = new Intent(Intent.ACTION_SEND)
                            .setType("image/png")
                            .putExtra(Intent.EXTRA_STREAM, uri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(send, null));
                } catch (IOException e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
