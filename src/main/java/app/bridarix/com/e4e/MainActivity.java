/*
 * Runs the app's main screen. It has a navigation drawer whose header lists the user's students,
 * and each drawer item opens a feature screen in the frame_container view. A collapsible tag panel
 * filters the notifications screen. onCreate builds the header, the tag panel and the drawer, then
 * calls updateNavigationDrawer, which fills the drawer from the selected student's feature list or
 * the account-wide features and ends in showTheRightFragment; that opens the screen named by a
 * pending push hint in MyFirebaseMessagingService.featureType, or the first item. Static
 * AppConstants state (selectedStudent, studentsList, customReports, drawerItemIdsByReportId) links
 * these paths, and currentFragmentId stops a tap on the open item from rebuilding it.
 */
package app.bridarix.com.e4e;

import android.Manifest;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bridarix.com.e4e.NewAboutUs.GalleryMainFragment;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.database.DatabaseHelper;
import app.bridarix.com.e4e.dialogs.EditProfileDialog;
import app.bridarix.com.e4e.fragments.AboutUsFragment;
import app.bridarix.com.e4e.fragments.BusTrackerFragment;
import app.bridarix.com.e4e.fragments.CafeteriaCardFragment;
import app.bridarix.com.e4e.fragments.ChannelBookMainFragment;
import app.bridarix.com.e4e.fragments.ChatFragment;
import app.bridarix.com.e4e.fragments.ClassViewFragment;
import app.bridarix.com.e4e.fragments.ContactUsFragment;
import app.bridarix.com.e4e.fragments.FeedbackFragment;
import app.bridarix.com.e4e.fragments.FoodMenuMainFragment;
import app.bridarix.com.e4e.fragments.MedicalCareMainFragment;
import app.bridarix.com.e4e.fragments.NotificationsFragment;
import app.bridarix.com.e4e.fragments.PermissionNoteFragment;
import app.bridarix.com.e4e.helper.AccountFeatures;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.customReport.CustomReport;
import app.bridarix.com.e4e.models.medicalCare.HealthPolicy;
import app.bridarix.com.e4e.models.notification.Tag;
import app.bridarix.com.e4e.models.user.FeaturesList;
import app.bridarix.com.e4e.service.MyFirebaseMessagingService;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.FileUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.MyCoordinatorLayout;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.PrefUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.utils.TokenManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

