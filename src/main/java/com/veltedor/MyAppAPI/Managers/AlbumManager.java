/*
 * Keeps album state in static fields shared by every caller. Album lists come straight from the
 * server on each call. The favorites album is fetched once through ApiClient.getCachedThenFresh
 * and then edited locally by favoriteAdded and favoriteDeleted, so it stays in step without
 * fetching again. Disapproved images live only in memory as "albumId/imageId" keys. clearCache,
 * which LoginManager runs at sign-in and log-out, drops both.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.ApiClient;

import java.util.HashSet;
import java.util.Set;

/**
 * The organization's albums, the member's favorites album (cached and kept in step with their
 * changes) and the images they disapproved.
 */
public class AlbumManager {
    private static Album favorites;
    private static final Set<String> disapprovedImages = new HashSet<>();

    public static void getAlbums(ApiServiceCollectionCallback<Album> callback) {
        ApiClient.callForList("GET", "albums", null, Album.class, callback);
    }

    public static void getFavorites(ApiServiceCallback<Album> callback) {
        ApiClient.getCachedThenFresh(favorites, false, "favorites", Album.class, album -> favorites = album, callback, null);
    }

    public static void favoriteAdded(ImageAsset asset) {
        // Before favorites has been loaded there is nothing to update; the first fetch then brings
        // the server's list.
        if (favorites != null) favorites.imageAssets.add(asset);
    }

    public static void favoriteDeleted(ImageAsset asset) {
        // Matches by id, so a different ImageAsset object for the same image is still removed, and
        // so is every entry with that id.
        if (favorites != null) favorites.imageAssets.removeIf(p -> p.id == asset.id);
    }

    public static void addDisapprovedImage(int albumId, int imageId) {
        // For example, album 12 and image 7 give "12/7"; the slash keeps album 1, image 23 apart
        // from album 12, image 3.
        disapprovedImages.add(albumId + "/" + imageId);
    }

    public static boolean isDisapprovedImage(int albumId, int imageId) {
        return disapprovedImages.contains(albumId + "/" + imageId);
    }

    public static boolean isAlbumRecognitionAlbum(Album album) {
        return album.isRecognitionAlbum;
    }

    static void clearCache() {
        favorites = null;
        disapprovedImages.clear();
    }
}
