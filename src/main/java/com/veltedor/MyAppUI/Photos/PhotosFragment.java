/*
 * The Photos tab lists album names from AlbumManager and keeps the albums so a tapped row can be
 * mapped back to its Album. A tap first fetches the favorites album, then adds a swipe gallery
 * fragment, opened at the first image, over the photos frame and on the back stack so Back closes
 * it.
 */
package com.veltedor.MyAppUI.Photos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * The Photos tab: the organization's albums; a tap opens the album's gallery.
 */
public class PhotosFragment extends TabBarFragment {
    /**
     * Set once the albums load; row positions index into it.
     */
    private List<Album> albums;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        ListView listView = view.findViewById(R.id.listView);
        AlbumManager.getAlbums((albums, error) -> {
            // A failed load leaves the list without an adapter, so there are no rows to tap.
            if (albums == null) return;
            // The lambda parameter shadows this field, which is why this is written out.
            this.albums = albums;
            listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, CollectionUtilities.transform(albums, a -> a.name)));
        });
        // A row's position equals its index in albums, since the adapter is built from the same
        // list in the same order.
        listView.setOnItemClickListener((parent, itemView, position, id) -> openAlbum(albums.get(position)));
        return view;
    }

    /**
     * Opens the gallery on the album's first image once the favorites album is loaded.
     */
    private void openAlbum(Album album) {
        AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
            @Override
            public void result(Album favorites, ApiServiceErrorInfo error) {
                // Without the favorites album the gallery does not open.
                if (favorites == null) return;
                PhotosGallerySwipeImagesFragment gallery = new PhotosGallerySwipeImagesFragment();
                gallery.album = album;
                gallery.imageIndex = 0;
                gallery.favorites = favorites;
                // The gallery is added on top rather than replacing the list, and it goes on the
                // back stack so Back removes it.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.photos_frame_placeholder, gallery)
                        .addToBackStack(gallery.toString())
                        .commit();
            }
        });
    }
}
