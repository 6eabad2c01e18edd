/*
 * Lets the user take a photo with any installed camera app or pick images from the gallery, and
 * returns the outcome to the caller as an activity result. onCreate checks the media-image
 * permission, asking for it first if needed, then builds a chooser. The chooser pairs a gallery
 * pick with one entry per camera app, each writing to a new file whose Uri is kept in
 * outputFileUri. onActivityResult forwards multi-image ClipData as is, or wraps a single Uri, or
 * reports RESULT_CANCELED. The inChooser flag and the file Uri are saved across recreation so a
 * restored instance waits for the result instead of opening a second chooser.
 */
package com.veltedor.MyAppUI.CameraAndImageSelection;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraOrImagePickerActivity extends AppCompatActivity {
    /**
     * Request code that ties the chooser's result back to onActivityResult; any other code is
     * reported as cancelled.
     */
    private static final int INTENT_REQUEST_GET_IMAGES_OR_CAMERA = 15;

    /**
     * Set just before the chooser starts and saved in onSaveInstanceState; onCreate reads it back
     * only to decide whether to start intents again.
     */
    private boolean inChooser = false;
    /**
     * Content Uri of the empty file the camera writes into; null when the file could not be
     * created, in which case no camera entries are offered.
     */
    private Uri outputFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restore skips startIntents only when the chooser was open and a file Uri was saved;
        // otherwise, including a first launch, the chooser is started.
        if (savedInstanceState != null && savedInstanceState.getBoolean("InChooser") && savedInstanceState.getString("OutputFile") != null) {
            String fileName = savedInstanceState.getString("OutputFile");
            outputFileUri = fileName == null ? null: Uri.parse(fileName);
        }
        else {
            startIntents();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("InChooser", inChooser);
        bundle.putString("OutputFile", outputFileUri == null ? null : outputFileUri.toString());
    }

    private void startIntents() {
        // When permission is missing, the request is made and the flow resumes in
        // onRequestPermissionsResult.
        if (this.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
                == PackageManager.PERMISSION_GRANTED) {

            startIntentsWithPermission();
        }

        else {
            // No explanation needed, we can request the permission.
            requestPermissions(new String[] { Manifest.permission.READ_MEDIA_IMAGES }, PermissionsHelper.REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE);
        }

    }

    private void startIntentsWithPermission() {
        outputFileUri = createTemporaryFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

        // Determine Uri of camera image to save.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        if (outputFileUri != null) {

            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            final PackageManager packageManager = getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            // Each camera app gets its own explicit copy of the capture intent so it shows as a
            // separate chooser entry, and each copy carries EXTRA_OUTPUT so the photo lands in
            // outputFileUri.
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                cameraIntents.add(intent);
            }
        }

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_camera_or_image));
        Bundle extras = getIntent().getExtras();
        // Multiple selection is off unless the launching intent has a true "multipleSelection"
        // extra; missing extras count as false.
        boolean multipleSelection = extras != null && extras.getBoolean("multipleSelection", false);
        if (multipleSelection) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // Set before launching so that a recreation while the chooser is up restores the file Uri
        // rather than starting over.
        inChooser = true;
        startActivityForResult(chooserIntent, INTENT_REQUEST_GET_IMAGES_OR_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == INTENT_REQUEST_GET_IMAGES_OR_CAMERA) {

            // A multi-image pick arrives as ClipData, so the whole intent is passed back
            // unchanged.
            if (data != null && data.getClipData() != null) {
                setResult(resultCode,data);
                finish();
            }
            else if (data == null || data.getData() != null || data.getAction() == null || data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE) || data.getAction().equals("inline-data")) {

                // The result carries the picked image's Uri when data has one, else the
                // pre-created camera file Uri.
                final Intent intent = new Intent();
                intent.setData(data != null && data.getData() != null ? data.getData() : outputFileUri);
                setResult(RESULT_OK, intent);
                finish();
            }
            else {
                // A Uri-less result with any other action has no usable image, so it is reported
                // as cancelled.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }

        else {
            // Reached for a non-OK result or a foreign request code, so the caller always gets a
            // result and this activity always finishes.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * Returns a FileProvider content Uri for a new empty file under Pictures/myapp, or null if the
     * directory can't be made or the file can't be created. MEDIA_TYPE_IMAGE gives ".jpg",
     * MEDIA_TYPE_VIDEO gives ".mp4", and any other value gives null. The name is "myapp_" plus the
     * current millis plus the random part that createTempFile adds.
     */
    private static Uri createTemporaryFile(int mediaType) {
        try {

            // Create a media file name.
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "myapp");

            // Create the storage directory if it does not exist.
            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                File file = null;
                // The two type checks are independent, so a value other than image or video leaves
                // file null and the method returns null.
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    file = File.createTempFile("myapp_" + System.currentTimeMillis(),".jpg", mediaStorageDir);
                }
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    file = File.createTempFile("myapp_" + System.currentTimeMillis(), ".mp4", mediaStorageDir);
                }
                if (file != null) {
                    return FileProvider.getUriForFile(AppContext.context, AppContext.context.getPackageName() + ".com.veltedor.MyAppAPI.Managers.ShareManager", file);
                }
            }

            return null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty.
        if (requestCode == PermissionsHelper.REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Goes through startIntents again, which repeats the permission check and then
                // builds the chooser.
                startIntents();
            }
            else {

                // That denies our requests.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }
}
