/*
 * Opens a url with an ACTION_VIEW intent; when no activity can handle it, a short toast shows the
 * url instead.
 */
package com.veltedor.MyAppUI.Utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class LauncherUtilities {

    /**
     * Opens the url outside the app.
     */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, url, Toast.LENGTH_SHORT).show();
        }
    }
}
