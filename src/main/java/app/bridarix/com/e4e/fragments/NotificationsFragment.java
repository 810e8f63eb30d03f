/*
 * Shows a pull-to-refresh list of notification and permission-note items for the selected student,
 * optionally filtered by a tag id passed in the fragment arguments. loadNotifications fetches a
 * JSON array, parses each element into the items list, sets each attachment's label to download or
 * open, and notifies the adapter. Scrolling marks the top visible row as seen on the server,
 * through Retrofit for notifications and an Ion PUT for permission notes, and every non-empty load
 * also reports that the list was opened. A local broadcast received between onStart and onStop
 * triggers a reload. onResume copies the share and download account settings into shared
 * preferences, and onDestroyView cancels pending calls and drops the view references and list.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridarix.com.e4e.adapters.NotificationsAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.helper.ReceiverTypeAdapterFactory;
import app.bridarix.com.e4e.interfaces.NotificationItem;
import app.bridarix.com.e4e.models.account.AccountSetting;
import app.bridarix.com.e4e.models.notification.Notifications;
import app.bridarix.com.e4e.models.notification.NotificationsAttachmentsList;
import app.bridarix.com.e4e.models.permission.Permission;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;
import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.ladybird.R;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    boolean isFirstLoad = false;
    /**
     * Set after the first successful load that returned at least one item; on later errors it
     * chooses a snackbar over the hint and retry button.
     */
    private boolean hasLoadedData;
    private View rootView;
    private Button floatingButton;
    /**
     * True while a notifications request is in flight; the retry button ignores taps while it is
     * set.
     */
    private boolean loading;
    private Activity activity;
    /**
     * Latest notifications request; cancelled before a newer one starts and in onDestroyView.
     */
    private Call<JsonArray> notificationsCall;
    private Call<JsonObject> seenByCall;
    /**
     * Read from the arguments in onCreate; -1 and -2 select the request without a tag filter.
     */
    private int notificationTagId;
    private Call<JsonArray> pendingCall;
    private FragmentManager fragmentManager;
    private LayoutInflater inflater;
    private Call<AccountSetting> canShareCall;
    private Call<AccountSetting> canDownloadCall;

    private TextView hintView;
    private Button retryButton;

    /**
     * Boxed flag filled in onCreateView from the "UserParentType" preference and unboxed in
     * markPermissionSeen, so the view must exist before that method runs.
     */
    private Boolean isParent;
    private BroadcastReceiver receiver;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Adapter position of the top visible row, written by the scroll listener; stays -1 until the
     * first scroll event.
     */
    private int firstVisiblePosition = -1;

    /**
     * Cached in onActivityCreated; while it is null, updateAttachmentStatus leaves missing-file
     * labels unchanged.
     */
    private Resources resources;

    /**
     * Holds the parsed NotificationItem objects; other methods check each entry for Notifications
     * or Permission before casting it.
     */
    private List<Object> items;


    /**
     * Because the loop returns at the first non-Notifications entry, notifications listed after a
     * permission note keep their old labels. Only attachments with a non-blank type are checked,
     * each against a file in the download directory.
     */
    private void updateAttachmentStatus() {
        if (items != null && items.size() > 0) {
            for (Object item : items) {
                // stop at the first entry that is not a notification
                if (item instanceof Notifications == false) {
                    return;
                }
                Notifications notification = (Notifications) item;

                for (NotificationsAttachmentsList obj : notification.getNotificationsAttachmentsList()) {
                    if (obj.getType() != null && !StringUtils.isBlank(obj.getType())) {
                        obj.setRealName();
                        // The name is taken from the URL first and falls back to the attachment's
                        // own name when the URL yields an empty string.
                        String fileName = getAttachmentFileName(obj);
                        if(fileName.length() == 0) {
                            fileName = obj.getName();
                        }
                        // All whitespace is removed from the name, so "My File.pdf" is looked up
                        // as "MyFile.pdf" in the download directory.
                        File auxFile = new File(AppConstants.downloadDirectory + "/" + fileName.replaceAll("\\s+", ""));
                        if (!auxFile.exists()) {
                            if (resources != null)
                                obj.setAttachmentDownload(resources.getString(R.string.download));
                        } else {
                            // The file is already on disk, so the row offers to open it rather
                            // than download it.
                            obj.setAttachmentDownload(getActivity().getResources().getString(R.string.open));
                        }
                    }
                }
            }
        }
    }

    /**
     * The tag id is stored under "notification_tag_id" and read back in onCreate, so the fragment
     * must be created here for getArguments to be non-null there; pass -1 or -2 to list all
     * notifications.
     */
    public static Fragment newInstance(int notification_tag_id) {
        Bundle args = new Bundle();
        NotificationsFragment fragment = new NotificationsFragment();
        args.putInt("notification_tag_id", notification_tag_id);
        fragment.setArguments(args);
        return fragment;
    }

    public String getAttachmentFileName(NotificationsAttachmentsList file) {
        if (file.getUrl() != null) {

            int from = file.getUrl().indexOf("%2F");
            int to = file.getUrl().indexOf("?");
            if (to != -1 && from != -1 && to < file.getUrl().length()) {
                String text = file.getUrl().substring(from + 3, to).replace('*', '_');
                if (text.contains("/")) {
                    text = text.split("/")[1];
                }
                return text;
            }


        }
        // Returned for a null URL or when either marker is absent; updateAttachmentStatus then
        // uses the attachment name.
        return "";
    }

    public void loadNotifications(final boolean showProgress, final boolean scrollDown, int notification_tag_id) {
        // Cancelling the earlier request keeps a slower, older response from overwriting the list;
        // its onFailure returns early because the call reports itself cancelled.
        if (notificationsCall != null)
            notificationsCall.cancel();

        // onCreateView leaves the swipe gesture disabled, so it first becomes usable here.
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(true);
            if (showProgress) swipeRefresh.setRefreshing(true);
        }
        loading = true;

        // Refreshes the shared token from the "OAUTH" preference; sendSeenBy and the settings
        // requests in onResume also send this value.
        AppConstants.accessToken = AppUtils.getActivityPreferences(getActivity()).getString("OAUTH", null);
        // AppConstants.selectedStudent must be set before any load, because both requests send its
        // id.
        if (notification_tag_id == -1 || notification_tag_id == -2) {

            notificationsCall = App.getAuthService()
                    .getNotifications(
                            String.valueOf(AppConstants.selectedStudent.getId()),
                            true,
                            AppConstants.accessToken
                    );
        } else {
            notificationsCall = App.getAuthService()
                    .getNotificationsWithTag(
                            String.valueOf(AppConstants.selectedStudent.getId()),
                            String.valueOf(notification_tag_id),
                            true,
                            AppConstants.accessToken
                    );
        }

        notificationsCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: getNotifications");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: getNotifications");
                }

                // Cleared before the result is checked, so the retry button works again even if
                // this response carries an error.
                loading = false;

                if (response.isSuccessful()) {
                    Timber.i("getNotifications success!");
                    JsonArray data = response.body();
                    // A successful response with a null body leaves the list and hint untouched;
                    // only the spinner stops, further down.
                    if (data != null) {
                        // The list is refilled in place rather than replaced, so the adapter's
                        // notifyDataSetChanged below reports the new entries.
                        if (items != null) {
                            items.clear();
                        } else {
                            items = new ArrayList<>();
                        }
                        for (int i = 0; i < data.size(); i++) {
                            // Each array element is parsed as a NotificationItem by a Gson
                            // instance with ReceiverTypeAdapterFactory registered, and a new
                            // instance is built for every element.
                            NotificationItem notification = new GsonBuilder().registerTypeAdapterFactory(new ReceiverTypeAdapterFactory()).create()
                                    .fromJson(data.get(i), NotificationItem.class);
                            items.add(notification);
                        }

                        // Labels are set before the adapter is notified, so the rebound rows show
                        // them.
                        updateAttachmentStatus();

                        adapter.notifyDataSetChanged();

                        // An empty result shows the hint and retry button. A non-empty one hides
                        // them, sets hasLoadedData and sends one list-opened report, so every
                        // non-empty reload produces one such report.
                        if (items.size() == 0) {
                            hintView.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.VISIBLE);
                        } else {
                            hintView.setVisibility(View.GONE);
                            retryButton.setVisibility(View.GONE);
                            hasLoadedData = true;

                            reportListOpened();
                        }

                        // scrollDown is true only for reloads triggered by the broadcast receiver.
                        // The jump-to-top button appears when the user has scrolled past row 0,
                        // for example to row 5, but not at row 0 or before any scroll (-1).
                        if (scrollDown && floatingButton != null) {
                            if (firstVisiblePosition > 0)
                                floatingButton.setVisibility(View.VISIBLE);
                        }

                    }
                } else if (response.errorBody() != null) {

                    Timber.e(new StringBuilder().append("ERROR: getNotifications, error mssg: ").append((response.errorBody() != null) ? response.errorBody().toString() : "").toString());

                    // The gesture is switched off on any error and switched back on only when data
                    // had loaded earlier; otherwise the retry button is the only way to reload.
                    if (swipeRefresh != null) {
                        swipeRefresh.setEnabled(false);
                    }

                    // The error body's text is compared with the cancellation exception name, and
                    // on a match no hint or message is shown.
                    if (!response.errorBody().toString().equals("java.util.concurrent.CancellationException")) {
                        if (!hasLoadedData) {
                            hintView.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.VISIBLE);
                        } else {
                            if (getActivity() != null)
                                SnackbarUtils.showMessage("Failed to load Notifications", getActivity());

                            if (swipeRefresh != null)
                                swipeRefresh.setEnabled(true);
                        }
                    }
                }

                // The spinner stops at the end of every response, whatever its outcome.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // A call cancelled by a newer load leaves the flag and spinner to that load.
                if (call.isCanceled()) return;
                // Reached only for calls that were not cancelled, so the flag is cleared only for
                // the current request.
                loading = false;

                Timber.e(new StringBuilder().append("ERROR: getNotifications, error mssg: ").append((t != null) ? t.getMessage() : "").toString());

                // A null throwable skips all UI changes except stopping the spinner below; a
                // throwable with a null message only disables the gesture.
                if (t != null) {
                    if (swipeRefresh != null)
                        swipeRefresh.setEnabled(false);
                    if (t.getMessage() != null) {
                        if (!t.getMessage().equals("java.util.concurrent.CancellationException")) {
                            // With no data shown yet, the hint and retry button replace the empty
                            // list; with data present, the list stays and a snackbar reports the
                            // failure instead.
                            if (!hasLoadedData) {
                                hintView.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.VISIBLE);
                                if (swipeRefresh != null)
                                    swipeRefresh.setRefreshing(false);
                            } else {
                                if (getActivity() != null)
                                    SnackbarUtils.showMessage("Failed to load Notifications", getActivity());

                                if (swipeRefresh != null)
                                    swipeRefresh.setEnabled(true);
                            }
                        }
                    }
                }
                // Stops the spinner on every path, including those that already stopped it above.
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Sends the payload for the given notification id (0 for the list-opened report) and the
     * selected student's id; the outcome is only logged. Each call replaces seenByCall, so
     * onDestroyView cancels only the request stored last.
     */
    public void sendSeenBy(int notificationId, JsonObject params, String type) {

        seenByCall = App.getAuthService().getNotificationsSeenBy(
                Integer.toString(notificationId),
                Integer.toString(AppConstants.selectedStudent.getId()),
                "application/json",
                params,
                AppConstants.accessToken
        );


        seenByCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: seenByService");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: seenByService");
                }

                if (response.isSuccessful()) {
                    Timber.i("seenByService success!");
                } else {
                    Timber.e(new StringBuilder().append("ERROR: seenByService, error mssg: ").append((response.errorBody() != null) ? response.errorBody().toString() : "").toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e(new StringBuilder().append("ERROR: seenByService, error mssg: ").append((t != null) ? t.getMessage() : "").toString());
            }
        });
    }

    /**
     * The payload carries the device brand and model, the stored MAC address and openWhere "list".
     * A parent login sends the stored parent id and name, and nothing is sent when no parent id is
     * stored (-1); a student login sends the selected student's name and id, and nothing is sent
     * when no student is selected.
     */
    public void reportListOpened() {
        JsonObject params = new JsonObject();
        params.addProperty("deviceType", Build.BRAND + " " + Build.MODEL);
        params.addProperty("macAddress", AppConstants.macAddress);
        params.addProperty("openWhere", "list");

        SharedPreferences mSharedPreferences = AppUtils.getActivityPreferences(getActivity());
        // logged in as parent
        if (mSharedPreferences.getBoolean("UserParentType", false)) {
            int parent_id = mSharedPreferences.getInt("UserParentID", -1);
            final String username = mSharedPreferences.getString("UserParentName", "");

            if (parent_id != -1) {
                params.addProperty("type", "Parent");
                params.addProperty("name", username);
                params.addProperty("id", Integer.toString(parent_id));

                sendSeenBy(0, params, "Parent");
            }
        }
        // logged in as student
        else {
            if (AppConstants.selectedStudent != null) {
                params.addProperty("type", "Student");
                params.addProperty("name", AppConstants.selectedStudent.getName());
                params.addProperty("id", Integer.toString(AppConstants.selectedStudent.getId()));

                sendSeenBy(0, params, "Student");
            }
        }
    }

    /**
     * The caller must have checked that the entry at posInList is a Notifications, because it is
     * cast without a check.
     */
    public void markNotificationSeen(int posInList) {
        JsonObject params = new JsonObject();
        params.addProperty("deviceType", Build.BRAND + " " + Build.MODEL);
        params.addProperty("macAddress", AppConstants.macAddress);
        params.addProperty("openWhere", "list");

        Notifications notification = (Notifications) items.get(posInList);

        SharedPreferences mSharedPreferences = AppUtils.getActivityPreferences(getActivity());
        // logged in as parent
        if (mSharedPreferences.getBoolean("UserParentType", false)) {
            // Only a receiver record whose parent flag is still false leads to a request.
            if (notification.getNotificationsReceiver() != null && notification.getNotificationsReceiver().getSeenByParent() == false) {

                int parent_id = mSharedPreferences.getInt("UserParentID", -1);
                final String username = mSharedPreferences.getString("UserParentName", "");

                if (parent_id != -1) {
                    // The flag is set locally before sending, so later scroll events over the same
                    // row send nothing more. When no parent id is stored, the flag stays false and
                    // the row is checked again on the next scroll.
                    notification.getNotificationsReceiver().setSeenByParent(true);

                    params.addProperty("type", "Parent");
                    params.addProperty("name", username);
                    params.addProperty("id", Integer.toString(parent_id));

                    sendSeenBy(notification.getId(), params, "Parent");
                }
            }
        }
        // logged in as student
        else {
            if (notification.getNotificationsReceiver() != null && notification.getNotificationsReceiver().getSeenByStudent() == false) {

                // As in the parent branch, the local flag stops repeated requests for this row;
                // this branch relies on a selected student being set.
                notification.getNotificationsReceiver().setSeenByStudent(true);

                params.addProperty("type", "Student");
                params.addProperty("name", AppConstants.selectedStudent.getName());
                params.addProperty("id", Integer.toString(AppConstants.selectedStudent.getId()));

                sendSeenBy(notification.getId(), params, "Student");
            }
        }
    }

    /**
     * The caller must have checked that the entry at position is a Permission. The status sent is
     * always 1, and a pending "0" status is changed to "1" locally before the PUT goes out.
     */
    public void markPermissionSeen(int position) {
        int status = 1;
        Permission item = (Permission) items.get(position);

        JsonObject params = new JsonObject();
        // The id is the stored parent id for a parent login (or -1 when none is stored), otherwise
        // the selected student's id.
        if (isParent)
            params.addProperty("id", Integer.toString(AppUtils.getActivityPreferences(getActivity()).getInt("UserParentID", -1)));
        else
            params.addProperty("id", Integer.toString(AppConstants.selectedStudent.getId()));

        params.addProperty("openWhere", "list");
        params.addProperty("macAddress", AppConstants.macAddress);
        params.addProperty("deviceType", Build.BRAND + " " + Build.MODEL);
        params.addProperty("status", Integer.toString(status));

        if (isParent)
            params.addProperty("type", "Parent");
        else
            params.addProperty("type", "Student");

        // The name is the selected student's username for both parent and student logins.
        params.addProperty("name", AppConstants.selectedStudent.getUsername());

        // With note id 12 and student id 34, the URL ends in "?permissionNoteId=12&studentId=34".
        String statusUrl = AppConstants.permissionNoteAuthReceiverUrl + "?permissionNoteId=" + Integer.toString(item.getId()) + "&studentId=" + Integer.toString(AppConstants.selectedStudent.getId());

        // A parent whose own status is already "1" falls through to the next branch, which sends
        // the same parent payload when the student status is still "0".
        if (isParent && item.getPermissionNoteReceiver() != null && item.getPermissionNoteReceiver().getStatusByParent().equals("0")) {
            item.getPermissionNoteReceiver().setStatusByParent("1");
            Builders.Any.F update = Ion.with(getActivity())
                    .load("PUT", statusUrl).
                    setHeader("Authorization", AppConstants.accessToken).
                    setHeader("Content-Type", "application/json").
                    setJsonObjectBody(params);

            // The callback only converts a non-null result to a string and discards it, and
            // exceptions are ignored.
            update.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (result != null) {
                        result.toString();
                    }
                }
            });
        } else if (item.getPermissionNoteReceiver() != null && item.getPermissionNoteReceiver().getStatusByStudent().equals("0")) {
            item.getPermissionNoteReceiver().setStatusByStudent("1");
            Builders.Any.F update = Ion.with(getActivity())
                    .load("PUT", statusUrl).
                    setHeader("Authorization", AppConstants.accessToken).
                    setHeader("Content-Type", "application/json").
                    setJsonObjectBody(params);

            update.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (result != null) {
                        result.toString();
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // The swipe layout already shows its own spinner during the gesture, so showProgress is
        // false; scrollDown is false as well.
        loadNotifications(false, false, notificationTagId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resources are cached here for updateAttachmentStatus, which may run from a network
        // callback.
        resources = getActivity().getResources();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Requires arguments set by newInstance; without them getArguments returns null here.
        notificationTagId = getArguments().getInt("notification_tag_id");

        setHasOptionsMenu(true);

        // This list is replaced by a fresh one in onCreateView before any load can run.
        items = new ArrayList<>();
        fragmentManager = getFragmentManager();

        // The stored locale is applied before any view is inflated, so the layout strings use it.
        LocaleUtils.applyLocale(getActivity());

        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_notification_main, container, false);

        hintView = rootView.findViewById(R.id.hint);
        retryButton = rootView.findViewById(R.id.tryAgain);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running load are ignored; otherwise the hint and button are hidden
                // and a reload starts with the spinner shown.
                if (!loading) {
                    hintView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    loadNotifications(true, false, notificationTagId);
                }
            }
        });

        if (AppUtils.getActivityPreferences(getActivity()).getBoolean("UserParentType", false)) {
            isParent = true;
        } else {
            isParent = false;
        }

        // Initialize SwipeLayout
        swipeRefresh = rootView.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.primaryColor);
        // Stays disabled until loadNotifications enables it, so the first load cannot be started a
        // second time by a swipe.
        swipeRefresh.setEnabled(false);

        // Initialize RecyclerView
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // A new list is made for every view creation, since onDestroyView sets items to null; the
        // adapter receives this list and the loads refill it in place.
        items = new ArrayList<Object>();
        adapter = new NotificationsAdapter((ArrayList) items, getActivity());
        recyclerView.setAdapter(adapter);

        AppUtils.setupActivity(getActivity());

        floatingButton = rootView.findViewById(R.id.floating_button);
        floatingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Scrolls to the top, where the scroll listener then hides this button once row 0
                // is first.
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // A pushed notification (the FCM service's local broadcast) reloads the list.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads without the spinner and with scrollDown set, so a user scrolled down
                // sees the jump-to-top button.
                loadNotifications(false, true, notificationTagId);
            }
        };

        // The first load runs with the spinner while the view is being created.
        loadNotifications(true, false, notificationTagId);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Pending calls are cancelled before the views they update are set to null below.
        if (notificationsCall != null) {
            notificationsCall.cancel();
            notificationsCall = null;
        }

        if (seenByCall != null) {
            seenByCall.cancel();
            seenByCall = null;
        }

        rootView = null;
        // onStop has already unregistered this receiver by this point in the lifecycle, and
        // onCreateView builds a new one.
        receiver = null;
        swipeRefresh = null;
        floatingButton = null;
        // Setting the list to null keeps further calls from updating rows of a destroyed view.
        items = null;
        fragmentManager = null;
        recyclerView = null;
        adapter = null;
        layoutManager = null;

        SnackbarUtils.dismiss();

        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }

        if (canShareCall != null) {
            canShareCall.cancel();
            canShareCall = null;
        }

        if (canDownloadCall != null) {
            canDownloadCall.cancel();
            canDownloadCall = null;
        }

        AppConstants.isPermissionNotesVisible = false;

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared refresh flag in AppConstants on every resume.
        AppConstants.isRefreshing = true;
        // Each resume fetches CAN_SHARE and CAN_DOWNLOAD for the account id from the string
        // resource and stores them as booleans in the activity preferences.
        canShareCall = App.getService().getAccountSettingBySettingKey(
                getString(R.string.accountID), null, null, "CAN_SHARE",
                AppConstants.accessToken
        );
        canShareCall.enqueue(new Callback<AccountSetting>() {
            @Override
            public void onResponse(Call<AccountSetting> call, Response<AccountSetting> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Timber.d("Notifications Share Settings received!");

                    AccountSetting setting = response.body();
                    // Boolean.parseBoolean gives true only for "true" in any case, so "TRUE"
                    // stores true, while "yes" or a null value stores false.
                    boolean canShareValue = Boolean.parseBoolean(setting.getSettingValue());
                    SharedPreferences settings = AppUtils.getActivityPreferences(activity);
                    settings.edit().putBoolean("CAN_SHARE", canShareValue).apply();
                } else {
                    SharedPreferences settings = AppUtils.getActivityPreferences(activity);
                    // default value share should be available
                    settings.edit().putBoolean("CAN_SHARE", true).apply();
                    Timber.e(new StringBuilder().append("Failed to get notifications share settings, error mssg:")
                            .append((response.errorBody() != null) ? response.errorBody().toString() : "")
                            .toString()
                    );
                }
            }

            @Override
            public void onFailure(Call<AccountSetting> call, Throwable t) {
                SharedPreferences settings = AppUtils.getActivityPreferences(activity);
                // default value share should be available
                settings.edit().putBoolean("CAN_SHARE", true).apply();
                Timber.e(new StringBuilder().append("Failed to get notifications share settings, error mssg:")
                        .append((t != null) ? t.getMessage() : "")
                        .toString()
                );
            }
        });

        // Same steps as the share request, for CAN_DOWNLOAD, with true stored when the request
        // fails.
        canDownloadCall = App.getService().getAccountSettingBySettingKey(
                getString(R.string.accountID), null, null, "CAN_DOWNLOAD",
                AppConstants.accessToken
        );
        canDownloadCall.enqueue(new Callback<AccountSetting>() {
            @Override
            public void onResponse(Call<AccountSetting> call, Response<AccountSetting> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Timber.d("Notifications Download Settings received!");

                    AccountSetting setting = response.body();
                    boolean canDownloadValue = Boolean.parseBoolean(setting.getSettingValue());
                    SharedPreferences settings = AppUtils.getActivityPreferences(activity);
                    settings.edit().putBoolean("CAN_DOWNLOAD", canDownloadValue).apply();
                } else {
                    SharedPreferences settings = AppUtils.getActivityPreferences(activity);
                    // default value download should be available
                    settings.edit().putBoolean("CAN_DOWNLOAD", true).apply();
                    Timber.e(new StringBuilder().append("Failed to get notifications download settings, error mssg:").append((response.errorBody() != null) ? response.errorBody().toString() : "").toString());
                }
            }

            @Override
            public void onFailure(Call<AccountSetting> call, Throwable t) {
                SharedPreferences settings = AppUtils.getActivityPreferences(activity);
                // default value download should be available
                settings.edit().putBoolean("CAN_DOWNLOAD", true).apply();
                Timber.e(new StringBuilder().append("Failed to get notifications download settings, error mssg:").append((t != null) ? t.getMessage() : "").toString());
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with the unregister call in onStop, so broadcasts trigger
        // reloads only while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.bridarix.app.NEW_NOTIFICATION"));

        // On each scroll, records the first visible row, hides the jump-to-top button at the top,
        // and marks that row as seen. Any exception, such as a list with no first child or a list
        // cleared after the view is destroyed, is caught and only logged. The listener of an
        // earlier start is dropped first, so only one runs.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        try {
                            // The first child the layout manager holds is taken as the top row;
                            // with no child, the lookup throws and the catch block below handles
                            // it.
                            View firstChild = layoutManager.getChildAt(0);
                            firstVisiblePosition = layoutManager.getPosition(firstChild);

                            if (firstVisiblePosition == 0 && floatingButton != null) {
                                if (floatingButton.getVisibility() == View.VISIBLE) {
                                    floatingButton.setVisibility(View.GONE);
                                }
                            }

                            //if there is a notification and is not seen by him/her
                            //mark it as seen
                            Object object = items.get(firstVisiblePosition);
                            // Rows that are neither a Notifications nor a Permission are scrolled
                            // past without any request.
                            if (object instanceof Notifications) {
                                markNotificationSeen(firstVisiblePosition);
                            } else if (object instanceof Permission) {
                                markPermissionSeen(firstVisiblePosition);
                            }

                        } catch (Exception e) {
                            Timber.d("Exception", e.toString());
                        }
                    }
                }
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the same receiver instance that onStart registered, since onDestroyView
        // clears it only after this runs.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
