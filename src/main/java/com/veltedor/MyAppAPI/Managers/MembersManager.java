/*
 * Holds the signed-in member in a static field that LoginManager sets at sign-in and that
 * getMember and saveMember fill from the server. The other methods send the member's changes
 * straight to the server and return the answer without touching that field. These changes are
 * category choices, favorites, disapproval of a recognized image and account deletion. Calls typed
 * with GenericJsonSerializableObject carry no model back, only success or an error.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryType;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.ApiClient;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;

import java.util.List;

/**
 * The signed-in member (cached since sign-in) and what they change on the server.
 */
public class MembersManager {
    /**
     * Package-private so that LoginManager can set it. It is null before sign-in and after
     * clearCache.
     */
    static Member currentMember;

    public static Member getCurrentMember() {
        // Reads only the cache and never fetches.
        return currentMember;
    }

    /**
     * cached gets the cached member, or with none the fetched one; when fresh is given, the fetched
     * member also goes to it.
     */
    public static void getMember(ApiServiceCallback<Member> cached, ApiServiceCallback<Member> fresh) {
        // Passing fresh also turns refresh on, so a cached member is delivered at once and the
        // server copy follows to fresh. The store lambda runs only when nothing was cached, so a
        // refresh reaches fresh without replacing currentMember.
        ApiClient.getCachedThenFresh(currentMember, fresh != null, "member", Member.class, member -> currentMember = member, cached, fresh);
    }

    /**
     * Saves the member's profile fields and communication settings.
     */
    public static void saveMember(Member member, ApiServiceCallback<Member> callback) {
        ApiClient.call("PUT", "member", member, Member.class, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member saved, ApiServiceErrorInfo error) {
                // Only a successful save replaces the cached member; on failure the old one stays.
                if (saved != null) currentMember = saved;
                callback.result(saved, error);
            }
        });
    }

    /**
     * The organization's category types, each with the member's choice.
     */
    public static void getCategoryTypes(ApiServiceCollectionCallback<CategoryType> callback) {
        ApiClient.callForList("GET", "member/categoryTypes", null, CategoryType.class, callback);
    }

    public static void saveCategoryTypes(List<Integer> selectedIds, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // The body is the bare JSON array of selected ids, for example [3, 8].
        ApiClient.call("PUT", "member/categoryTypes", selectedIds, GenericJsonSerializableObject.class, callback);
    }

    public static void clearCache() {
        currentMember = null;
    }

    public static void deleteCurrentMember(ApiServiceCallback<GenericJsonSerializableObject> callback) {
        ApiClient.call("DELETE", "member", null, GenericJsonSerializableObject.class, callback);
    }

    public static void addFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // The id goes into the path, for example "favorites/42".
        ApiClient.call("POST", "favorites/" + imageId, null, GenericJsonSerializableObject.class, callback);
    }

    public static void deleteFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        ApiClient.call("DELETE", "favorites/" + imageId, null, GenericJsonSerializableObject.class, callback);
    }

    public static void disapproveRecognizedImage(int albumId, int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // For album 5 and image 42 the path is "albums/5/images/42/disapprove".
        ApiClient.call("POST", "albums/" + albumId + "/images/" + imageId + "/disapprove", null, GenericJsonSerializableObject.class, callback);
    }
}
