/*
 * Builds the More tab: a list of menu rows chosen from the current product and organization, plus
 * buttons for switching account, logging out, removing the account, resetting help overlays,
 * opening bundled HTML pages and sending feedback. onCreateView wires the views and listeners,
 * applies the theme and calls loadOrganizationInfo, which fills the list from the first
 * organization callback and rebuilds it once the second organization callback, the sponsors
 * request and the links request have all returned. Each row carries an integer id, and taps are
 * dispatched on that id; ids from BASE_LINK_ID upward map back to positions in the links list.
 * Screens opened from the menu are added over it in more_frame_placeholder and pushed on the back
 * stack. onBackPressed looks fragments up by tag to decide whether to forward the press, reload
 * the list or hide the action bar.
 */
package com.veltedor.MyAppUI.More;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.BuildConfig;
import com.veltedor.MyAppUI.CheckInCheckOut.CheckOutFragment;
import com.veltedor.MyAppUI.Children.ChildrenFragment;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Folders.FoldersFragment;
import com.veltedor.MyAppUI.Locations.LocationsFragment;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.Profile.ProfileFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Settings.CategoryTypesFragment;
import com.veltedor.MyAppUI.Settings.SettingsFragment;
import com.veltedor.MyAppUI.Sponsors.SponsorsFragment;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Implements SettingsFragmentCallback so the communication settings screen opened from this list
 * can call settingsSaved, which reloads the rows.
 */
public class MoreFragment extends TabBarFragment implements SettingsFragment.SettingsFragmentCallback
{
    /**
     * Fixed row ids matched in itemClickListener. They must stay distinct and below BASE_LINK_ID,
     * because any id at or above it is handled as an external link.
     */
    static private int MY_PROFILE_ID = 1;
    static private int COMMUNICATION_SETTINGS_ID = 2;
    static private int CHECK_IN_CHECK_OUT_ID = 3;
    static private int SPONSORS_ID = 4;
    static private int LOCATIONS_ID = 5;
    static private int FOLDERS_ID = 6;
    static private int CATEGORIES_ID = 7;
    static private int MY_CAMPERS_ID = 8;

    //this is the base value used to identify external link items (the item order is unpredictable for these-
    //they're determined via webservice call)
    static private int BASE_LINK_ID = 9;
    /**
     * Id of the organization info row, which updateItemList always adds first.
     */
    static private int ORG_INFO_ID = 0;

