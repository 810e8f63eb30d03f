/*
 * Loads the camera list for the currently selected student and shows it in a list. fetchClassViews
 * sends an authenticated Retrofit request whose URL carries the student id and the device MAC
 * address. parseClassViews turns the JSON array into ClassView objects with their stream URL
 * placeholders filled in, and setupListView hands them to a ClassViewAdapter. The layout switches
 * between loading, empty, error-with-retry and list states, and the retry button runs the same
 * fetch again. bindViews must run before any fetch because the callbacks write to the bound views,
 * and onDestroyView cancels the call and drops every view reference.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.bridarix.com.e4e.adapters.ClassViewAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.ClassView;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;
import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.ladybird.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassViewFragment  extends ListFragment implements View.OnClickListener {

    /**
     * The request in flight, kept so onDestroyView can cancel it; each reload replaces it.
     */
    private Call<JsonArray> classViewsCall=null;
    private ClassViewAdapter listAdapter;
    /**
     * Replaced wholesale by each parse result and set to null when the view is destroyed.
     */
    private List<ClassView> classViews = new ArrayList<ClassView>();
    private String title;
    private ProgressBar progressBar;
    private Button retryButton;
    private View rootView;
    private TextView loadingText;
    private TextView errorText;
    private TextView noResultsText;



    private void fetchClassViews() {
        // Builds a URL such as cameraUrl?id=42&macAddress=<device MAC> from the selected student's
        // id.
        String camURL = AppConstants.cameraUrl +"?id="+ Integer.toString(AppConstants.selectedStudent.getId())+
                "&macAddress="+AppUtils.getMacAddress(getActivity());
        classViewsCall = App.getAuthService().getClassViews(camURL,AppConstants.accessToken);
        classViewsCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {


                // With a conditional cache hit both the cache and the network responses are set,
                // so both lines may log.
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: getClassViews");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: getClassViews");
                }

                if (response.isSuccessful()) {
                    Timber.i("getClassViews success!");



                    JsonElement classViewsJson = response.body();
                    if (classViewsJson != null) {
                        Timber.tag("Json result").d("onCompleted");
                        // The Gson tree is turned back into text so the org.json parser below can
                        // read it; a parse failure yields the entries read before it, possibly
                        // none.
                        classViews = parseClassViews(classViewsJson.toString());

                        // An empty array, or a parse that stopped at the first entry, takes the
                        // no-results branch, which hides the loading indicators but shows no retry
                        // button.
                        if (classViews.size() > 0)
                            setupListView();
                        else {
                            noResultsText.setText(R.string.no_available_cameras);
                            noResultsText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                        }
                    } else {
                        // A successful status with no body is handled the same way as an HTTP
                        // error.
                        Timber.e("ERROR: getClassViews, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));
                        showErrorState();
                    }
                }
                else {
                    Timber.e("ERROR: getClassViews, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));
                    showErrorState();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Timber.e("ERROR: getClassViews, error mssg: " + ((t != null) ? t.getMessage() : ""));
                showErrorState();
            }
        });

    }

    /**
     * Each view is null-checked because onDestroyView clears these references and a cancelled call
     * still reaches onFailure afterwards.
     */
    private void showErrorState() {
        if (errorText != null)
            errorText.setVisibility(View.VISIBLE);
        if (retryButton != null)
            retryButton.setVisibility(View.VISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (loadingText != null)
            loadingText.setVisibility(View.GONE);
    }

    private void reload() {
        fetchClassViews();
    }

    /**
     * Only the retry button registers this listener, so any click here is a retry.
     */
    @Override
    public void onClick(View v) {
        reload();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The ListFragment default view is built and then discarded in favour of the inflated
        // layout, which ListFragment requires to contain a ListView with id android.R.id.list.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_class_view_main, container, false);

        // Views are bound before the first fetch because its callbacks use them; the list is
        // fetched again every time the view is created.
        bindViews();
        reload();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        SnackbarUtils.dismissSnackbar();

        if (listAdapter != null)
            listAdapter = null;

        if (classViews != null)
            classViews = null;

        if (progressBar != null)
            progressBar = null;

        if (retryButton != null)
            retryButton = null;

        if (errorText != null)
            errorText = null;

        if (loadingText != null)
            loadingText = null;

        if (noResultsText != null)
            noResultsText = null;

        if (rootView != null)
            rootView = null;

        if (title != null)
            title = null;

        // Cancelling sends the pending callback to onFailure rather than onResponse.
        if (classViewsCall != null) {
            classViewsCall.cancel();
            classViewsCall = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public void setupListView() {

        // classViews is null after onDestroyView, so the adapter is only built while the view is
        // live.
        if (classViews != null) {
            listAdapter = new ClassViewAdapter(getActivity(), classViews);


            Timber.tag("count").d("initListView: " + listAdapter.getCount());
            setListAdapter(listAdapter);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
    }

    void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        retryButton = rootView.findViewById(R.id.btnRetryloading);
        loadingText = rootView.findViewById(R.id.tvLoading);
        errorText = rootView.findViewById(R.id.tvErrorLoading);
        retryButton.setOnClickListener(this);
        noResultsText = rootView.findViewById(R.id.tvNoResults);
    }

    /**
     * Parses a JSON array of camera objects; each needs name, ip, username, password, enabled and
     * channel, and a missing or mistyped field ends parsing at that entry while keeping the
     * earlier ones.
     */
    List<ClassView> parseClassViews(String classViews) {

        List<ClassView> classViewslist = null;

        try {
            classViewslist = new ArrayList<ClassView>();
            JSONArray heroJson = null;


            heroJson = new JSONArray(classViews);
            if (heroJson.length() > 0 ) {
                for (int i = 0; i < heroJson.length(); i++) {
                    JSONObject heroObject = heroJson.getJSONObject(i);
                    ClassView classView = null;
                    String name = heroObject.getString("name");
                    String cIP = heroObject.getString("ip");
                    String cUserName = heroObject.getString("username");
                    String cPass = heroObject.getString("password");
                    String enabled = heroObject.getString("enabled");
                    int channel = heroObject.getInt("channel");

                    JSONObject cameraType= null;

                    // A missing, blank or non-object cameraType leaves cameraType null and only
                    // prints the exception, so the camera is still listed.
                    try{
                        if(!StringUtils.isBlank(heroObject.getString("cameraType") ) )
                            cameraType= heroObject.getJSONObject("cameraType");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    String cURLFormat = null;
                    // -1 and a null URL format mark a camera with no type;
                    // replaceCameraPlaceholders then returns null as well.
                    int cTypeId = -1;
                    if (cameraType != null) {
                        // Inside a present cameraType, urlFormat and id are required; if either is
                        // missing, the outer catch ends parsing.
                        cURLFormat = cameraType.getString("urlFormat");
                        cTypeId = cameraType.getInt("id");
                    }
                    // The ClassView is built with the raw format first because
                    // replaceCameraPlaceholders reads the ip, credentials and channel from it; the
                    // filled URL then overwrites the format.
                    classView = new ClassView(name, cUserName, cPass, enabled, cIP, cURLFormat, cTypeId);
                    classView.setChannel(channel);

                    //replace placeholders with actual values
                    String correctFormatURL = replaceCameraPlaceholders(cURLFormat, classView);

                    classView.setcURLFormat(correctFormatURL);

                    Timber.tag("Classview").d("parseClassViewJSON");
                    classViewslist.add(classView);

                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return classViewslist;
    }

    private String replaceCameraPlaceholders(String urlFormat, ClassView classView) {

        if (urlFormat == null)
            return null;

        String result = urlFormat.replace("^CAMERA_IP^", classView.getcIP());
        result = result.replace("^USERNAME^", classView.getcUserName());
        result = result.replace("^PASSWORD^", classView.getcPassword());
        result = result.replace("^CHANNEL^", String.valueOf(classView.getChannel()));
        return result;
    }


}
