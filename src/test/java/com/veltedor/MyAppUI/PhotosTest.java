/*
 * Robolectric tests of the Photos tab and the image picker. They run against the API server, and
 * each test reads and changes that server's in-memory state through server.state. Gallery tests
 * open the main screen as a member, tap an album row and wait for the swipe gallery fragment. They
 * then change pages with swipeTo and check the toolbar, caption, heart, disapprove and share views
 * against the server state. Picker tests build CameraOrImagePickerActivity directly and feed it
 * permission answers and activity results.
 */
package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppUI.CameraAndImageSelection.CameraOrImagePickerActivity;
import com.veltedor.MyAppUI.MainTabBar.MainActivity;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.Photos.PhotosGallerySingleImageFragment;
import com.veltedor.MyAppUI.Photos.PhotosGallerySwipeImagesFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

public class PhotosTest extends AppTest {
    /**
     * Authority that every Uri handed out through FileProvider must carry; the share and camera
     * tests compare getAuthority() against it.
     */
    private static final String PROVIDER = "com.veltedor.MyAppUI.com.veltedor.MyAppAPI.Managers.ShareManager";

    /** FileProvider keeps its roots in a static cache, but each test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The cache field is private and static, so it is made accessible and read with a null
        // instance; after clear(), the next FileProvider call builds its roots again for the
        // current test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Taps the album in the Photos tab and gives the gallery's view. */
    private static View openAlbum(MainActivity main, String album) {
        // The album list fills in only after the server answers, so waitFor keeps looking the row
        // up until rowWithText gives an index of 0 or more, and that index is then clicked.
        ListView list = fragment(main, PhotosFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> rowWithText(list, album) >= 0);
        shadowOf(list).performItemClick(rowWithText(list, album));
        // Both the fragment and its view are checked, since the fragment can be found before its
        // view exists, and getView() would then be null.
        waitFor(() -> fragment(main, PhotosGallerySwipeImagesFragment.class) != null && fragment(main, PhotosGallerySwipeImagesFragment.class).getView() != null);
        return fragment(main, PhotosGallerySwipeImagesFragment.class).getView();
    }

