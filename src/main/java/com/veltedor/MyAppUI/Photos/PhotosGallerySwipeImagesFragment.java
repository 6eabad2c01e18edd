/*
 * Shows an album's images in a swipeable pager, with details and favorite, disapprove and share
 * actions for the image on screen below it. onCreateView wires the views, the adapter and the
 * listeners, and every page change goes through updateUIForPosition. That method sets
 * currentPosition, imageAsset and isFavorite, which the button handlers read later. Successful
 * favorite and disapprove requests update AlbumManager's cached state, and a favorite change also
 * refetches the favorites album. album, imageIndex and favorites must be set before the view is
 * created, because onCreateView and updateUIForPosition read them without null checks.
 */
package com.veltedor.MyAppUI.Photos;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class PhotosGallerySwipeImagesFragment extends Fragment {

    /**
     * Album being paged; page N shows album.imageAssets.get(N).
     */
    public Album album;
    /**
     * Page shown first; out-of-range values leave the details area empty.
     */
    public int imageIndex;
    /**
     * Favorites album, matched by image id to decide isFavorite; it is replaced only when a
     * refetch after a favorite change returns a non-null album.
     */
    public Album favorites;

    private Toolbar toolbar;
    private Button shareButton;

    private ViewPager pager;
    private SwipeImageAdapter adapter;

    private View view;
    private View infoView;
    private View bottomView;
    private TextView favoriteButton;
    private TextView disapproveButton;
    private TextView captionTextView;
    private TextView uploadedByTextView;
    private TextView postedDateTextView;

    /**
     * Last page selected; the share button reads it at click time.
     */
    private int currentPosition;
    /**
     * Image at currentPosition, or null when that index has no image.
     */
    private ImageAsset imageAsset;
    private boolean isFavorite;
    /**
     * Allows only one favorite request at a time; further taps are ignored until the callback
     * runs.
     */
    private boolean callingFavoriteApi = false;

    /**
     * Regular and solid weights of the same icon font distinguish a non-favorite from a favorite.
     */
    private Typeface fontAwesomeRegular;
    private Typeface fontAwesomeSolid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photos_gallery_swipe_images, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        shareButton = view.findViewById(R.id.shareButton);
        pager = view.findViewById(R.id.pager);
        bottomView = view.findViewById(R.id.bottomView);
        infoView = view.findViewById(R.id.infoView);
        favoriteButton = view.findViewById(R.id.favoriteButton);
        disapproveButton = view.findViewById(R.id.disapproveButton);
        captionTextView = view.findViewById(R.id.captionTextView);
        uploadedByTextView = view.findViewById(R.id.uploadedByTextView);
        postedDateTextView = view.findViewById(R.id.postedDateTextView);

        /* Setup adapter */
        adapter = new SwipeImageAdapter(getChildFragmentManager(), pager);
        // Must be assigned before setAdapter, since getCount and getItem read album without a null
        // check.
        adapter.album = album;
        pager.setAdapter(adapter);
        pager.setCurrentItem(imageIndex);

        /* The info view swallows clicks so touch events don't get to the image */
        infoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        /* Favorite button */
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (callingFavoriteApi == true) {
                    return;
                }
                // The flag is cleared in the callback before the error check, so a failed request
                // still lets the user tap again. The answer is for the image tapped, which may no
                // longer be on screen.
                callingFavoriteApi = true;
                ImageAsset asset = imageAsset;
                if (isFavorite == true) {
                    MembersManager.deleteFavoriteImage(asset.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                        @Override
                        public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                            callingFavoriteApi = false;
                            if (error != null) {
                                return;
                            }
                            // Reference comparison: if the user has swiped to another image,
                            // isFavorite belongs to that image and is left unchanged.
                            if (asset == imageAsset) isFavorite = false;
                            AlbumManager.favoriteDeleted(asset);
                            // Refetching keeps favorites current for later swipes, where
                            // updateUIForPosition recomputes isFavorite from it.
                            AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
                                @Override
                                public void result(Album object, ApiServiceErrorInfo error) {
                                    if (object != null) favorites = object;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // Redraws at once from isFavorite, without waiting for the refetch.
                            updateFavoriteButton();
                        }
                    });
                } else {
                    MembersManager.addFavoriteImage(asset.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                        @Override
                        public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                            callingFavoriteApi = false;
                            if (error != null) {
                                return;
                            }
                            // Same identity check as in the delete branch.
                            if (asset == imageAsset) isFavorite = true;
                            AlbumManager.favoriteAdded(asset);
                            AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
                                @Override
                                public void result(Album object, ApiServiceErrorInfo error) {
                                    if (object != null) favorites = object;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            updateFavoriteButton();
                        }
                    });
                }
            }
        });

        /* Disapprove button */
        disapproveButton.setOnClickListener(v -> {
            // Disabled before the request so repeated taps cannot send it twice, and again enabled
            // after a failure. The answer is for the image tapped, which may no longer be on screen.
            disapproveButton.setEnabled(false);
            ImageAsset asset = imageAsset;
            // Captured at tap time so the favorite removal below applies to the disapproved image
            // even after a swipe.
            boolean favorite = isFavorite;
            MembersManager.disapproveRecognizedImage(album.id, asset.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                @Override
                public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                    if (error != null) {
                        disapproveButton.setEnabled(true);
                        return;
                    }
                    // After a swipe away, the button is still hidden on return, because
                    // isDisapprovedImage is true once the next line has run.
                    if (asset == imageAsset) disapproveButton.setVisibility(View.GONE);
                    AlbumManager.addDisapprovedImage(album.id, asset.id);
                    // A disapproved favorite is dropped from AlbumManager's cached favorites only;
                    // no favorite request is sent here.
                    if (favorite) {
                        AlbumManager.favoriteDeleted(asset);
                    }
                }
            });
        });

        // Registered after setCurrentItem, so the first page is not reported here; it is handled
        // by the explicit call further down.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateUIForPosition(position);
            }
        });

        /* Get the organization and setup the share button */
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization object, ApiServiceErrorInfo error) {
                // On failure the share button keeps its layout visibility but gets no click
                // listener, so tapping it does nothing.
                if (error != null || object == null) {
                    return;
                }
                /* If photo sharing is disabled */
                String photoShareDisabled = object.getFeatureValue("DisablePhotoShare");
                // Only a value equal to "true", ignoring case, hides sharing; a missing feature or
                // any other value leaves it enabled.
                if (photoShareDisabled != null && photoShareDisabled.toLowerCase().equals("true")) {
                    shareButton.setVisibility(View.GONE);
                    return;
                }

                shareButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ImageAsset imageAsset = null;
                        try {
                            // An out-of-range position throws; the exception is swallowed,
                            // imageAsset stays null, and the click is ignored.
                            imageAsset = album.imageAssets.get(currentPosition);
                        } catch (Exception e) {
                        }
                        if (imageAsset == null) {
                            return;
                        }
                        ShareManager.shareImageAsset(getContext(), imageAsset);
                    }
                });
            }
        }, null);

        Typeface fontello = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        FontManager.markAsIconContainer(toolbar, fontello);
        // Both weights must be loaded before applyTheme and updateUIForPosition, which pass them
        // to FontManager.
        fontAwesomeRegular = FontManager.getTypeface(getContext(), "fonts/fa-regular-400.ttf");
        fontAwesomeSolid = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");

        applyTheme();

        // Sets up the details and the adapter's current page for the starting image.
        updateUIForPosition(imageIndex);

        // Runs after updateUIForPosition so the disapprove button's visibility is already decided
        // when the overlay checks it.
        showHelpOverlay();

        return view;
    }

    /**
     * Updates all per-image state and widgets for the given page.
     */
    private void updateUIForPosition(int position) {
        currentPosition = position;
        // Lets the adapter tell the old and new page fragments which one is current.
        adapter.setCurrentItemPosition(position);
        imageAsset = null;
        // get throws for a null list or a bad index, for example index 0 in an empty album,
        // leaving imageAsset null.
        try {
            imageAsset = album.imageAssets.get(position);
        } catch (Exception e) {
        }
        // Empty state: the disapprove button and the toolbar title keep whatever they showed
        // before.
        if (imageAsset == null) {
            favoriteButton.setVisibility(View.INVISIBLE);
            captionTextView.setText("");
            uploadedByTextView.setText("");
            postedDateTextView.setText("");
            return;
        }
        /* Favorite button */
        favoriteButton.setVisibility(View.VISIBLE);
        // true when any image in favorites has the same id; favorites and its imageAssets must be
        // non-null here.
        isFavorite = CollectionUtilities.any(favorites.imageAssets, p -> p.id == imageAsset.id);
        updateFavoriteButton();

        /* Disapprove button */
        boolean disapproveButtonVisible = AlbumManager.isAlbumRecognitionAlbum(album) && !AlbumManager.isDisapprovedImage(album.id, imageAsset.id);
        disapproveButton.setVisibility(disapproveButtonVisible ? View.VISIBLE : View.GONE);
        disapproveButton.setEnabled(true);

        /* Caption, uploaded by, posted, etc. */
        String capturedBy = imageAsset.getUserName();
        captionTextView.setText(imageAsset.caption);
        // caption must be non-null, since length() is called on it; an empty caption hides the
        // view.
        captionTextView.setVisibility(imageAsset.caption.length() == 0 ? View.GONE : View.VISIBLE);
        // The uploaded_by format string receives the name; a null or empty name clears the line.
        uploadedByTextView.setText(ApiUtilities.isStringNullOrEmpty(capturedBy) ? "" : String.format(getString(R.string.uploaded_by), capturedBy));
        postedDateTextView.setText(DateAgo.timeAgo(imageAsset.createdOn));

        /* Update the toolbar with the index */
        toolbar.setTitle(String.format("%d / %d", position + 1, album.imageAssets.size()));
    }

    /**
     * Favorite: solid weight in red; otherwise regular weight in the theme's light text colour.
     */
    private void updateFavoriteButton() {
        FontManager.markAsIconContainer(favoriteButton, isFavorite ? fontAwesomeSolid : fontAwesomeRegular);
        favoriteButton.setTextColor(isFavorite ? Color.RED : ThemeManager.currentTheme.lightTextColor);
    }

    /**
     * Needs fontAwesomeRegular to be loaded first for the disapprove button.
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        toolbar.setTitleTextColor(theme.lightTextColor);
        view.setBackgroundColor(theme.mediumBGColor);
        bottomView.setBackgroundColor(theme.darkBGColor);
        FontManager.markAsIconContainer(disapproveButton, fontAwesomeRegular);
        disapproveButton.setTextColor(theme.lightTextColor);
        captionTextView.setTextColor(theme.lightTextColor);
        uploadedByTextView.setTextColor(theme.lightTextColor);
        postedDateTextView.setTextColor(theme.lightTextColor);
    }

    /**
     * Chains two showcases: the share hint first, if the share button is visible and that sequence
     * has not fired, with the disapprove hint started when it is dismissed; otherwise the
     * disapprove hint directly.
     */
    private void showHelpOverlay() {

        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        if (shareButton.getVisibility() == View.VISIBLE) {
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "PhotosGallerySwipeImagesFragment1");
            // hasFired reports whether the sequence with this id has already been shown.
            if (sequence.hasFired() == false) {
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), shareButton, getString(R.string.overlay_text_photos_share_button)));
                sequence.setOnItemDismissedListener((itemView, position) -> showDisapproveHelpOverlay());
                sequence.start();
                return;
            }
        }
        showDisapproveHelpOverlay();
    }

    private void showDisapproveHelpOverlay() {
        if (disapproveButton.getVisibility() == View.VISIBLE) {
            // Uses its own id, separate from the share sequence's.
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "PhotosGallerySwipeImagesFragment2");
            sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), disapproveButton, getString(R.string.overlay_text_photos_disapprove_button)));
            sequence.start();
        }
    }
}