    private View view;
    private Button switchAccountButton;
    private View helpOverlayArea;
    private Button resetHelpOverlaysButton;
    private Button removeAccountButton;
    private Button logOutButton;
    private TextView resetHelpOverlaysIcon;
    private ListView listView;
    private Member member;
    private MoreArrayAdapter adapter;
    /**
     * Result of the last OrganizationService.getLinks call, possibly null; row id BASE_LINK_ID + i
     * stands for links.get(i).
     */
    private List<Link> links;
    /**
     * Set by the setupSwitchAccountButton callback, with a null result turned into an empty list;
     * it is serialized to JSON when switching account.
     */
    private List<Organization> organizations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more, container, false);
        listView = view.findViewById(R.id.listView);
        switchAccountButton = view.findViewById(R.id.switchAccountButton);
        logOutButton = view.findViewById(R.id.logoutButton);
        helpOverlayArea = view.findViewById(R.id.helpOverlayArea);
        resetHelpOverlaysButton = view.findViewById(R.id.resetHelpOverlaysButton);
        removeAccountButton = view.findViewById(R.id.removeAccountButton);
        resetHelpOverlaysIcon = view.findViewById(R.id.resetHelpOverlaysIcon);
        TextView versionTextView = view.findViewById(R.id.versionInfoTextView);

        // The adapter starts empty; rows only arrive through updateItemList once the organization
        // requests answer.
        adapter = new MoreArrayAdapter(getContext(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Starts an asynchronous organizations request whose answer decides whether the
        // switch-account button shows.
        setupSwitchAccountButton();
        logOutButton.setOnClickListener(onLogOutClickListener);
        resetHelpOverlaysButton.setOnClickListener(onResetHelpOverlaysClickListener);
        removeAccountButton.setOnClickListener(onRemoveAccountClickListener);
        view.findViewById(R.id.faqButton).setOnClickListener(onFaqClickListener);
        view.findViewById(R.id.privacyPolicyButton).setOnClickListener(onPrivacyPolicyClickListener);
        view.findViewById(R.id.termsOfServiceButton).setOnClickListener(onTermsOfServiceClickListener);
        view.findViewById(R.id.sendFeedbackButton).setOnClickListener(onSendFeedbackClickListener);

        // The reset icon is a glyph drawn with a bundled icon font, so it needs this typeface
        // rather than an image.
        Typeface font = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        resetHelpOverlaysIcon.setTypeface(font);

        // Shows the version name with the build's version code in parentheses.
        versionTextView.setText("2.3.115 (" + Integer.toString(BuildConfig.VERSION_CODE) + ")");

        if (HelpOverlayUtilities.areHelpOverlaysDisabled())
            helpOverlayArea.setVisibility(View.GONE);

        // Theme colours are applied before the asynchronous load, so the buttons are styled even
        // if the requests fail.
        applyTheme();

        loadOrganizationInfo();

        return view;
    }

    private void setupSwitchAccountButton()
    {
        // The button starts hidden and is made visible only by the organizations callback below.
        switchAccountButton.setVisibility(View.GONE);   //get rid of this for now
        switchAccountButton.setOnClickListener(onSwitchAccountClickListener);
        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            @Override
            public void result(List<Organization> objects, ApiServiceErrorInfo errorInfo) {
                // Replacing null with an empty list means the switch-account handler serializes a
                // list once this callback has run.
                organizations = (objects == null) ? new ArrayList<>() : objects;
                // Example: two returned organizations show the button; one, zero or a failed
                // request with null keep it hidden.
                if (objects != null && objects.size() > 1)
                    switchAccountButton.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Always returns false; the method only reacts to which tagged fragments currently exist.
     */
    @Override
    public boolean onBackPressed() {

        //if back was pressed for a child fragment (profile) then forward it on
        ProfileFragment profileFragment = (ProfileFragment)getActivity().getSupportFragmentManager().findFragmentByTag("profile");
        // Only ProfileFragment is added with a fixed tag ("profile") by transitionToFragment,
        // which is what makes this lookup find it.
        if (profileFragment != null)
            profileFragment.onBackPressed();

        //if back pressed from comms settins, then refresh. comms settings might have changed data
        //in the list
        SettingsFragment settingsFrag = (SettingsFragment)getActivity().getSupportFragmentManager().findFragmentByTag("Settings");
        // Reloads the rows whenever a fragment tagged "Settings" is present, since changes made
        // there can alter which rows appear.
        if (settingsFrag != null) loadOrganizationInfo();


        //when back is pressed, if we are at the 'top-level' of the more menu (i.e., NOT in one of the screens below)
        //then hide the action bar
        Fragment categoriesFragment = getActivity().getSupportFragmentManager().findFragmentByTag("categoriesFragment");
        Fragment childFragment = getActivity().getSupportFragmentManager().findFragmentByTag("child");
        Fragment scheduleCheckOutFragment = getActivity().getSupportFragmentManager().findFragmentByTag("scheduleCheckOut");

        // Example: with no "categoriesFragment", "child" or "scheduleCheckOut" fragment found, the
        // press is treated as leaving a screen back to the menu and the action bar is hidden; if
        // any one exists, the bar is left alone.
        if (categoriesFragment == null && childFragment == null && scheduleCheckOutFragment == null) {
            //we are in the more tab bar
            AppCompatActivity ac = (AppCompatActivity)getActivity();
            ac.getSupportActionBar().hide();
        }

        //else - we just popped from a category screen, do nothing
        return false;
    }

    /**
     * Reads ThemeManager.currentTheme directly, so a theme must be set before the view is created.
     */
    private void applyTheme() {
        ApplicationTheme t = ThemeManager.currentTheme;

        resetHelpOverlaysIcon.setTextColor(t.accentColor);
        resetHelpOverlaysButton.setTextColor(t.accentColor);

        ResourceHelper.setBackgroundColorForDrawable(logOutButton, t.attentionColor);
        switchAccountButton.setBackgroundColor(t.lightBGColor);
        switchAccountButton.setTextColor(t.darkTextColor);
    }

    /**
     * Runs two passes. The first callback rebuilds the list with whatever organization it
     * receives. The second, on success, stores the organization, then requests sponsors, then
     * links, and only then rebuilds the list and may show the help overlay. Each call is safe to
     * repeat; settingsSaved and onBackPressed both call it again.
     */
    private void loadOrganizationInfo() {
        //get the current member
        member = MembersManager.getCurrentMember();

        //get the organization
        OrganizationManager.getOrganization(true,
                new ApiServiceCallback<Organization>() {
            // Any error here hides the list through updateItemList; a later successful pass shows
            // it again.
            @Override
            public void result(Organization object, ApiServiceErrorInfo errorInfo)
            {
                //we use the organization we get here for displaying the list it reflects what we might be
                //getting from the cache. if we have that version already, then great, use it.
                updateItemList(errorInfo, object);
            }
                },
                new ApiServiceCallback<Organization>() {
            // On failure only the list is hidden; the sponsors and links requests are never made,
            // so links keeps its previous value.
            @Override
            public void result(Organization object, ApiServiceErrorInfo errorInfo)
            {
                //the org we get here is indeed the latest version, cache it. this prevents us from having
                //to get it from the service each time for access throughout the application
                if (errorInfo != null || object == null) {
                    //the webservice call failed
                    listView.setVisibility(View.GONE);
                    return;
                }

                OrganizationManager.setOrganization(object);

                // The sponsors result and its error are not inspected; links are requested
                // whichever way this call ends.
                OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
                    @Override
                    public void result(Organization sponsorsOrganization, ApiServiceErrorInfo sponsorsErrorInfo) {
                        //now that we have sponsors (and cached them), get the list of links
                        OrganizationService.getLinks(new ApiServiceCollectionCallback<Link>() {
                            @Override
                            public void result(List<Link> links, ApiServiceErrorInfo errorInfo) {
                                // Stored before the rebuild because updateItemList reads the
                                // field, not a parameter.
                                MoreFragment.this.links = links;
                                // Failed links leave links null and the menu without link rows.
                                updateItemList(null, object);
                                // The overlay is attempted only after this final rebuild, so the
                                // settings row it points at exists in the adapter.
                                showHelpOverlay();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Rebuilds every row in a fixed order and replaces the adapter's data. Example: product type
     * "Camps", Sponsor flag set, two sponsor categories, face recognition off, document centre on,
     * check-out on, no locations and two links give ids 0, 2, 7, 4, 6, 3, 9, 10, and the check-out
     * label ends in "Campers".
     */
    private void updateItemList(ApiServiceErrorInfo errorInfo, Organization organization)
    {
        // On failure the adapter keeps its previous rows; only the list view is hidden.
        if (errorInfo != null || organization == null) {
            //the webservice call failed
            listView.setVisibility(View.GONE);
            return;
        }

        // Needed because an earlier failed pass may have hidden the list.
        listView.setVisibility(View.VISIBLE);
        // The product may be null, so every condition that reads it checks for null first.
        Product product = OrganizationManager.product;

        List<MoreArrayAdapter.MoreItem> itemsList = new ArrayList<MoreArrayAdapter.MoreItem>();

        // The organization info row is always first. The profile row follows only when a product
        // is known and its type name is not "Camps"; a null product leaves it out.
        itemsList.add(new MoreArrayAdapter.MoreItem(ORG_INFO_ID, "\ue80c", ApiUtilities.capitalizeEachWord(getString(R.string.organization_type)) + " Info", "fonts/fontello.ttf"));

        //if this is a camp's account, then remove 'my profile'
        if (product!=null && !product.organizationTypeName.equals("Camps"))
            itemsList.add(new MoreArrayAdapter.MoreItem(MY_PROFILE_ID, "\ue806", getString(R.string.my_profile), "fonts/fontello.ttf"));

        itemsList.add(new MoreArrayAdapter.MoreItem(COMMUNICATION_SETTINGS_ID, "\ue803", getString(R.string.communication_settings), "fonts/fontello.ttf"));

        // Label is "My", the capitalized organization type string, then the settings string.
        itemsList.add(new MoreArrayAdapter.MoreItem(CATEGORIES_ID, "\ue803", "My " + ApiUtilities.capitalizeEachWord(getString(R.string.organization_type)) + " " + getString(R.string.settings), "fonts/fontello.ttf"));

        // Requires a product, the Sponsor bit set in featureFlags and at least one sponsor
        // category; sponsorCategories must be non-null whenever the first two hold.
        if (product != null && (product.featureFlags & Product.Sponsor) != 0 && organization.sponsorCategories.size() > 0) {
            itemsList.add(new MoreArrayAdapter.MoreItem(SPONSORS_ID, "\uf006", getString(R.string.sponsors_and_partners), "fonts/fa-solid-900.ttf"));
        }

        if (organization.isFaceRecognitionEnabled) {
            itemsList.add(new MoreArrayAdapter.MoreItem(MY_CAMPERS_ID, "\ue806", getString(R.string.my_campers), "fonts/fontello.ttf"));
        }

        if (organization.isDocumentCenterEnabled) {
            itemsList.add(new MoreArrayAdapter.MoreItem(FOLDERS_ID, "\uf07b", getString(R.string.my_folders), "fonts/fa-solid-900.ttf"));
        }

        // Objects.equals tolerates a null type name; anything other than "Camps", including a null
        // product, gives "Children".
        String campersOrChildren = product != null && Objects.equals(product.organizationTypeName, "Camps") ? "Campers" : "Children";
        if (organization.isCheckInCheckOutEnabled) {
            itemsList.add(new MoreArrayAdapter.MoreItem(CHECK_IN_CHECK_OUT_ID, "\uf217", getString(R.string.check_out) + " " + campersOrChildren, "fonts/fa-solid-900.ttf"));
        }

        // A null or empty locations collection leaves the row out.
        if (!ApiUtilities.isCollectionNullOrEmpty(organization.locations)) {
            itemsList.add(new MoreArrayAdapter.MoreItem(LOCATIONS_ID, "\ue817", getString(R.string.locations), "fonts/fontello.ttf"));
        }

        //add the external links
        if (links != null) {
            // Ids are BASE_LINK_ID plus the list index; the third link (index 2) gets id 11, and
            // handleExternalLink subtracts the same base to find it again.
            for ( int i = 0; i < links.size(); i++ ) {
                Link link = links.get(i);
                int id = BASE_LINK_ID + i;
                itemsList.add(new MoreArrayAdapter.MoreItem(id, "\uf0ac", link.name, "fonts/fa-solid-900.ttf"));
            }
        }

        // The whole row set is replaced, so the position-to-row mapping used on tap changes with
        // every rebuild.
        adapter.updateData(itemsList);
    }

    /**
     * Looks the tapped row up by position and branches on its id, not its position, because
     * optional rows shift positions between rebuilds.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            MoreArrayAdapter.MoreItem item = adapter.getItem(i);
            if (item.id == ORG_INFO_ID) {
                //org info
                transitionToFragment(OrgInfoFragment.class, StatisticsManager.MoreInfoType.OrgInfo, null);

            } else if (item.id == MY_PROFILE_ID){
                //profile
                transitionToFragment(ProfileFragment.class, StatisticsManager.MoreInfoType.Profile, "profile");

            } else if (item.id == COMMUNICATION_SETTINGS_ID) {
                // The callback and showCategories are set on the returned instance right after the
                // transaction is committed.
                SettingsFragment f = transitionToFragment(SettingsFragment.class, StatisticsManager.MoreInfoType.Settings, null);
                f.callback = MoreFragment.this;
                f.showCategories = false;
            } else if (item.id == CATEGORIES_ID) {
                // Both settings rows log the same Settings info type.
                transitionToFragment(CategoryTypesFragment.class, StatisticsManager.MoreInfoType.Settings, null);
            } else if (item.id == SPONSORS_ID) {
                transitionToFragment(SponsorsFragment.class, StatisticsManager.MoreInfoType.Sponsor, null);

            } else if (item.id == LOCATIONS_ID) {
            //locations
                transitionToFragment(LocationsFragment.class, StatisticsManager.MoreInfoType.Location, null);

            } else if (item.id == MY_CAMPERS_ID) {
            //children
                transitionToFragment(ChildrenFragment.class, StatisticsManager.MoreInfoType.Children, null);

            } else if (item.id == FOLDERS_ID) {
            //folders
                transitionToFragment(FoldersFragment.class, StatisticsManager.MoreInfoType.Folder, null);

            } else if (item.id == CHECK_IN_CHECK_OUT_ID) {
            //check in/out
                transitionToFragment(CheckOutFragment.class, StatisticsManager.MoreInfoType.CheckOut, null);


            } else if (item.id >= BASE_LINK_ID)  {
                //an external link
                handleExternalLink(item);
            }
        }

    };

    /**
     * Logs the selection, creates the fragment through its no-argument constructor and adds it
     * over the menu with slide animations and a back-stack entry. Fragments are added, not
     * replaced, so the menu stays underneath. Without a tag, fragment.toString() is used as the
     * tag; the back-stack name is always toString(). Any exception during creation or the
     * transaction returns null.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T transitionToFragment(Class<T> fragClass, StatisticsManager.MoreInfoType infoType, String tag) {
        // The event is logged before creation, so a failed instantiation still records the
        // selection.
        StatisticsManager.logEvent(StatisticsManager.ActionType.MoreInfoSelected, infoType.getValue());
        T fragment = null;
        try {
            fragment = fragClass.newInstance();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    //this sets the custom animations
                    .setCustomAnimations(
                            R.anim.slide_in_left,
                            R.anim.slide_out_right,
                            R.anim.slide_in_right,
                            R.anim.slide_out_left
                    )
                    .add(R.id.more_frame_placeholder, fragment, (tag != null) ? tag : fragment.toString())
                    //add the transaction to the back navigation management
                    .addToBackStack(fragment.toString())
                    .commit();
            return fragment;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns a row id back into a links index. Example: id 10 minus 9 gives index 1, so
     * links.get(1) is opened.
     */
    private void handleExternalLink(MoreArrayAdapter.MoreItem moreItem) {
        //lookup the link by the item ID
        int linkIndex = moreItem.id - BASE_LINK_ID;

        // Ignores ids with no matching link, for example when links is null or holds fewer entries
        // than the tapped row suggests.
        if (links == null || linkIndex < 0 || linkIndex >= links.size()) {
            return;
        }

        Link link = links.get(linkIndex);

        // The link's id is attached under the "LinkId" key as extra event data.
        StatisticsManager.logEvent(StatisticsManager.ActionType.MoreInfoSelected,
                StatisticsManager.MoreInfoType.Link.getValue(),
                new String[]{"LinkId", String.valueOf(link.id)});


        openUrl(link.url);
    }

    @Override
    public void settingsSaved() {
        loadOrganizationInfo();
    }

    /**
     * Starts the organization selection screen as a new task that clears the current one, passing
     * the known organizations as JSON. If the organizations request has not answered yet, the
     * field is still null and Gson writes the JSON "null".
     */
    private View.OnClickListener onSwitchAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), WelcomeSelectActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra(getString(R.string.intent_select_organization), new Gson().toJson(MoreFragment.this.organizations));

            //clear the caches
            MembersManager.clearCache();
            OrganizationManager.clearCache();
            startActivity(i);
        }
    };

    /**
     * Resets the welcome-screen flag, logs out and starts LoggedOutActivity in a fresh task that
     * clears the current one. The view argument is never read, which lets the remove-account flow
     * call it with null.
     */
    private View.OnClickListener onLogOutClickListener = v -> {
        //reset the welcome screen show flag
        LocalCacheManager.resetShowWelcomeScreen();

        //log out
        LoginManager.logOut();
        Intent i = new Intent(getActivity(), LoggedOutActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    } ;

    /**
     * These names are files bundled in the app's assets folder, opened through launchInternalHtml.
     */
    private View.OnClickListener onFaqClickListener = v -> launchInternalHtml("FAQ.html");

    private View.OnClickListener onPrivacyPolicyClickListener = v -> launchInternalHtml("PrivacyPolicy.html");

    private View.OnClickListener onTermsOfServiceClickListener = v -> launchInternalHtml("TermsOfService.html");

    /**
     * Builds an ACTION_SEND intent typed as an email message, with a subject and body formatted
     * from string resources and the app name. It is shown through a chooser; if no activity can
     * take it, a short toast is shown instead.
     */
    private View.OnClickListener onSendFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@feedback.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.feedback_subject), AppContext.appName));

            //the app version is appended to the message body
            String version = "2.3.115 [" + Integer.toString(BuildConfig.VERSION_CODE) + "]";

            i.putExtra(Intent.EXTRA_TEXT   , String.format(getString(R.string.feedback_text), AppContext.appName + " " + version));
            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onResetHelpOverlaysClickListener = v -> {
        // Clears the shown state of the showcase library's overlays so sequences such as the one
        // in showHelpOverlay can appear again.
        MaterialShowcaseView.resetAll(getActivity());

        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.help_overlays_reset))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    } ;

    /**
     * Asks for confirmation, then deletes the current member. On an error its message is shown and
     * the user stays logged in; on success the log-out listener runs, ending in LoggedOutActivity.
     */
    private View.OnClickListener onRemoveAccountClickListener = v -> {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.remove_account_prompt)
                .setPositiveButton(R.string.yes, (dialog, which) -> MembersManager.deleteCurrentMember(new ApiServiceCallback<GenericJsonSerializableObject>() {
                    @Override
                    public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo errorInfo) {
                        if (errorInfo != null) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(errorInfo.errorMessage)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            return;
                        }
                        onLogOutClickListener.onClick(null);
                        super.result(object, errorInfo);
                    }
                }))
                .setNegativeButton(R.string.no, null)
                .show();
    } ;



    private void launchInternalHtml(String file) {
        WebFragment fragment = new WebFragment();
        fragment.urlString = "file:///android_asset/" + file;

        // Uses the same animations, container and back-stack handling as transitionToFragment,
        // with fragment.toString() as both the tag and the back-stack name.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                //this sets the custom animations
                .setCustomAnimations(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                )
                .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                //add the transaction to the back navigation management
                .addToBackStack(fragment.toString())
                .commit();
    }

    /**
     * Expands the email placeholder, then opens the URL either outside the app or in a WebFragment
     * over the menu, as OrganizationManager.isUrlOutOfApp decides. url must be non-null.
     */
    private void openUrl(String url) {
        //macro replacement of the email variable
        if (url.contains("{{email}}")) {
            // Every occurrence of "{{email}}" is replaced with the cached email, URL-encoded but
            // for its "@".
            url = url.replace("{{email}}", Uri.encode(LocalCacheManager.getEmail(), "@"));
        }

        if (OrganizationManager.isUrlOutOfApp(url)) {
            LauncherUtilities.openUrl(getActivity(), url);
        }
        else {
            WebFragment webFrag = new WebFragment();
            webFrag.urlString = url;

            // Uses getFragmentManager(), the manager this fragment belongs to, while the other
            // screens use the activity's support fragment manager.
            getFragmentManager()
                    .beginTransaction()
                    //this sets the custom animations
                    .setCustomAnimations(
                            R.anim.slide_in_left,
                            R.anim.slide_out_right,
                            R.anim.slide_in_right,
                            R.anim.slide_out_left
                    )
                    .add(R.id.more_frame_placeholder, webFrag, webFrag.toString())
                    //add the transaction to the back navigation management
                    .addToBackStack(webFrag.toString())
                    .commit();
        }

    }

    /**
     * Shows a one-step overlay pointing at the "My ... Settings" row unless overlays are disabled.
     * The showcase sequence id "MoreFragment" is what the library keys its shown state on, and
     * resetAll clears it.
     */
    private void showHelpOverlay() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled())
            return;

        //post these tooltips to give the listview chance to fillout
        Handler handler = new Handler();
        // Posting defers the lookup until after the queued layout pass, so the list has child
        // views for the new rows.
        handler.post(new Runnable() {
            @Override
            public void run() {

                final FragmentActivity act = getActivity();
                // The fragment may have been detached by the time the posted task runs.
                if (act == null) return;

                // getChildAt takes a position among the list's child views, which matches the
                // adapter index only while the list is scrolled to the top.
                View v = listView.getChildAt(adapter.indexOfItemWithId(CATEGORIES_ID)); //get "my settings" item
                // Null when no child view exists at that position, for example when the row is
                // absent or not on screen; no overlay is shown then.
                if (v == null) return;

                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(act, "MoreFragment");
                sequence.addSequenceItem(
                        HelpOverlayUtilities.createCircleHelpOverlay(act, v.findViewById(R.id.textView), getString(R.string.overlay_text_settings_settings_menu_item))
                );

                sequence.start();
            }
        });
    }



}