public class MainActivity extends AppCompatActivity {
    /**
     * Set by setupTagSelector: true when at least one tag exists. showTagSelector,
     * showNotificationsFragment and the app bar offset listener do nothing tag-related while it is
     * false. Being static, the value outlives this activity instance.
     */
    public static boolean tagsAvailable = false;
    /**
     * Id of the tag that currently filters notifications; -1 stands for the "all tags" entry. It
     * is static, so a new instance starts with the previous filter unless onDestroy has already
     * reset it to -1.
     */
    private static int selectedTagId = -1;
    /**
     * Fallback label only; onCreate replaces it with the localized all_tags string before
     * setupTagSelector adds the first tag view with it.
     */
    private static String allTagsLabel = "All Tags";
    Toolbar toolbar;
    /**
     * Identifier of the active student profile in the account header. Tapping the profile with
     * this identifier opens UserProfileActivity instead of switching student; it is updated
     * whenever another student is picked.
     */
    long userProfileId;
    EditProfileDialog logoutDialog;
    /**
     * Identifier of the drawer item whose screen is showing; 0 means none yet. Every click branch
     * compares against it, so tapping the item already open does nothing. Setting it back to 0
     * lets the next click on item 1 load the notifications screen again.
     */
    int currentFragmentId;
    private Context context;
    private Activity activity;
    private String selectedTagName;
    private AccountHeader accountHeader = null;
    private Drawer drawer = null;
    private BroadcastReceiver receiver;
    /**
     * Kept so onDestroy can cancel an unanswered report request started by the "Report"
     * notification path.
     */
    private Call<List<CustomReport>> reportsCall;
    @BindView(R.id.frame_container)
    CoordinatorLayout frame_container;
    /**
     * Kept so onDestroy can cancel the health policy request started in onCreate.
     */
    private Call<HealthPolicy> healthPolicyCall;
    @BindView(R.id.select_tag_button)
    RelativeLayout selectTagButton;
    @BindView(R.id.subtitle_tag)
    TextView  tagSubtitle;
    @BindView(R.id.tags_container_layout)
    FlowLayout tagsContainer;
    @BindView(R.id.tags_linear_layout_container)
    LinearLayout tagsLayoutContainer;
    @BindView(R.id.date_picker_arrow)
    ImageView arrow;
    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.AppBarLayout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.main_coordinator)
    MyCoordinatorLayout mainCorCoordinatorLayout;
    /**
     * Profile identifier that makes the header listener take its add-profile branch instead of the
     * switch-student branch.
     */
    int addItemId = 2;
    private LayoutInflater inflater;
    /**
     * Whether the tag panel counts as open. showTagsContainer and hideTagsContainer write it, and
     * the app bar offset listener also writes it as the bar collapses or expands, so it follows
     * the bar even when the user drags it.
     */
    private boolean tagsVisible = false;

    /**
     * Adds drawer entries for the server's custom reports and rebuilds
     * AppConstants.drawerItemIdsByReportId, the map from report id to drawer item id that
     * showTheRightFragment uses to select a report named in a notification. A null list leaves
     * both the drawer and the old map untouched. An empty list replaces the map with an empty one
     * and adds no items.
     */
    private void addCustomReportItems(List<CustomReport> customReports){
        if (customReports != null) {
            // A fresh map on each call drops entries left from a previous student's or previous
            // fetch's report list.
            AppConstants.drawerItemIdsByReportId = new HashMap<Long, Integer>();

            // Handle the case where there are more than one custom
            // report
            if (customReports.size() > 1) {
                ExpandableDrawerItem reportGroupItem = new ExpandableDrawerItem();
                List<IDrawerItem> reportItems = new ArrayList<>();

                // Item ids are 1110 plus the list index, so reports A, B, C get 1110, 1111, 1112.
                // The drawer click handler maps an id back to a report with the same formula over
                // AppConstants.customReports, so the list passed here must be that list in the
                // same order.
                for (int i = 0; i < customReports.size(); i++) {
                    // drawer item ID of this report
                    int drawerReportItemID = 1110 + i;
                    CustomReport customReport = customReports.get(i);

                    // Add the report item to the
                    // drawer
                    SecondaryDrawerItem newReportItem = new SecondaryDrawerItem();
                    newReportItem.withName(customReport.getName())
                            .withLevel(2) // reports are secondary items
                            .withIcon(R.drawable.test_ic_dailyreport)
                            .withIconTintingEnabled(true)
                            .withIdentifier(drawerReportItemID).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED));
                    reportItems.add(newReportItem);

                    // Map the report ID sent by the server to the ID of
                    // its drawer item, so the item can be selected later
                    AppConstants.drawerItemIdsByReportId.put(customReport.getId(), drawerReportItemID);
                }
                // The group entry itself is not selectable; only its sub-items open a report
                // screen.
                reportGroupItem.withSubItems(reportItems)
                        .withName("Reports")
                        .withIcon(R.drawable.test_ic_dailyreport)
                        .withIconTintingEnabled(true);
                drawer.addItem(reportGroupItem.withSelectable(false));
            }
            // Handle the case where there is only one custom report
            else if (customReports.size() == 1) {
                // A lone report gets 1110, the id of index 0, so the click handler's 1110 + i loop
                // still finds it.
                int selectedCustomReportID = 1110;
                PrimaryDrawerItem newReportItem = new PrimaryDrawerItem();
                newReportItem.withName(customReports.get(0).getName())
                        .withIcon(R.drawable.test_ic_dailyreport)
                        .withIconTintingEnabled(true)
                        .withIdentifier(selectedCustomReportID).withSelectable(true).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED));
                drawer.addItem(newReportItem);

                AppConstants.drawerItemIdsByReportId.put(customReports.get(0).getId(),
                        selectedCustomReportID);
            }
        }
    }

    /**
     * Adds tag to the tagContainer
     *
     * @param tagId   is the tag Id
     * @param tagName is the tag name
     */
    private void addTagView(int tagId, String tagName) {
        // Inflated without a parent; addView at the end attaches it. The tag id goes into the
        // view's tag so the click handler can read it back. Id -1, the "all tags" entry, starts
        // highlighted.
        RelativeLayout tag = (RelativeLayout) inflater.inflate(R.layout.tag_layout, null);
        tag.setTag(tagId);

        TextView tagNameView = tag.findViewById(R.id.tagName);
        tagNameView.setText(tagName);


        final LinearLayout container = tag.findViewById(R.id.container);
        if (tagId == -1) container.setBackground(getResources().getDrawable(R.drawable.tag_background_shape_selected));

        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a different tag changes anything. Each tag view goes back to the plain
                // background, this one gets the selected background, and the notifications screen
                // is rebuilt with the new filter. Tapping either a new or the current tag then
                // updates the subtitle and closes the panel.
                if ((Integer) view.getTag() != selectedTagId) {
                    selectedTagId = (Integer) view.getTag();
                    // Each inflated tag root has a click listener and so counts as touchable. The
                    // loop therefore reaches every tag view and resets its inner container.
                    for (View touchable : tagsContainer.getTouchables()) {
                        LinearLayout childContainer = touchable.findViewById(R.id.container);
                        childContainer.setBackground(getResources().getDrawable(R.drawable.tag_background_shape));
                    }
                    container.setBackground(getResources().getDrawable(R.drawable.tag_background_shape_selected));
                    showNotificationsFragment(selectedTagId);
                }

                // setTagSubtitle shows allTagsLabel instead of this name whenever selectedTagId is
                // -1.
                setTagSubtitle(tagName);
                hideTagsContainer();
            }
        });

        tagsContainer.addView(tag);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only when Play services reports SUCCESS. On a user-resolvable error it
        // shows the library's dialog with request code 9000. Otherwise it logs and finishes this
        // activity. onCreate skips FCM token registration whenever this returns false.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance()
                        .getErrorDialog(this, resultCode, 9000)
                        .show();
            } else {
                Timber.i("GCMDemo",
                        "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Collapses the app bar with animation and marks the panel closed at once. The flow layout
     * itself is hidden 300 ms later, so it stays in place while the bar animates shut.
     */
    private void hideTagsContainer() {
        mAppBarLayout.setExpanded(false, true);
        tagsVisible = false;
        // The delayed call runs hideTagsContainerView, which removes the layout transition before
        // hiding, so the tags vanish without a second animation.
        tagsContainer.postDelayed(this::hideTagsContainerView, 300);
    }

    /**
     * Builds the daily report object locally rather than from the server list. Both the drawer's
     * item 2 and the notification paths open ChannelBookMainFragment with it. Its id, period, name
     * and description are fixed values set here.
     */
    private CustomReport createDailyReport() {
        CustomReport dailyReport = new CustomReport();
        dailyReport.setPeriod(-111L);
        dailyReport.setName("Daily Report");
        dailyReport.setDescription("the old normal report");
        dailyReport.setId(-1000L);
        return dailyReport;
    }

    /**
     * Every non-notification screen calls this. An open panel is collapsed first so the bar is not
     * left expanded with the button hidden.
     */
    private void hideTagSelector() {
        if (tagsVisible) {
            hideTagsContainer();
        }

        selectTagButton.setVisibility(View.GONE);
    }

    /**
     * With no tags the button stays hidden even on the notifications screen.
     */
    private void showTagSelector() {
        if (tagsAvailable) {
            selectTagButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the transition first means the GONE change is applied without animation.
     */
    private void hideTagsContainerView() {
        tagsLayoutContainer.setLayoutTransition(null);
        tagsContainer.setVisibility(View.GONE);
    }

    /**
     * Registers the token with the server only when isFcmTokenStale says it changed or was never
     * sent, and only when a student is selected. The token is saved before it is sent.
     */
    private void handleFcmToken(InstanceIdResult instanceIdResult) {
        String token = instanceIdResult.getToken();
        boolean register = isFcmTokenStale(token);
        if (register && AppConstants.selectedStudent != null) {
            AppUtils.saveRegistrationId(this, token);
            AppUtils.sendFcmToken(this, token);
        }
    }

    private void showTagsContainer() {
        // A new LayoutTransition is set before the change to VISIBLE so the tags animate in;
        // hideTagsContainerView removes it again.
        tagsLayoutContainer.setLayoutTransition(new LayoutTransition());
        tagsContainer.setVisibility(View.VISIBLE);
        tagsVisible = true;
    }

    /**
     * Expands the bar first and shows the tags 300 ms later, so the panel fills the expanded space
     * instead of jumping in during the animation.
     */
    private void expandTagsPanel() {
        mAppBarLayout.setExpanded(true, true);

        // wait until the app bar has expanded before showing the tags
        new Handler().postDelayed(this::showTagsContainer, 300);
    }

    /**
     * Recreates the local database and resets the page index
     **/
    private void resetLocalData() {
        // Used only by logout, after preferences have been cleared. It runs the helper's create,
        // upgrade and populate in that order and sets the shared page index back to 1 for the next
        // session.
        DatabaseHelper dbHelper = new DatabaseHelper(this);

        dbHelper.create();
        dbHelper.upgrade();
        dbHelper.populate();

        AppConstants.pageIndex = 1;
    }

    /**
     * Used when a chat push notification is opened; the drawer click handler builds its own
     * ChatFragment. The tag selector is hidden because only the notifications screen uses tags.
     */
    private void showChatFragment() {
        hideTagSelector();

        Fragment fragment = new ChatFragment();
        String title = getString(R.string.chatting);
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.frame_container, fragment);
        fragmentManager.commit();
        if (title != null) getSupportActionBar().setTitle(title);
    }


    /**
     * Opens the custom report whose server id is reportId, searching AppConstants.customReports in
     * order and stopping at the first match. It expects the id to be in that list; the Report
     * notification path refreshes the list just before calling it. The toolbar title is the
     * report's name.
     */
    private void setCustomReportFragment(long reportId) {
        hideTagSelector();
        CustomReport selectedReport = null;
        Timber.d("setCustomReportFragment, sCustomReportList size = " + AppConstants.customReports.size());

        for (CustomReport customReport : AppConstants.customReports) {
            if (reportId == customReport.getId()) {
                selectedReport = customReport;
                break;
            }

        }
        Timber.d("setCustomReportFragment, report's name = " + selectedReport.getName());
        Fragment fragment = ChannelBookMainFragment.newInstance(selectedReport);

        String title = selectedReport.getName();
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.frame_container, fragment);
        fragmentManager.commit();
        if (title != null) getSupportActionBar().setTitle(title);
    }

    /**
     * Opens the locally built daily report. Here the title is always the channelbook string,
     * whereas the drawer click handler picks between channelbook and daily_report.
     */
    private void showDailyReportFragment() {
        hideTagSelector();
        CustomReport selectedReport = createDailyReport();

        Fragment fragment = ChannelBookMainFragment.newInstance(selectedReport);

        String title = getString(R.string.channelbook);
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.frame_container, fragment);
        fragmentManager.commit();
        if (title != null) getSupportActionBar().setTitle(title);
    }

    private void showMedicalCareFragment() {
        hideTagSelector();
        MedicalCareMainFragment fragment = new MedicalCareMainFragment();
        String title = getString(R.string.medical_care);
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.frame_container, fragment);
        fragmentManager.commit();
        if (title != null) getSupportActionBar().setTitle(title);
    }

    /**
     * Shows notifications filtered by selectedTagId (-1 for all). The fragment is added under the
     * tag "NotificationFragment", which onBackPressed looks up. The selector is shown first, so
     * setToolbarTitle sends the title to the custom toolbar_title view while tags exist.
     */
    private void showNotificationsFragment(int selectedTagId) {
        if (tagsAvailable) {
            showTagSelector();
            setTagSubtitle(allTagsLabel);
        }
        setToolbarTitle(getString(R.string.notification));

        Fragment fragment = NotificationsFragment.newInstance(selectedTagId);

        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.frame_container, fragment, "NotificationFragment");
        fragmentManager.commit();
    }

    /**
     * Used by the permissionNote notification path; the drawer click handler builds its own
     * PermissionNoteFragment.
     */
    private void showPermissionNotes() {
        hideTagSelector();
        Fragment fragment = new PermissionNoteFragment();
        String title = getString(R.string.permissions);

        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.frame_container, fragment);
        fragmentManager.commit();

        if (title != null) getSupportActionBar().setTitle(title);
    }

    /**
     * Reads the selector button's visibility, so callers must show or hide the selector before
     * calling it.
     */
    private void setToolbarTitle(String title) {
        // With the tag selector showing, the title goes to the custom toolbar_title view and the
        // action bar shows none; otherwise it goes to the action bar.
        if (selectTagButton.getVisibility() == View.VISIBLE) {
            TextView toolbarTitle = findViewById(R.id.toolbar_title);
            if (toolbarTitle != null) toolbarTitle.setText(title);
            if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void addCustomReports() {
        // Adds entries for the reports already held in AppConstants.customReports; nothing is
        // fetched here.
        addCustomReportItems(AppConstants.customReports);
    }

    /**
     * Runs once in onCreate. With tags present it adds the "all tags" view (id -1) and then one
     * view per tag in AppConstants.tags order; two tags give three views. The button then toggles
     * the panel. With no tags it clears tagsAvailable and hides the button.
     */
    private void setupTagSelector() {
        List<Tag> tags = AppConstants.tags;

        if (tags.size() >= 1) {
            addTagView(-1, allTagsLabel);
            for (Tag tag : tags) {
                addTagView(tag.getId(), tag.getName());
            }

            selectTagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tagsVisible) hideTagsContainer();
                    else expandTagsPanel();
                }
            });

            tagsAvailable = true;
        } else {
            tagsAvailable = false;
            hideTagSelector();
        }
    }

    /**
     * Returns true when the token was never marked sent or when the stored id differs from the new
     * one. The id defaults to "N/A" when nothing is stored. Logout writes false and "N/A", so the
     * next launch always resends. Example: flag true, stored "abc", new "abc" gives false; new
     * "xyz" gives true.
     */
    private boolean isFcmTokenStale(String registrationId) {
        SharedPreferences prefs = AppUtils.getAppPreferences(this);
        boolean fcmTokenSent
                = prefs.getBoolean("is_fcm_token_sent", false);
        String previousRegistrationId
                = prefs.getString("registration_id", "N/A");
        return !fcmTokenSent
                || !previousRegistrationId.equals(registrationId);
    }

    /**
     * Opens the screen named by MyFirebaseMessagingService.featureType, set by the messaging
     * service or by the OPEN extra. Each case selects the drawer item without firing its click
     * listener, clears its badge, records currentFragmentId, opens the screen, zeroes the matching
     * counter and saves it. Without a pending type it selects position 1 with the listener firing,
     * so the normal click path opens that item.
     */
    private void showTheRightFragment() {
        Timber.d("showTheRightFragment: getFeatureType = " + MyFirebaseMessagingService.featureType);
        // The access token is reloaded from the "OAUTH" preference each time, so requests made
        // after routing use the stored value.
        AppConstants.accessToken = AppUtils.getAppPreferences(this).getString("OAUTH", null);

        if ((drawer != null) && (MyFirebaseMessagingService.featureType != null)) {

            switch (MyFirebaseMessagingService.featureType) {
                case "Notification":
                    // Selecting with false does not fire the click listener, so the screen is
                    // opened directly below instead of through onItemClick.
                    drawer.setSelection(1, false);
                    drawer.updateBadge(1, new StringHolder(""));

                    currentFragmentId = 1;
                    // -1 opens notifications for all tags, whatever filter was chosen before.
                    showNotificationsFragment(-1);
                    AppConstants.selectedStudent.setNumberOfMissedNotification(0);
                    AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                    //set the missed number of notifications to zero in students
                    for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                        if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                            AppConstants.studentsList.get(i).setNumberOfMissedNotification(0);
                            break;
                        }
                    }

                    AppUtils.saveStudentsList(AppConstants.studentsList);
                    break;
                // Both daily report types open the same daily report screen and clear its "new"
                // text rather than a counter.
                case "DailyReport":
                case "DailyReportComment":
                    drawer.setSelection(2, false);
                    drawer.updateBadge(2, new StringHolder(""));

                    currentFragmentId = 2;
                    AppConstants.selectedStudent.setNewDailyReport("");
                    AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                    //set new daily report to empty in students
                    for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                        if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                            AppConstants.studentsList.get(i).setNewDailyReport("");
                            break;
                        }
                    }

                    AppUtils.saveStudentsList(AppConstants.studentsList);

                    showDailyReportFragment();
                    break;

                // "chat" and "msg" both mean a chat message and open the chat screen with its
                // missed count zeroed.
                case "chat":
                case "msg":
                    drawer.setSelection(4, false);
                    drawer.updateBadge(4, new StringHolder(""));

                    currentFragmentId = 4;

                    showChatFragment();

                    AppConstants.selectedStudent.setNumberOfMissedMessages(0);
                    AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                    //set the missed number of messages to zero in students
                    for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                        if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                            AppConstants.studentsList.get(i).setNumberOfMissedMessages(0);
                            break;
                        }
                    }

                    AppUtils.saveStudentsList(AppConstants.studentsList);
                    break;
                case "permissionNote":
                    drawer.setSelection(6, false);
                    drawer.updateBadge(6, new StringHolder(""));

                    currentFragmentId = 6;
                    showPermissionNotes();

                    AppConstants.selectedStudent.setNumberOfMissedPermissionNote(0);
                    AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                    //set the missed number of Permission notifications to zero in students
                    for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                        if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                            AppConstants.studentsList.get(i).setNumberOfMissedPermissionNote(0);
                            break;
                        }
                    }

                    AppUtils.saveStudentsList(AppConstants.studentsList);
                    break;
                // Unlike the other cases, the screen is opened only after the counters are saved.
                case "MedicalCare":
                    currentFragmentId = 8;

                    drawer.setSelection(8, false);
                    drawer.updateBadge(8, new StringHolder(""));

                    AppConstants.selectedStudent.setNumberOfMissedMedicalCareNotification(0);
                    AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                    //set the missed number of medical care notifications to zero in students
                    for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                        if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                            AppConstants.studentsList.get(i).setNumberOfMissedMedicalCareNotification(0);
                            break;
                        }
                    }

                    AppUtils.saveStudentsList(AppConstants.studentsList);
                    showMedicalCareFragment();
                    break;
                case "Report":
                case "ReportComment":
                // The report list is fetched fresh so that the drawer, and drawerItemIdsByReportId with
                // it, include the report named in the notification.
                Integer acountId = Integer.parseInt(getResources().getString(R.string.accountID));
                reportsCall =  App.getAuthService()
                        .getReports(acountId);

                reportsCall.enqueue(new Callback<List<CustomReport>>() {
                    @Override
                    public void onFailure(Call<List<CustomReport>> call, Throwable t) {
                        Timber.d(t);
                    }

                    @Override
                    public void onResponse(Call<List<CustomReport>> call, Response<List<CustomReport>> response) {
                        // On success the report list is replaced and the drawer rebuilt. The
                        // rebuild ends in showTheRightFragment, which by now finds featureType
                        // null and selects position 1 with its listener. The report item is
                        // selected only after that, so the report screen replaces the default one.
                        if (response.isSuccessful()) {
                            AppConstants.customReports = response.body();
                            Timber.d(response.body().toString());

                            updateNavigationDrawer();

                            // Select the drawer item mapped to the report
                            // of the notification
                                  Integer selectedReportItemId =
                        AppConstants.drawerItemIdsByReportId.get(MyFirebaseMessagingService.reportId);

                                if (selectedReportItemId != null) {
                                    drawer.setSelection(selectedReportItemId, false);
                                    drawer.updateBadge(selectedReportItemId, new StringHolder(""));

                                    currentFragmentId = selectedReportItemId;

                                    setCustomReportFragment(MyFirebaseMessagingService.reportId);
                               }

                                AppConstants.selectedStudent.setNewCustomReport("");
                                AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                            //set new custom report to empty in students
                            for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                                if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                                    AppConstants.studentsList.get(i).setNewCustomReport("");
                                    break;
                                }
                            }
                            AppUtils.saveStudentsList(AppConstants.studentsList);
                        } else {
                            // A failed response leaves AppConstants.customReports and the drawer
                            // as they were.
                            Timber.d(response.errorBody().toString());
                        }
                    }
                });
            }
            // Cleared as soon as the switch ends. For reports the response arrives later, so the
            // pending hint is already consumed when the drawer is rebuilt.
            MyFirebaseMessagingService.messageHandled = false;
            MyFirebaseMessagingService.featureType = null;
        } else {
            drawer.setSelectionAtPosition(1, true);
        }
    }


    /**
     * Bare intent for opening this screen; it carries no extras, so no OPEN hint.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Rebuilds the whole drawer for AppConstants.selectedStudent. Entries come from the student's
     * class feature list when it is non-empty, otherwise from the AccountFeatures singleton,
     * followed by the fixed items. Badges are then refreshed and showTheRightFragment picks the
     * screen. It does nothing until onCreate has built the drawer.
     */
    private void updateNavigationDrawer() {
        if (drawer == null) {
            return;
        }

        drawer.removeAllItems();

        List<FeaturesList> featuresList = AppConstants.selectedStudent
                .getClasses()
                .getFeaturesList();

        // Items appear in the order the features come in the list. Ids 20 and 24 only set flags,
        // and the daily report item is added after the loop because its title needs both. Features
        // [20, 24] give a channelbook item with id 2; [20] alone gives a daily_report item; [24]
        // alone gives none.
        if (featuresList != null && featuresList.size() != 0) {
            // The comments flag is reset on every rebuild and set again only if feature 24 is
            // present. The checkup and ride-change flags below are set here but not cleared.
            AppConstants.isDailyReportCommentsActivated = false;
            boolean isDailyReportActivated = false;

            Log.d("Main Activity Drawer", "updateNavigationDrawer: Enter feature list");
            for (int i = 0; i < featuresList.size(); i++) {
                FeaturesList features = featuresList.get(i);

                if (features.getId() == 20) {
                    isDailyReportActivated = true;
                } else if (features.getId() == 1) {// Parent notification
                    drawer.addItem(((PrimaryDrawerItem)
                            new PrimaryDrawerItem().withName(context.getString(R.string.notification))
                                    .withIcon(R.drawable.test_ic_notification)
                                    .withIconTintingEnabled(true)
                                    .withIdentifier(1L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
                }   else if (features.getId() == 24) {
                    AppConstants.isDailyReportCommentsActivated = true;
                }
                else if (features.getId() == 21) {// Food menu
                    drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.food_menu))
                            .withIcon(R.drawable.test_ic_food)
                            .withIconTintingEnabled(true)
                            .withIdentifier(3L).withSelectable(true));
                }
                else if (features.getId() == 22) {// permissionNote
                    drawer.addItem(((PrimaryDrawerItem)
                            new PrimaryDrawerItem().withName(context.getString(R.string.permissions))
                                    .withIcon(R.drawable.test_ic_flag)
                                    .withIconTintingEnabled(true)
                                    .withIdentifier(6L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));

                }
                else if(features.getId() == 19) { //Chatting
                    drawer.addItem(((PrimaryDrawerItem)
                            new PrimaryDrawerItem().withName(context.getString(R.string.chatting))
                                    .withIcon(R.drawable.test_ic_chatting)
                                    .withIconTintingEnabled(true)
                                    .withIdentifier(4L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
                }
                else if (features.getId() == 13){// Camera / Class view
                    drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.class_view))
                            .withIcon(R.drawable.test_ic_classviewtow)
                            .withIconTintingEnabled(true)
                            .withIdentifier(5L).withSelectable(true));
                }
                else if (features.getId() == 35){// medical care
                    drawer.addItem(((PrimaryDrawerItem)
                            new PrimaryDrawerItem().withName(context.getString(R.string.medical_care))
                                    .withIcon(R.drawable.test_ic_medical_care)
                                    .withIconTintingEnabled(true)
                                    .withIdentifier(8L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
                }
                else if (features.getId() == 52) {
                    AppConstants.isRequestCheckupActivated = true;
                }
                else if (features.getId() == 47) {// bus tracker
                    drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.bustracker))
                            .withIcon(R.drawable.ic_map)
                            .withIconTintingEnabled(true)
                            .withIdentifier(9L).withSelectable(true));
                }
                else if (features.getId() == 51) {
                    AppConstants.isRideChangesActivated = true;
                }
                else if (features.getId() == 32) {// Reports
                    // Report entries come from the report list already held in AppConstants; the
                    // list is not fetched again here.
                    addCustomReports();
                }
                else if(features.getId() == 58) {// cafeteria
                    drawer.addItem(((PrimaryDrawerItem)
                            new PrimaryDrawerItem().withName(context.getString(R.string.cafeteria_credit))
                                    .withIcon(R.drawable.ic_cafeteria_icon)
                                    .withIconTintingEnabled(true)
                                    .withIdentifier(10L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
                }
            }

            if (AppConstants.isDailyReportCommentsActivated && isDailyReportActivated) {
                drawer.addItem(((PrimaryDrawerItem)
                        new PrimaryDrawerItem().withName(context.getString(R.string.channelbook))
                                .withIcon(R.drawable.test_ic_dailyreport)
                                .withIconTintingEnabled(true)
                                .withIdentifier(2L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
            }
            else if (isDailyReportActivated) {
                drawer.addItem(((PrimaryDrawerItem)
                        new PrimaryDrawerItem().withName(context.getString(R.string.daily_report))
                                .withIcon(R.drawable.test_ic_dailyreport)
                                .withIconTintingEnabled(true)
                                .withIdentifier(2L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
            }
        } else {// no feature list, use the account features
            // Account-wide switches fix the drawer order here rather than the server's list order.
            // The comments flag is written only when daily reports are on and comments are active.
            Log.d("Main Activity Drawer", "updateNavigationDrawer: No feature list");
            if (AccountFeatures.getInstance().getNotificationActivated()) {
                drawer.addItem(((PrimaryDrawerItem)
                        new PrimaryDrawerItem().withName(context.getString(R.string.notification))
                                .withIcon(R.drawable.test_ic_notification)
                                .withIconTintingEnabled(true)
                                .withIdentifier(1L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
            }
            if (AccountFeatures.getInstance().getDailyReportActivated()) {
                if (AccountFeatures.getInstance().getDailyReportCommentsActivated()) {
                    AppConstants.isDailyReportCommentsActivated = true;
                    drawer.addItem(((PrimaryDrawerItem)
                            new PrimaryDrawerItem().withName(context.getString(R.string.channelbook))
                                    .withIcon(R.drawable.test_ic_dailyreport)
                                    .withIconTintingEnabled(true)
                                    .withIdentifier(2L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
                } else {
                    drawer.addItem(((PrimaryDrawerItem)
                            new PrimaryDrawerItem().withName(context.getString(R.string.daily_report))
                                    .withIcon(R.drawable.test_ic_dailyreport)
                                    .withIconTintingEnabled(true)
                                    .withIdentifier(2L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
                }
            }
            if (AccountFeatures.getInstance().getFoodMenuActivated()) {
                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.food_menu))
                        .withIcon(R.drawable.test_ic_food)
                        .withIconTintingEnabled(true)
                        .withIdentifier(3L).withSelectable(true));
            }
            if (AccountFeatures.getInstance().getChatActivated()) {
                drawer.addItem(((PrimaryDrawerItem)
                        new PrimaryDrawerItem().withName(context.getString(R.string.chatting))
                                .withIcon(R.drawable.test_ic_chatting)
                                .withIconTintingEnabled(true)
                                .withIdentifier(4L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
            }
            if (AccountFeatures.getInstance().getCameraActivated()) {
                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.class_view))
                        .withIcon(R.drawable.test_ic_classviewtow)
                        .withIconTintingEnabled(true)
                        .withIdentifier(5L).withSelectable(true));
            }
            if (AccountFeatures.getInstance().getPermissionNoteActivated()) {
                drawer.addItem(((PrimaryDrawerItem)
                        new PrimaryDrawerItem().withName(context.getString(R.string.permissions))
                                .withIcon(R.drawable.test_ic_flag)
                                .withIconTintingEnabled(true)
                                .withIdentifier(6L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
            }
            // Newsletter comes from an integer resource, not a feature switch. Its item is not
            // selectable, so a tap starts NewsletterActivity and the highlight stays where it was.
            if(getResources().getInteger(R.integer.newsletter) == 1){
                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.newsletter))
                        .withIcon(R.drawable.test_ic_whatisthis)
                        .withIconTintingEnabled(true)
                        .withIdentifier(7L).withSelectable(false));
            }
            if (AccountFeatures.getInstance().getMedicalCareActivated()) {
                drawer.addItem(((PrimaryDrawerItem)
                        new PrimaryDrawerItem().withName(context.getString(R.string.medical_care))
                                .withIcon(R.drawable.test_ic_medical_care)
                                .withIconTintingEnabled(true)
                                .withIdentifier(8L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
            }
            if (AccountFeatures.getInstance().getBusTrackerActivated()) {
                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.bustracker))
                        .withIcon(R.drawable.ic_map)
                        .withIconTintingEnabled(true)
                        .withIdentifier(9L).withSelectable(true));
            }
            if (AccountFeatures.getInstance().getCafeteriaActivated()) {
                drawer.addItem(((PrimaryDrawerItem)
                        new PrimaryDrawerItem().withName(context.getString(R.string.cafeteria_credit))
                                .withIcon(R.drawable.ic_cafeteria_icon)
                                .withIconTintingEnabled(true)
                                .withIdentifier(10L).withSelectable(true)).withBadgeStyle(new BadgeStyle().withTextColor(Color.RED)));
            }
            if (AccountFeatures.getInstance().getReportActivated())
                addCustomReports();
        }

        // Added for every student whatever the features: divider, about us (20), contact us (21),
        // settings (23), feedback (24) and logout (25). The click handler keys on these
        // identifiers.
        drawer.addItem(new DividerDrawerItem());
        drawer.addItem(new SecondaryDrawerItem().withName(context.getString(R.string.about_us))
                .withIcon(R.drawable.test_ic_aboutus)
                .withIconTintingEnabled(true)
                .withIdentifier(20L).withSelectable(true));
        drawer.addItem(new SecondaryDrawerItem().withName(context.getString(R.string.contact_us))
                .withIcon(R.drawable.test_ic_contactus)
                .withIconTintingEnabled(true)
                .withIdentifier(21L).withSelectable(true));
        drawer.addItem(new SecondaryDrawerItem().withName(context.getString(R.string.settings))
                .withIcon(R.drawable.test_ic_settingstow)
                .withIconTintingEnabled(true)
                .withIdentifier(23L).withSelectable(true));
        drawer.addItem(new SecondaryDrawerItem().withName(context.getString(R.string.etFeedback))
                .withIcon(R.drawable.test_ic_mail)
                .withIconTintingEnabled(true)
                .withIdentifier(24L));
        drawer.addItem(new SecondaryDrawerItem().withName(context.getString(R.string.logout))
                .withIcon(R.drawable.ic_action_logout)
                .withIconTintingEnabled(true)
                .withIdentifier(25L));

        // A positive count shows as its number (3 becomes "3"); zero or less gives an empty
        // string, which leaves the badge blank. The same pattern repeats for messages (4),
        // permission notes (6) and medical care (8).
        if (AppConstants.selectedStudent.getNumberOfMissedNotification() > 0) {
            drawer.updateBadge(1, new StringHolder(Integer.toString(AppConstants.selectedStudent.getNumberOfMissedNotification())));
        } else {
            drawer.updateBadge(1, new StringHolder(""));
        }

        if (AppConstants.selectedStudent.getNumberOfMissedMessages() > 0) {
            drawer.updateBadge(4, new StringHolder(Integer.toString(AppConstants.selectedStudent.getNumberOfMissedMessages())));
        } else {
            drawer.updateBadge(4, new StringHolder(""));
        }

        if (AppConstants.selectedStudent.getNumberOfMissedPermissionNote() > 0) {
            drawer.updateBadge(6, new StringHolder(Integer.toString(AppConstants.selectedStudent.getNumberOfMissedPermissionNote())));
        } else {
            drawer.updateBadge(6, new StringHolder(""));
        }

        if (AppConstants.selectedStudent.getNumberOfMissedMedicalCareNotification() > 0) {
            drawer.updateBadge(8, new StringHolder(Integer.toString(AppConstants.selectedStudent.getNumberOfMissedMedicalCareNotification())));
        } else {
            drawer.updateBadge(8, new StringHolder(""));
        }

        // The daily report badge shows the student's new daily report text
        drawer.updateBadge(2, new StringHolder(AppConstants.selectedStudent.getNewDailyReport()));

        // Because every rebuild ends here, switching students or refreshing reports also decides
        // which screen is shown.
        showTheRightFragment();
    }

    /**
     * Downloads the health policy file into AppConstants.downloadDirectory and keeps the original
     * extension. The name is the last path segment, and it must split on dots into exactly two
     * parts. For ".../docs/policy.pdf" the file is saved as the health_policy string plus ".pdf".
     * "policy.v2.pdf" or "policy" only logs an error, and a null url does nothing.
     */
    public void downloadHealthPolicy(String url) {
        if(url != null) {
            String[] urlComponent = url.split("/");
            String healthPolicyFileName = urlComponent[urlComponent.length - 1];
            String[] healthPolicyFileNameComponent = healthPolicyFileName.split("\\.");
            String healtPolicyFileExtension;

            if(healthPolicyFileNameComponent.length == 2) {
                healtPolicyFileExtension = healthPolicyFileNameComponent[1];

                File folder = new File(AppConstants.downloadDirectory);

                // A new folder is media-scanned so it shows up to apps that browse shared storage.
                if (!folder.exists()) {
                    folder.mkdirs();
                    MediaScannerConnection.scanFile(MainActivity.this,
                            new String[]{folder.toString()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Timber.i("ExternalStorage", "Scanned " + path + ":");
                                    Timber.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                }

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // Ion writes the file in the background. Only when a file comes back is its name
                // stored under "health_policy_file_name" in the default preferences; a failure
                // only logs.
                Ion.with(context).load(url).write(new File(
                        AppConstants.downloadDirectory + "/" + getResources().getString(R.string.health_policy) + "." + healtPolicyFileExtension
                    )
                ).setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        if(result != null) {
                            PrefUtils.getDefaultPreferences(getApplicationContext()).edit().putString("health_policy_file_name", getResources().getString(R.string.health_policy) + "." + healtPolicyFileExtension).apply();
                            Timber.d("Health policy downloaded!");
                        }
                        else {
                            Timber.e("Health policy NOT downloaded!");
                        }
                    }
                });
            }
            else {
                Timber.e("Health policy file extension error!");
            }
        }
    }

    /**
     * Whatever text is passed, the subtitle shows allTagsLabel while selectedTagId is -1. A null
     * bound view is skipped.
     */
    public void setTagSubtitle(String text) {
        if(tagSubtitle != null) {
            tagSubtitle.setText(text);

            if(selectedTagId == -1) {
                tagSubtitle.setText(allTagsLabel);
            }
        }
    }

    /**
     * An open drawer is closed first. Otherwise the default back behaviour runs only from a
     * visible notifications screen, or when the notifcations integer resource is 0. From any other
     * screen, back returns to unfiltered notifications with item 1 highlighted, so leaving takes
     * two presses.
     */
    @Override
    public void onBackPressed() {
        getFragmentManager().getBackStackEntryCount();
        if (drawer != null && drawer.isDrawerOpen())
            drawer.closeDrawer();
        else {

            // Cleared on any back press that gets past the open-drawer check, whichever screen is
            // showing.
            AppConstants.isBusTrackerVisible = false;

            Fragment notificationFragment = getSupportFragmentManager().findFragmentByTag("NotificationFragment");
            if ((notificationFragment != null && notificationFragment.isVisible()) || getResources().getInteger(R.integer.notifcations) == 0)
                super.onBackPressed();
            else {
                if (drawer != null) {
                    drawer.setSelection(1, false);
                    drawer.updateBadge(1, new StringHolder(""));

                    currentFragmentId = 1;
                }
                showNotificationsFragment(-1);

            }
        }
    }

    /**
     * Order matters: views are bound before the tag panel and app bar listener use them, the
     * toolbar becomes the action bar before the drawer is built, and the drawer exists before
     * updateNavigationDrawer, which returns early while it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The update check is skipped when the launching intent says it already ran.
        if (!getIntent().getBooleanExtra("checked_for_updates", false))
            new AppUpdater(this)
                    .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                    .setDisplay(Display.DIALOG)
                    .setTitleOnUpdateAvailable(getString(R.string.update_available))
                    .setContentOnUpdateAvailable(getString(R.string.update_available_description_dialog))
                    .setButtonUpdate(getString(R.string.update_btn_update))
                    .setButtonDismiss(getString(R.string.update_btn_dismiss))
                    .setButtonDoNotShowAgain(null)
                    .setCancelable(false)
                    .start();

        PrefUtils.init();

        // ButterKnife fills the @BindView fields here; nothing may touch them before this call.
        ButterKnife.bind(this);
        PrefUtils.prepare(this);
        PrefUtils.configure(this);

        // Nammu must be initialised before askForPermission in the health policy callback. Results
        // reach it through onRequestPermissionsResult.
        Nammu.init(this);

        // The token manager starts only for a logged-in session.
        if (AppConstants.isLoggedIn) {
            TokenManager.start(this);
        }

        // Localized before setupTagSelector, which labels the first tag view with it.
        allTagsLabel = getString(R.string.all_tags);

        // Tells the drawer library to load URI icons, such as students' remote profile images,
        // through Picasso. cancel stops a pending load when the image view is reused.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void cancel(ImageView imageView) {
                Picasso.get().cancelRequest(imageView);
            }

            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Picasso.get().load(uri).placeholder(placeholder).into(imageView);
            }
        });

        // Health policy download
        if (AccountFeatures.getInstance().getMedicalCareActivated()) {
            File previousHealthPolicy = new File(
                    AppConstants.downloadDirectory + "/" + getResources().getString( R.string.health_policy )
            );

            // The request is sent with whatever AppConstants.accessToken holds at this point in
            // onCreate.
            healthPolicyCall = App.getService()
                    .getAccountHealthPolicy(getString(R.string.accountID), AppConstants.accessToken);

            healthPolicyCall.enqueue(new Callback<HealthPolicy>() {
                @Override
                public void onResponse(Call<HealthPolicy> call, Response<HealthPolicy> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        Timber.d("Health policy received!");

                        PrefUtils.getDefaultPreferences(getApplicationContext()).edit().putBoolean("has_health_policy", true).apply();
                        Gson gson = new Gson();
                        String json = gson.toJson(response.body());
                        PrefUtils.getDefaultPreferences(getApplicationContext()).edit().putString("health_policy", json).apply();

                        // Delete previous health policy file
                        if (previousHealthPolicy.exists()) {
                            boolean isDeleted = previousHealthPolicy.delete();
                            Timber.d("Old health policy file deletion status: ", isDeleted);
                        }

                        // Below API 23 storage permission is granted at install, so the download
                        // starts at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                downloadHealthPolicy(response.body().getHealthPolicyURL());
                            } else {
                                Nammu.askForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    new PermissionCallback() {
                                                        @Override
                                                        public void permissionGranted() {
                                                            downloadHealthPolicy(response.body().getHealthPolicyURL());
                                                        }

                                                        @Override
                                                        public void permissionRefused() {

                                                        }
                                                    });
                            }
                        } else {
                            downloadHealthPolicy(response.body().getHealthPolicyURL());
                        }

                    }
                    else {
                        PrefUtils.getDefaultPreferences(getApplicationContext()).edit().putBoolean("has_health_policy", false).apply();
                        Timber.e("Failed to get health policy, error mssg:" + (response.errorBody() != null ? response.errorBody().toString() : ""));
                    }
                }

                @Override
                public void onFailure(Call<HealthPolicy> call, Throwable t) {
                    PrefUtils.getDefaultPreferences(getApplicationContext()).edit().putBoolean("has_health_policy", false).apply();
                    Timber.e("Failed to get health policy, error mssg:" + (t != null ? t.getMessage() : ""));
                }
            });
        }

        // The fields are assigned here, after the health policy request has started. Its callbacks
        // and the drawer listeners read them later. If the network is available, context is
        // switched to the application context further down.
        context = this;
        activity = this;

        // Inflater used for tags layout
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The bar is fully collapsed when verticalOffset equals -(collapsing height - toolbar
        // height); with 300 px and 56 px that is -244. Collapsed resets the arrow and blocks
        // scrolling of the coordinator. Any other offset marks the panel open, turns the arrow 180
        // degrees and allows scrolling. toolbar is assigned further down in onCreate.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if(tagsAvailable) {
                    if (verticalOffset == -mCollapsingToolbarLayout.getHeight() + toolbar.getHeight()) {
                        tagsVisible = false;
                        ViewCompat.animate(arrow).rotation(0).start();
                        mainCorCoordinatorLayout.setAllowForScroll(false);
                    } else {
                        if (!tagsVisible) {
                            tagsVisible = true;
                            mainCorCoordinatorLayout.setAllowForScroll(true);
                            ViewCompat.animate(arrow).rotation(180).start();
                        }
                    }
                }
            }
        });

        // The collapsing layout draws no title of its own; titles go through setToolbarTitle.
        mCollapsingToolbarLayout.setTitleEnabled(false);

        setupTagSelector();

        // Handles local broadcasts sent to the action registered in onResume. The TYPE extra picks
        // the badge to refresh; equals is called on it, so it must be present. Counts are read
        // from AppConstants.selectedStudent as it stands when the broadcast arrives, and a
        // snackbar reports the new item.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("TYPE").equals("notification")) {
                    drawer.updateBadge(1, new StringHolder(Integer.toString(AppConstants.selectedStudent.getNumberOfMissedNotification())));
                    SnackbarUtils.show("New Notification !", activity);
                } else if (intent.getStringExtra("TYPE").equals("msg"))
                {
                    drawer.updateBadge(4, new StringHolder(Integer.toString(AppConstants.selectedStudent.getNumberOfMissedMessages())));
                    SnackbarUtils.show("New chat message !", activity);
                } else if (intent.getStringExtra("TYPE").equals("permission"))
                {
                    drawer.updateBadge(6, new StringHolder(Integer.toString(AppConstants.selectedStudent.getNumberOfMissedPermissionNote())));
                    SnackbarUtils.show("New Permission note !", activity);
                }
                else if (intent.getStringExtra("TYPE").equals("dailyreport"))
                {
                    drawer.updateBadge(2, new StringHolder(AppConstants.selectedStudent.getNewDailyReport()));
                    SnackbarUtils.show("New daily report !", activity);
                }
                else if (intent.getStringExtra("TYPE").equals("MedicalCare"))
                {
                    drawer.updateBadge(8, new StringHolder(Integer.toString(AppConstants.selectedStudent.getNumberOfMissedMedicalCareNotification())));
                    SnackbarUtils.show("New medical care notification !", activity);
                }
            }
        };  

        // The toolbar must be the support action bar before the drawer is built with it and before
        // any screen sets a title.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Folder on external storage, named after the app, where each student's picture is looked
        // up as "<student id>.png"; it is created if absent.
        String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                getResources().getString(R.string.app_name);

        File directory = new File(mPath);

        if (!directory.exists())
            directory.mkdirs();

        //Create the AccountHeader
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        // Two separate checks. A profile with identifier addItemId makes a new
                        // profile; then either the active profile opens the user profile screen,
                        // or any other profile becomes the selected student.
                        if (profile instanceof IDrawerItem &&(((IDrawerItem) profile).getIdentifier() == addItemId)  ) {
                            // The new profile gets identifier profile count + 101 and is inserted
                            // two places before the end; with 4 profiles that is identifier 105 at
                            // index 2.
                            int newProfileId = accountHeader.getProfiles().size() + 100 + 1;
                            IProfile<ProfileDrawerItem> newItem = new ProfileDrawerItem()
                                    .withNameShown(true).withName("Batman" + newProfileId).withEmail("batman" + newProfileId + "@mail.example").withIcon(R.drawable.profile5).withIdentifier(newProfileId);
                            if (accountHeader.getProfiles() != null)
                                accountHeader.addProfile(newItem, accountHeader.getProfiles().size() - 2);
                            else
                                accountHeader.addProfiles(newItem);
                        }
                        if (profile instanceof IDrawerItem && ((IDrawerItem) profile).getIdentifier() == userProfileId) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Intent intent = new Intent(MainActivity.this, UserProfileActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this, UserProfileActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            // Picking another student stores the choice, rebuilds the drawer for
                            // that student's features and opens item 1 again, for that student.
                            AppUtils.selectStudent(profile.getIdentifier(), context);
                            userProfileId = profile.getIdentifier();
                            FileUtils.refresh(activity);
                            // Zeroing currentFragmentId first lets the rebuild's default selection
                            // of position 1 pass the click handler's guard and load the new
                            // student's screen. Setting it to 1 afterwards matches the highlighted
                            // item.
                            currentFragmentId = 0;
                            updateNavigationDrawer();
                            drawer.setSelection(1, false);
                            currentFragmentId = 1;
                        }
                        // Returning false leaves the event unconsumed, so the header still applies
                        // its own default handling.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

        // Add the students to the nav drawer
        for (int i = 0; i < AppConstants.studentsList.size(); i++) {

            // load the student profile from the folder and display it if it exists, if not display the default profile image
            File mediaImage = new File(directory, Integer.toString(AppConstants.studentsList.get(i).getId()) + ".png");

            // Each student's icon comes from the first available source: the local "<id>.png"
            // file, then the profile image address (loaded by the DrawerImageLoader above), then
            // the built-in avatar. A grade and class suffix such as " (3 - A) " is added only when
            // both names exist, and the username is shown only when not empty.
            if (mediaImage.exists()) {
                System.gc();

                String gradeName = null, className = null;

                if (AppConstants.studentsList.get(i).getClasses() != null && AppConstants.studentsList.get(i).getClasses().getGrade() != null && AppConstants.studentsList.get(i).getClasses().getGrade().getName() != null) {
                    gradeName = AppConstants.studentsList.get(i).getClasses().getGrade().getName();
                }

                if (AppConstants.studentsList.get(i).getClasses() != null && AppConstants.studentsList.get(i).getClasses().getName() != null) {
                    className = AppConstants.studentsList.get(i).getClasses().getName();
                }

                String classGradeName = (gradeName != null && className != null) ? " (" + gradeName + " - " + className + ") " : "";

                IProfile<ProfileDrawerItem> newProfile = new ProfileDrawerItem()
                        .withName(AppConstants.studentsList.get(i).getName() + classGradeName)
                        .withNameShown(true)
                        .withIcon(BitmapFactory.decodeFile(mediaImage.getAbsolutePath()))
                        .withIdentifier(AppConstants.studentsList.get(i).getId());

                if (!StringUtils.isEmpty(AppConstants.studentsList.get(i).getUsername()))
                    newProfile.withEmail(AppConstants.studentsList.get(i).getUsername());

                // Inserting at index i keeps the header's profile order the same as studentsList.
                accountHeader.addProfile(newProfile, i);

            } else if (!StringUtils.isEmpty(AppConstants.studentsList.get(i).getProfileImg())) {

                String gradeName = null, className = null;

                if (AppConstants.studentsList.get(i).getClasses() != null && AppConstants.studentsList.get(i).getClasses().getGrade() != null && AppConstants.studentsList.get(i).getClasses().getGrade().getName() != null) {
                    gradeName = AppConstants.studentsList.get(i).getClasses().getGrade().getName();
                }

                if (AppConstants.studentsList.get(i).getClasses() != null && AppConstants.studentsList.get(i).getClasses().getName() != null) {
                    className = AppConstants.studentsList.get(i).getClasses().getName();
                }

                String classGradeName = (gradeName != null && className != null) ? " (" + gradeName + " - " + className + ") " : "";

                IProfile<ProfileDrawerItem> newProfile = new ProfileDrawerItem()
                        .withName(AppConstants.studentsList.get(i).getName() + classGradeName)
                        .withNameShown(true)
                        .withIcon(AppConstants.studentsList.get(i).getProfileImg())
                        .withIdentifier(AppConstants.studentsList.get(i).getId());

                if (!StringUtils.isEmpty(AppConstants.studentsList.get(i).getUsername()))
                    newProfile.withEmail(AppConstants.studentsList.get(i).getUsername());

                accountHeader.addProfile(newProfile, i);
            } else {

                String gradeName = null, className = null;

                if (AppConstants.studentsList.get(i).getClasses() != null && AppConstants.studentsList.get(i).getClasses().getGrade() != null && AppConstants.studentsList.get(i).getClasses().getGrade().getName() != null) {
                    gradeName = AppConstants.studentsList.get(i).getClasses().getGrade().getName();
                }

                if (AppConstants.studentsList.get(i).getClasses() != null && AppConstants.studentsList.get(i).getClasses().getName() != null) {
                    className = AppConstants.studentsList.get(i).getClasses().getName();
                }

                String classGradeName = (gradeName != null && className != null) ? " (" + gradeName + " - " + className + ") " : "";

                IProfile<ProfileDrawerItem> newProfile = new ProfileDrawerItem()
                        .withName(AppConstants.studentsList.get(i).getName() + classGradeName)
                        .withNameShown(true)
                        .withIcon(R.drawable.avatar)
                        .withIdentifier(AppConstants.studentsList.get(i).getId());

                if (!StringUtils.isEmpty(AppConstants.studentsList.get(i).getUsername()))
                    newProfile.withEmail(AppConstants.studentsList.get(i).getUsername());

                accountHeader.addProfile(newProfile, i);
            }
        }

        // Marks the selected student active and records its id, so a later tap on that profile
        // opens the user profile screen.
        accountHeader.setActiveProfile(AppConstants.selectedStudent.getId());

        userProfileId = AppConstants.selectedStudent.getId();

        // Stable ids let items be found by identifier, which setSelection and updateBadge rely on.
        // The listener does not fire for the initial selection, and drawer and header state are
        // restored from savedInstanceState.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHasStableIds(true)
                .withAccountHeader(accountHeader)
                .withStickyHeader(R.layout.stickyheader)
                .withFireOnInitialOnClick(false)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Each identifier branch runs only when its screen is not already open, so
                        // a second tap on the current item does nothing. Branches that clear a
                        // badge also zero and save the student's counter, just as
                        // showTheRightFragment does. Newsletter, settings and logout leave
                        // fragment null and so skip the transaction below.
                        Fragment fragment = null;
                        String title = null; // toolbar title

                        if (drawerItem != null) {

                            if (drawerItem.getIdentifier() == 1 && currentFragmentId != 1) {

                                currentFragmentId = 1;
                                fragment = NotificationsFragment.newInstance(selectedTagId);
                                title = context.getString(R.string.notification);

                                drawer.updateBadge(1, new StringHolder(""));
                                AppConstants.selectedStudent.setNumberOfMissedNotification(0);
                                AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                                //set the missed number of notifications to zero in students
                                for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                                    if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                                        AppConstants.studentsList.get(i).setNumberOfMissedNotification(0);
                                        break;
                                    }
                                }

                                AppUtils.saveStudentsList(AppConstants.studentsList);
                            } else if (drawerItem.getIdentifier() == 2 && currentFragmentId != 2) {
                                currentFragmentId = 2;

                                fragment = ChannelBookMainFragment.newInstance(createDailyReport());
                                // The title follows the account-wide comments flag, not the
                                // per-student feature list that decided the item's label.
                                title = AccountFeatures.getInstance().getDailyReportCommentsActivated() ? context.getString(R.string.channelbook) : context.getString(R.string.daily_report);

                                drawer.updateBadge(2, new StringHolder(""));
                                AppConstants.selectedStudent.setNewDailyReport("");
                                AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                                //set new daily report to empty
                                for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                                    if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                                        AppConstants.studentsList.get(i).setNewDailyReport("");
                                        break;
                                    }
                                }

                                AppUtils.saveStudentsList(AppConstants.studentsList);
                            } else if (drawerItem.getIdentifier() == 3 && currentFragmentId != 3) {
                                currentFragmentId = 3;

                                fragment = new FoodMenuMainFragment();
                                title = context.getString(R.string.food_menu);
                            } else if (drawerItem.getIdentifier() == 4 && currentFragmentId != 4) {
                                currentFragmentId = 4;

                                fragment = new ChatFragment();
                                title = context.getString(R.string.chatting);

                                drawer.updateBadge(4, new StringHolder(""));
                                AppConstants.selectedStudent.setNumberOfMissedMessages(0);
                                AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                                //set the missed number of messages to zero in students
                                for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                                    if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                                        AppConstants.studentsList.get(i).setNumberOfMissedMessages(0);
                                        break;
                                    }
                                }

                                AppUtils.saveStudentsList(AppConstants.studentsList);

                            } else if (drawerItem.getIdentifier() == 5 && currentFragmentId != 5) {
                                currentFragmentId = 5;

                                fragment = new ClassViewFragment();
                                title = context.getString(R.string.class_view);
                            } else if (drawerItem.getIdentifier() == 6 && currentFragmentId != 6) {
                                currentFragmentId = 6;

                                fragment = new PermissionNoteFragment();
                                title = context.getString(R.string.permissions);

                                drawer.updateBadge(6, new StringHolder(""));

                                AppConstants.selectedStudent.setNumberOfMissedPermissionNote(0);
                                AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                                //set the missed number of Permission notifications to zero in students
                                for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                                    if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                                        AppConstants.studentsList.get(i).setNumberOfMissedPermissionNote(0);
                                        break;
                                    }
                                }

                                AppUtils.saveStudentsList(AppConstants.studentsList);

                            }
                            else if(drawerItem.getIdentifier() == 8 && currentFragmentId !=8){
                                currentFragmentId = 8;
                                fragment = new MedicalCareMainFragment();
                                title = context.getString(R.string.medical_care);

                                drawer.updateBadge(8, new StringHolder(""));

                                AppConstants.selectedStudent.setNumberOfMissedMedicalCareNotification(0);
                                AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                                //set the missed number of medical care notifications to zero in students
                                for (int i = 0; i < AppConstants.studentsList.size(); i++) {
                                    if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                                        AppConstants.studentsList.get(i).setNumberOfMissedMedicalCareNotification(0);
                                        break;
                                    }
                                }
                                AppUtils.saveStudentsList(AppConstants.studentsList);
                            }
                            else if(drawerItem.getIdentifier() == 9 && currentFragmentId !=9){
                                currentFragmentId = 9;
                                fragment = new BusTrackerFragment();
                                title = context.getString(R.string.bustracker);

                                // Bus tracker has no counter to zero; the badge is blanked and the
                                // student saved unchanged.
                                drawer.updateBadge(9, new StringHolder(""));
                                AppUtils.saveCurrentStudent(AppConstants.selectedStudent);
                            }
                            else if(drawerItem.getIdentifier() == 7) {
                                activity.startActivity(new Intent(activity, NewsletterActivity.class));
                            }
                            else if(drawerItem.getIdentifier() == 20 && currentFragmentId !=20){
                                currentFragmentId = 20;
                                fragment = new AboutUsFragment();
                                title = context.getString(R.string.about_us);
                            }
                            else if(drawerItem.getIdentifier() == 21 && currentFragmentId !=21){
                                currentFragmentId = 21;
                                fragment = new ContactUsFragment();
                                title = context.getString(R.string.contact_us);
                            }
                            else if(drawerItem.getIdentifier() == 22 && currentFragmentId !=22){
                                currentFragmentId = 22;
                                fragment = new GalleryMainFragment();
                                title = context.getString(R.string.gallery);
                            }
                            else if(drawerItem.getIdentifier() == 23 && currentFragmentId != 23) {
                                currentFragmentId = 23;

                                // Settings opens as its own activity and this one finishes. The
                                // drawer is built again when the main screen is next created.
                                Intent intent = new Intent(activity, SettingsActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                            else if(drawerItem.getIdentifier() == 24 && currentFragmentId !=24){
                                currentFragmentId = 24;
                                fragment = new FeedbackFragment();
                                title = context.getString(R.string.etFeedback);
                            }
                            else if(drawerItem.getIdentifier() == 25) {
                                // Runs only when the logout dialog is confirmed. The language and
                                // last student id are read before the preferences are cleared,
                                // then written back with the FCM flags reset, so isFcmTokenStale
                                // reports a stale token at the next login. The instance id is
                                // deleted, local data rebuilt and the splash screen started in a
                                // fresh task.
                                View.OnClickListener onClickListener = new View.OnClickListener() {
                                    @SuppressLint("ApplySharedPref")
                                    @Override
                                    public void onClick(View v) {

                                        Intent intent = new Intent(activity, SplashActivity.class);

                                        AppConstants.preferences = AppUtils.getAppPreferences(activity);
                                        final int selectedSudentID =  AppConstants.selectedStudent.getId();
                                        final String PREF_LANG = "lang";
                                        String selectedLang = AppConstants.preferences.getString(PREF_LANG, App.language);
                                        // commit applies the clear synchronously, before the
                                        // editor below writes back the kept values.
                                        AppConstants.preferences.edit().clear().commit();

                                        SharedPreferences.Editor ed = AppConstants.preferences.edit();
                                        ed.putInt("LAST_SELECTED_STUDENT_ID", selectedSudentID);
                                        ed.putString(PREF_LANG, selectedLang);
                                        ed.putBoolean("is_fcm_token_sent", false);
                                        ed.putString("registration_id", "N/A");
                                        ed.apply();

                                        // The token deletion blocks, so it runs off the main thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    FirebaseInstanceId.getInstance().deleteInstanceId();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();

                                        // Start the splash screen
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                        resetLocalData();

                                        startActivity(intent);
                                        activity.finish();
                                    }
                                };
                                logoutDialog = new EditProfileDialog(MainActivity.this, activity.getResources().getString(R.string.logout),
                                        activity.getResources().getString(R.string.are_you_sure_you_want_to) + " " +
                                                activity.getResources().getString(R.string.logout).toLowerCase() + "?"
                                        , onClickListener);
                                logoutDialog.show();
                                // Puts the highlight back on the screen still shown, since the
                                // logout item got selected by the tap.
                                drawer.setSelection(currentFragmentId);
                            }

                            else if(drawerItem.getIdentifier() == 10 && currentFragmentId != 10) {
                                currentFragmentId = 10;
                                fragment = new CafeteriaCardFragment();
                                title = context.getString(R.string.cafeteria_credit);
                            }

                            // Checked after the chain on every click. Item id 1110 + i maps to
                            // index i, so 1111 opens the second report. Opening one blanks its
                            // badge and clears the student's new-daily-report text in both copies.
                            if (AppConstants.customReports.size() > 0) {
                                for (int i = 0; i < AppConstants.customReports.size(); i++) {
                                    int itemId = 1110 + i;
                                    if (drawerItem.getIdentifier() == itemId && currentFragmentId!= itemId) {
                                        currentFragmentId = itemId;
                                        fragment = ChannelBookMainFragment.newInstance(AppConstants.customReports.get(i));
                                        title = AppConstants.customReports.get(i).getName();

                                        drawer.updateBadge(currentFragmentId, new StringHolder(""));

                                        AppConstants.selectedStudent.setNewDailyReport("");

                                        AppUtils.saveCurrentStudent(AppConstants.selectedStudent);
                                        //set new daily report to empty
                                        for (int j = 0; j < AppConstants.studentsList.size(); j++) {
                                            if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(j).getId())) {
                                                AppConstants.studentsList.get(j).setNewDailyReport("");
                                                break;
                                            }
                                        }
                                        AppUtils.saveStudentsList(AppConstants.studentsList);
                                    }
                                }
                            }
                            // Only the notifications screen is added under the
                            // "NotificationFragment" tag that onBackPressed looks for.
                            // commitAllowingStateLoss lets a click arriving after state was saved
                            // go ahead without throwing. The selector's visibility is set before
                            // setToolbarTitle, which reads it.
                            if (fragment != null) {
                                frame_container.setVisibility(View.VISIBLE);
                                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                                if (drawerItem.getIdentifier() == 1 && currentFragmentId == 1) {
                                    fragmentManager.replace(R.id.frame_container, fragment, "NotificationFragment");
                                } else {
                                    fragmentManager.replace(R.id.frame_container, fragment);
                                }
                                fragmentManager.commitAllowingStateLoss();

                                if(drawerItem.getIdentifier() == 1)
                                    showTagSelector();
                                else
                                    hideTagSelector();

                                if(tagsAvailable && selectedTagId == -1)
                                    setTagSubtitle(allTagsLabel);

                                setToolbarTitle(title);
                            }
                        }
                        // Returning false leaves the click unconsumed, so the drawer handles it as
                        // usual.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();

        // On a fresh start item 1 is highlighted without firing its listener, and
        // currentFragmentId stays 0. The rebuild below can therefore still open item 1 through the
        // click handler.
        if (savedInstanceState == null) {
            drawer.setSelection(1, false);
            currentFragmentId = 0;
        }

        // Runs after the drawer is built, because updateNavigationDrawer returns early while
        // drawer is null. A tapped push notification names its screen in OPEN.
        if (getIntent().getStringExtra("OPEN") != null) MyFirebaseMessagingService.featureType = getIntent().getStringExtra("OPEN");
        updateNavigationDrawer();

        // The token is fetched only with a network connection and working Play services. The
        // asynchronous result goes to handleFcmToken.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            context = getApplicationContext();

            if (checkPlayServices()) {
                // Send the FCM token to the server if it changed
                FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> handleFcmToken(instanceIdResult));
            }
        }
    }

    /**
     * Clears the static hint and tag filter so the next instance starts from defaults. It also
     * cancels the health policy and report requests still in flight.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppConstants.isMainScreenVisible = false;
        selectedTagId = -1;

        if (context != null) context = null;
        if (selectedTagName != null) selectedTagName = null;
        if (activity != null) activity = null;

        if (accountHeader != null) accountHeader = null;
        if (drawer != null) drawer = null;

        if (receiver != null) receiver = null;
        if (logoutDialog != null) logoutDialog = null;

        // An unanswered health policy or reports request is cancelled so its callback does not
        // touch this destroyed activity.
        if (healthPolicyCall != null) {
            healthPolicyCall.cancel();
            healthPolicyCall = null;
        }
        if (reportsCall != null) {
            reportsCall.cancel();
            reportsCall = null;
        }

        MyFirebaseMessagingService.messageHandled = false;
        MyFirebaseMessagingService.featureType = null;
    }

    /**
     * Only the superclass runs. getIntent is not updated, so OPEN extras on an intent delivered
     * here are not read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Paired with onResume: badge broadcasts are received only while this screen is in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppConstants.isMainScreenVisible = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Forwards results so Nammu can call the PermissionCallback given to askForPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Registers the badge receiver, then applies the locale and layout direction stored under
     * "lang", with App.language as the default. Codes other than ar, en, de and fr leave the
     * locale unchanged. A push handled while the screen was paused is routed now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // isMainScreenVisible is true only between onResume and onPause.
        AppConstants.isMainScreenVisible = true;

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.bridarix.app.MainActivty"));

        // Check for user language preference
        if (AppUtils.getAppPreferences(this).getString("lang", App.language).equals("ar")) {

            LocaleUtils.setArabicLocale(this);
            LocaleUtils.setRtlLayout(this);

        } else if (AppUtils.getAppPreferences(this).getString("lang", App.language).equals("en")) {

            LocaleUtils.setEnglishLocale(this);
            LocaleUtils.setLtrLayout(this);

        } else if (AppUtils.getAppPreferences(this).getString("lang", App.language).equals("de")) {

            LocaleUtils.setGermanLocale(this);
            LocaleUtils.setLtrLayout(this);

        } else if (AppUtils.getAppPreferences(this).getString("lang", App.language).equals("fr")) {

            LocaleUtils.setFrenchLocale(this);
            LocaleUtils.setLtrLayout(this);
        }

        if (MyFirebaseMessagingService.messageHandled) {
            showTheRightFragment();
        }

    }

    /**
     * Drawer selection and header profiles are written to the bundle so withSavedInstance can
     * restore them when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = drawer.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        outState = accountHeader.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends the user back to the splash screen once 518400000 ms (six days) have passed since
     * "OAUTHStartDate". A missing value reads as 0, so the elapsed time is always over the limit
     * and the redirect always happens. Example: a start stored seven days ago gives 604800000,
     * which is at least the limit.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (System.currentTimeMillis() - AppUtils.getAppPreferences(this).getLong("OAUTHStartDate", 0) >= 518400000L) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