    /**
     * Moves the pager, then drains the main looper so the page-change work, such as the toolbar
     * title, is done before the caller asserts on it.
     */
    private static void swipeTo(View gallery, int page) {
        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets calls in flight come back. */
    private static void settle() {
        // A fixed 300 ms wall-clock wait, for cases where the expected outcome is that nothing
        // changes, so there is no condition to wait for.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void anAlbumOpensItsGalleryShowingTheImageAndFollowingTheSwipes() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        View gallery = openAlbum(main, "Opening Day");
        // The title is page position over page count: the first of the two images in this album.
        assertEquals("1 / 2", ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Flag raising", text(gallery.findViewById(R.id.captionTextView)));
        assertEquals("Uploaded by Jordan Lee", text(gallery.findViewById(R.id.uploadedByTextView)));
        assertTrue(text(gallery.findViewById(R.id.postedDateTextView)).endsWith("days ago"));
        // Waits until the page's single-image child fragment has a drawable, which means the image
        // bytes were fetched and decoded.
        waitFor(() -> fragment(main, PhotosGallerySwipeImagesFragment.class).getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhotosGallerySingleImageFragment
                && f.getView() != null && ((ImageView) f.getView()).getDrawable() != null));

        swipeTo(gallery, 1);
        assertEquals("2 / 2", ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
        // The second image has no caption, so its caption view is hidden rather than left empty.
        assertEquals(View.GONE, gallery.findViewById(R.id.captionTextView).getVisibility());
    }

    @Test
    public void theHeartTogglesTheFavoriteOnTheServerAndAFailedCallLeavesIt() {
        // Member index 1 is Sam, who gets favorite 101 and opens a gallery first, so the heart
        // check below shows that favorites loaded for one member do not carry over to the next.
        server.state.members.get(1).favoriteImageIds.add(101); // a favorite in the other organization
        openAlbum(openMainScreen("sam@example.com", "secret2"), "Spring Fair");

        MainActivity main = openMainScreen("pat@example.com", "secret1");
        View gallery = openAlbum(main, "Opening Day");
        TextView heart = gallery.findViewById(R.id.favoriteButton);
        assertFalse(heart.getCurrentTextColor() == Color.RED);
        // The heart is tapped and the pager moved at once, so the favorite answer lands while
        // another page shows; swiping back proves the heart follows the updated favorites, not the
        // view that was tapped.
        heart.performClick();
        swipeTo(gallery, 1); // before the answer comes
        // The wait ends once the fragment's favorites hold two images, the one Pat already had
        // plus 101.
        waitFor(() -> fragment(main, PhotosGallerySwipeImagesFragment.class).favorites.imageAssets.size() == 2); // 102 was one already
        swipeTo(gallery, 0);
        assertTrue(heart.getCurrentTextColor() == Color.RED);
        // Member index 0 is Pat, and the server kept the id from POST favorites/101.
        assertTrue(server.state.members.get(0).favoriteImageIds.contains(101));
        click(heart);
        waitFor(() -> heart.getCurrentTextColor() != Color.RED);
        assertFalse(server.state.members.get(0).favoriteImageIds.contains(101));

        // With the server stopped, the tap that would turn the heart red gets no answer; after
        // settle the heart must end where it was before the tap.
        server.stop();
        click(heart);
        settle();
        assertFalse(heart.getCurrentTextColor() == Color.RED);
    }

    @Test
    public void disapproveShowsOnRecognitionImagesUntilDoneAndItsHelpFollowsTheShareHelpOnce() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        View gallery = openAlbum(main, "Recognized Photos");
        // A recognition album shows the share help first; tapping it away brings the disapprove
        // help, and tapping that away closes it.
        assertTrue(text(overlay(main)).contains(main.getString(R.string.overlay_text_photos_share_button)));
        click(overlay(main));
        assertTrue(text(overlay(main)).contains(main.getString(R.string.overlay_text_photos_disapprove_button)));
        click(overlay(main));

        View disapprove = gallery.findViewById(R.id.disapproveButton);
        click(disapprove);
        // The button hides only after the answer; the server keys disapprovals as
        // member/album/image, so 1/11/103 is Pat (id 1), album 11, image 103.
        waitFor(() -> disapprove.getVisibility() == View.GONE);
        assertTrue(server.state.disapprovals.contains("1/11/103"));
        swipeTo(gallery, 1);
        // The disapproved page keeps its button hidden, but the next image is untouched and still
        // offers the button.
        assertEquals(View.VISIBLE, disapprove.getVisibility());
        assertTrue(disapprove.isEnabled());
        var disapprovals = server.state.disapprovals;
        // With the list set to null, the server's add on it throws, and its handler turns that
        // into a 400 answer, so only this one call fails.
        server.state.disapprovals = null; // the next one fails
        click(disapprove);
        // The button is disabled while a call is out and is enabled again after the failure, so
        // waiting for isEnabled waits for the failed answer.
        waitFor(disapprove::isEnabled);
        server.state.disapprovals = disapprovals;
        disapprove.performClick();
        // Returning to page 0 while the 104 call is still out must still show 103 as done.
        swipeTo(gallery, 0); // before the answer comes
        assertEquals(View.GONE, disapprove.getVisibility());
        // AlbumManager marks album 11, image 104 as disapproved once the repeated call succeeds.
        waitFor(() -> AlbumManager.isDisapprovedImage(11, 104));

        // Back returns to the album list; Opening Day is no recognition album, so it has no
        // disapprove button, and the help was already seen, so no overlay shows.
        main.onBackPressed();
        View other = openAlbum(main, "Opening Day");
        assertEquals(View.GONE, other.findViewById(R.id.disapproveButton).getVisibility());
        assertEquals(null, overlay(main));
    }

    @Test
    public void shareSendsTheDownloadedImageThroughTheFileProviderUnlessTheOrganizationDisablesIt() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        click(openAlbum(main, "Opening Day").findViewById(R.id.shareButton));
        // The started intent is a chooser whose EXTRA_INTENT holds the ACTION_SEND intent, which
        // carries the image in EXTRA_STREAM.
        Intent send = waitForStart(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PROVIDER, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        MainActivity school = openMainScreen("sam@example.com", "secret2");
        // Sam's organization has sharing turned off in the server data, so the share button is
        // hidden there.
        assertEquals(View.GONE, openAlbum(school, "Spring Fair").findViewById(R.id.shareButton).getVisibility());
    }

    @Test
    public void thePickerEndsCancelledWhenThePermissionIsDenied() {
        CameraOrImagePickerActivity picker = Robolectric.buildActivity(CameraOrImagePickerActivity.class).setup().get();
        // The picker asks for READ_MEDIA_IMAGES as soon as it is set up; the denial is sent back
        // with the request code the shadow recorded, as the system would do.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        picker.onRequestPermissionsResult(shadowOf(picker).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void thePickerOffersGalleryAndCameraAndReturnsTheCameraFileOrThePickedImages() {
        // Granting the permission up front lets the picker skip the request and go straight to its
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // as on a device, Pictures lies in the external storage (Robolectric puts them apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // A fake camera activity for ACTION_IMAGE_CAPTURE, so the package manager resolves that
        // intent and the picker adds a capture entry to its chooser.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        CameraOrImagePickerActivity picker = Robolectric.buildActivity(CameraOrImagePickerActivity.class).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The capture intent is the first initial intent; its EXTRA_OUTPUT Uri names a file
        // containing myapp_ under the FileProvider authority.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(PROVIDER, output.getAuthority());
        assertTrue(output.getPath().contains("myapp_"));
        // Request code 15 with no data is the camera case: the result carries the output Uri
        // chosen above.
        picker.onActivityResult(15, Activity.RESULT_OK, null);
        assertEquals(output, shadowOf(picker).getResultIntent().getData());

        CameraOrImagePickerActivity single = Robolectric.buildActivity(CameraOrImagePickerActivity.class).setup().get();
        // A single pick hands the picked Uri on as the result data.
        single.onActivityResult(15, Activity.RESULT_OK, new Intent(Intent.ACTION_PICK, Uri.parse("content://media/external/images/77")));
        assertEquals(Uri.parse("content://media/external/images/77"), shadowOf(single).getResultIntent().getData());

        CameraOrImagePickerActivity multiple = Robolectric.buildActivity(CameraOrImagePickerActivity.class).setup().get();
        Intent picked = new Intent();
        // A multiple pick comes as ClipData, and the result is the very intent given, since Intent
        // compares by identity.
        picked.setClipData(ClipData.newRawUri("", Uri.parse("content://media/1")));
        multiple.onActivityResult(15, Activity.RESULT_OK, picked);
        assertEquals(picked, shadowOf(multiple).getResultIntent());

        CameraOrImagePickerActivity other = Robolectric.buildActivity(CameraOrImagePickerActivity.class).setup().get();
        // A result that is neither a pick, a ClipData pick nor the camera case ends cancelled.
        other.onActivityResult(15, Activity.RESULT_OK, new Intent("some.other.action"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
