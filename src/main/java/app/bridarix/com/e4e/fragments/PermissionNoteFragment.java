/*
 * Fetches the selected student's permission notes as a JSON array through the Retrofit auth
 * service, parses each element into a Permission with Gson and refills one list that
 * PermissionAdapter shows. Three paths reload it: the first load in onCreateView, a swipe or the
 * try-again button, and the broadcast receiver. Scrolling reports the top row to markNoteRead,
 * which flips that note's parent or student status from "0" to "1" locally and sends one PUT
 * through Ion. onCreateView must run first, since it sets isParent and the views that loading and
 * marking use.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridarix.com.e4e.adapters.PermissionAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.permission.Permission;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Lists permission notes for the selected student and marks each note read as it scrolls to the
 * top. While the fragment is started, a "com.bridarix.app.PERMISSION_NOTE" local broadcast
 * reloads the list.
 */
public class PermissionNoteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private Button floatingButton;
    View rootView;
    private Activity activity;
    private Context context;
    /**
     * True from the start of loadPermissionNotes until its callback answers; onTryAgainClick
     * ignores taps while it is set.
     */
    private boolean loading;
    private Call<JsonArray> permissionCall;

    // Model
    private List<Permission> permissionNotes = new ArrayList<Permission>();
    private BroadcastReceiver receiver;
    /**
     * Adapter position of the top visible row, or -1 before the first scroll event; 0 hides the
     * floating button and keeps broadcast reloads from showing it.
     */
    private int scrollPosition = -1;
    private TextView hintView;
    private ButtonRectangle tryAgainButton;
    /**
     * Set in onCreateView from the UserParentType preference; markNoteRead unboxes it, so it must
     * not run before that.
     */
    private Boolean isParent;

    /**
     * Scrolling to row 0 fires onScrolled, which then hides the floating button.
     */
    private void scrollToTop(View v) {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Posted from loadPermissionNotes so the spinner is set later from the view's queue; returns
     * quietly if swipeRefresh is not built yet.
     */
    private void showRefreshing() {
        if (swipeRefresh == null) {
            return;
        }
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Runs as a first-time load, so the spinner shows again.
     */
    private void onTryAgainClick(View v) {
        if (!loading) {
            hintView.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.GONE);
            loadPermissionNotes(AppConstants.selectedStudent.getId(), true, false);
        }
    }

    /**
     * Needs rootView inflated. The adapter holds the same permissionNotes list, so
     * loadPermissionNotes only clears and refills it and calls notifyDataSetChanged.
     * Pull-to-refresh stays disabled until a load starts.
     */
    public void initViews() {
        swipeRefresh = rootView.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.primaryColor);
        swipeRefresh.setEnabled(false);

        hintView = rootView.findViewById(R.id.hint);
        tryAgainButton = rootView.findViewById(R.id.tryAgain);
        tryAgainButton.setOnClickListener(v -> onTryAgainClick(v));

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PermissionAdapter(permissionNotes, context, activity);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A list emptied by a reload has no row to read.
                if (layoutManager.getChildCount() == 0) return;
                // getChildAt(0) is the topmost attached row, so its adapter position is the note
                // at the top; this fires on every scroll event, and markNoteRead's status check
                // keeps repeat events from sending again.
                int position = layoutManager.getPosition(layoutManager.getChildAt(0));

                // remember scrolling position
                scrollPosition = position;

                if (scrollPosition == 0 && floatingButton != null && floatingButton.getVisibility() == View.VISIBLE) {
                    floatingButton.setVisibility(View.GONE);
                }

                // Mark note at position 'scrollPosition' as read
                markNoteRead(scrollPosition);

            }
        });
    }

    /**
     * The body carries the reader's id and type: for a parent, the UserParentID preference, -1 if
     * absent; otherwise the selected student's id. The URL names the note at the given index,
     * which must exist in permissionNotes.
     */
    public void markNoteRead(int scrollPosition) {

        JsonObject params = new JsonObject();

        if (isParent) {
            SharedPreferences sharedPreferences = AppUtils.getActivityPreferences(activity);
            int pID = sharedPreferences.getInt("UserParentID", -1);
            params.addProperty("id", Integer.toString(pID));
        } else {
            params.addProperty("id", Integer.toString(AppConstants.selectedStudent.getId()));
        }
        params.addProperty("openWhere", "list");
        params.addProperty("macAddress", AppConstants.macAddress);
        params.addProperty("deviceType", Build.BRAND + " " + Build.MODEL);
        params.addProperty("status", Integer.toString(1));

        if (isParent) {
            params.addProperty("type", "Parent");
        } else {
            params.addProperty("type", "Student");
        }
        params.addProperty("name", AppConstants.selectedStudent.getUsername());

        String url = AppConstants.permissionNoteAuthReceiverUrl + "?permissionNoteId=" + Integer.toString(permissionNotes.get(scrollPosition).getId()) + "&studentId=" + Integer.toString(AppConstants.selectedStudent.getId());

        // The local status is set to "1" before the PUT, so later scroll events on the same row
        // skip it; the callback ignores the result, so a failed PUT is not sent again until a
        // reload replaces the note. For a parent whose parent status is not "0", the else-if below
        // still checks the student status.
        if (isParent && permissionNotes.get(scrollPosition).getPermissionNoteReceiver() != null && permissionNotes.get(scrollPosition).getPermissionNoteReceiver().getStatusByParent().equals("0")) {

            permissionNotes.get(scrollPosition).getPermissionNoteReceiver().setStatusByParent("1");

            Builders.Any.F builder = Ion.with(activity)
                    .load("PUT", url)
                    .setHeader("Authorization", AppConstants.accessToken)
                    .setHeader("Content-Type", "application/json")
                    .setJsonObjectBody(params);

            builder.asJsonObject().setCallback((error, result) -> {
                if (result != null)
                    result.toString();
            });

        } else if (permissionNotes.get(scrollPosition).getPermissionNoteReceiver() != null && permissionNotes.get(scrollPosition).getPermissionNoteReceiver().getStatusByStudent().equals("0")) {

            permissionNotes.get(scrollPosition).getPermissionNoteReceiver().setStatusByStudent("1");

            Builders.Any.F builder = Ion.with(activity)
                    .load("PUT", url)
                    .setHeader("Authorization", AppConstants.accessToken)
                    .setHeader("Content-Type", "application/json")
                    .setJsonObjectBody(params);

            builder.asJsonObject().setCallback((error, result) -> {
                if (result != null)
                    result.toString();
            });

        }

    }

    @Override
    public void onRefresh() {
        loadPermissionNotes(AppConstants.selectedStudent.getId(), false, false);
    }

    /**
     * isFirstTime starts the spinner by hand, since a swipe shows its own. showArrow reveals the
     * floating button once notes arrive while the list is away from the top: with scrollPosition
     * -1 (never scrolled) or 5 it shows, with 0 it stays hidden.
     */
    public void loadPermissionNotes(int studentId, boolean isFirstTime, boolean showArrow) {
        swipeRefresh.setEnabled(true);
        if (isFirstTime) {
            swipeRefresh.post(() -> showRefreshing());
        }

        // Set for the length of the request; every answer and failure clears it.
        loading = true;

        // GET JSON LIST OF PERMISSION NOTES

        permissionCall = App.getAuthService()
                .getPermissionNotes(Integer.toString(studentId), AppConstants.accessToken);
        permissionCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // The old rows stay; the hint and try-again button appear and swiping is turned
                // off until the next load.
                Timber.e("ERROR: GetPermissionNote, error mssg: " + (t != null ? t.getMessage() : ""));
                loading = false;
                swipeRefresh.setEnabled(false);
                hintView.setVisibility(View.VISIBLE);
                tryAgainButton.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                // Only logs where the answer came from; both checks can pass for one response.
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: GetPermissionNote");

                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: GetPermissionNote");

                }

                if (response.isSuccessful()) {
                    Timber.i("GetPermissionNote success!");
                    // The list is cleared before parsing, so a null or empty body leaves no rows,
                    // and the notify in the else branch removes the stale ones from view.
                    permissionNotes.clear();
                    loading = false;
                    JsonArray notesJson = response.body();
                    if (notesJson != null && notesJson.size() != 0) {

                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < notesJson.size(); i++) {
                            Gson gson = new Gson();
                            Permission note = gson.fromJson(
                                    notesJson.get(i), Permission.class);

                            permissionNotes.add(note);
                        }

                        if (permissionNotes != null)
                            adapter.notifyDataSetChanged();

                        // show the floating button when new notes arrive away from the top
                        if (showArrow && floatingButton != null && scrollPosition != 0) {
                            floatingButton.setVisibility(View.VISIBLE);

                        }

                    } else {
                        Timber.e("ERROR: GetPermissionNote, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                        adapter.notifyDataSetChanged();
                        swipeRefresh.setEnabled(false);
                        hintView.setVisibility(View.VISIBLE);
                        tryAgainButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    Timber.e("ERROR: GetPermissionNote, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                    loading = false;
                    swipeRefresh.setEnabled(false);
                    hintView.setVisibility(View.VISIBLE);
                    tryAgainButton.setVisibility(View.VISIBLE);
                }
                // Stops the spinner for every answer, success or not; onFailure stops it itself.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance. It is registered in onStart and unregistered in
        // onStop. Broadcast reloads pass showArrow as true.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                loadPermissionNotes(AppConstants.selectedStudent.getId(), false, true);
            }
        };
    }

    /**
     * Reads the account type before anything can call markNoteRead, then builds views, wires the
     * floating button after initViews and starts the first load, which needs swipeRefresh,
     * hintView and recyclerView in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.activity = getActivity();
        this.context = getActivity();


        SharedPreferences sharedPreferences = AppUtils.getActivityPreferences(activity);
        boolean isParentType = sharedPreferences.getBoolean("UserParentType", false);
        if (isParentType) {
            isParent = true;
        } else {
            isParent = false;
        }

        // A rootView from an earlier view of this instance is taken out of its parent before a new
        // one replaces it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.permission_note_layout_three, container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();
        floatingButton = rootView.findViewById(R.id.floating_button);
        floatingButton.setOnClickListener(v -> scrollToTop(v));


        loadPermissionNotes(AppConstants.selectedStudent.getId(), true, false);
        return rootView;
    }


    /**
     * Cancels the pending list request and clears the shared isPermissionNotesVisible flag, which
     * onDetach also clears and onResume sets.
     */
    @Override
    public void onDestroy() {
        SnackbarUtils.dismissSnackbar();

        // Abort any future/pending request.
        if (permissionCall != null) {
            permissionCall.cancel();
            permissionCall = null;
        }

        AppConstants.isPermissionNotesVisible = false;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        AppConstants.isPermissionNotesVisible = false;
        super.onDetach();
    }

    /**
     * Broadcasts sent while the fragment is stopped are not received, so no reload happens for
     * them.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConstants.isPermissionNotesVisible = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.bridarix.app.PERMISSION_NOTE"));
    }

}
