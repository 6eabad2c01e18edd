/*
 * A gallery page that downloads its image only once its view exists and it is marked current;
 * onCreateView and setIsCurrentFragment both call loadImageIfCurrent, so whichever happens last
 * starts the download.
 */
package com.veltedor.MyAppUI.Photos;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.ApiClient;

/**
 * One page of the gallery: the image, downloaded once the page is the one on screen.
 */
public class PhotosGallerySingleImageFragment extends Fragment {
    private final ImageAsset imageAsset;
    private ImageView imageView;
    /**
     * Set by the gallery when this page becomes the visible one.
     */
    private boolean isCurrentFragment;
    /**
     * Blocks a second request while one is running or after the image is shown.
     */
    private boolean loading;

    public PhotosGallerySingleImageFragment(ImageAsset imageAsset) {
        this.imageAsset = imageAsset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadImageIfCurrent();
        return imageView;
    }

    public void setIsCurrentFragment(boolean isCurrentFragment) {
        this.isCurrentFragment = isCurrentFragment;
        loadImageIfCurrent();
    }

    private void loadImageIfCurrent() {
        if (!isCurrentFragment || imageView == null || loading) return;
        loading = true;
        ApiClient.getBytes(imageAsset.url, new ApiServiceCallback<byte[]>() {
            @Override
            public void result(byte[] bytes, ApiServiceErrorInfo error) {
                // On failure loading goes back to false so a later call can retry; on success it
                // stays true, so the image is fetched only once.
                loading = bytes != null;
                if (bytes != null) imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        });
    }
}
