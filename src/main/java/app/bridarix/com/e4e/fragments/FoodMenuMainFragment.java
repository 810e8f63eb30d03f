/*
 * Loads the current student's food menu from the API and shows it as day tabs over a ViewPager.
 * onCreateView binds the views, reads the week-day titles and starts the request. The callback
 * parses the JSON with Gson into a FoodMenu, then builds the pager adapter, the date range label
 * and the tabs. Three private methods switch between a loading view, an empty state with a Try
 * Again button, and the pager with its tabs. The Try Again click starts another request only when
 * the device is connected, and onDestroyView cancels any request still pending.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.adapters.FoodMenuPagerAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.foodmenu.FoodMenu;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;
import app.bridarix.com.e4e.view.SlidingTabLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FoodMenuMainFragment extends Fragment {

    /**
     * <b>Main FoodMenu xml layout. Contains ViewPager and Tabs for each day.</b>
     * <ul>
     * <li><b>pager:</b> This is the viewpager that shows a page for each day.</li>
     * <li>
     * <b>tabs:</b> This is SlidingTabLayout</li>
     * <li>
     * <b>loadingRL:</b> This is the RelativeLayout that shows loading view</li>
     * <li>
     * <b>RL:</b> This is the RelativeLayout that shows Try Again button</li>
     * <li>
     * <b>pagerAdapter:</b> This is the FoodMenuPagerAdapter responsible for displaying 5 tabs, one for each day.</li>
     * <li>
     * <b>weekDays:</b> An array containing the tab titles as CharSequences.</li>
     * </ul>
     */


    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.tabs)
    SlidingTabLayout tabs;
    @BindView(R.id.foodMenuProgressBarr)
    ProgressBar foodMenuProgressBar;
    @BindView(R.id.noFoodMenuRL)
    RelativeLayout RL;
    @BindView(R.id.loadingRL)
    RelativeLayout loadingRL;
    @BindView(R.id.dateTextView)
    TextView dateTextView;

    @BindView(R.id.DateRelativLayout)
    RelativeLayout DateRelativLayout;
    @BindView(R.id.tv)
    TextView tv;
    @BindView(R.id.tryAgain)
    Button tryAgain;
    private FoodMenu foodMenu;
    private FoodMenuPagerAdapter pagerAdapter;
    private CharSequence weekDays[];
    /**
     * Passed to the pager adapter as the tab count alongside the weekDays titles.
     */
    private int NumOfTabs = 5;
    private Call<com.google.gson.JsonObject> foodMenuCall;

    //Load FoodMenu for current student
    private void loadFoodMenu() {
        // Stays -1 when no student is selected or the selected student has no id.
        int studentId = -1;
        if (AppConstants.selectedStudent != null && AppConstants.selectedStudent.getId() != null)
            studentId = AppConstants.selectedStudent.getId();
        String accessToken = AppConstants.accessToken;
        // With no selected student the request asks for student -1. The call is kept so
        // onDestroyView can cancel it.
        foodMenuCall = App.getApiService().getFoodMenu(studentId, accessToken);
        foodMenuCall.enqueue(new Callback<com.google.gson.JsonObject>() {
            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                // A null throwable shows nothing; a throwable whose toString is exactly
                // "java.util.concurrent.CancellationException" leaves the views as they are, and
                // any other failure shows the retry layout.
                Timber.e("ERROR: loadFoodMenuRetro, error mssg: " + ((t == null) ? "" : t.getMessage()));
                if (t != null) {
                    if (!t.toString().equals("java.util.concurrent.CancellationException")) {
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                // Cache and network checks only log where the response came from and do not change
                // the flow.
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: loadFoodMenuRetro");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: loadFoodMenuRetro");
                }
                if (response.isSuccessful()) {
                    Timber.i("loadFoodMenuRetro success!");
                    Gson gson = new Gson();
                    com.google.gson.JsonObject jsonObject = response.body();
                    foodMenu = gson.fromJson(jsonObject, FoodMenu.class);
                    // Only a menu with at least one day shows content; an empty day list goes to
                    // the retry layout.
                    if(foodMenu.getFoodMenuDaysList().size()>0){
                        showFoodMenu();
                        // The adapter gets the child fragment manager and the weekDays read in
                        // onCreateView, which is why onCreateView reads the titles before it
                        // starts the request.
                        pagerAdapter = new FoodMenuPagerAdapter(getChildFragmentManager(), weekDays, NumOfTabs, foodMenu, getActivity());
                        pager.setAdapter(pagerAdapter);
                        DateRelativLayout.setVisibility(View.VISIBLE);
                        // The label uses the first five characters of each period string, with
                        // Arabic wording when LocaleUtils reports "ar" and English otherwise; a
                        // period string shorter than five characters makes substring throw.
                        if(LocaleUtils.getLanguage(getActivity()).equals("ar")){
                            dateTextView.setText("من "+ foodMenu.getPeriodFrom().substring(0,5) +" إلى "+ foodMenu.getPeriodTo().substring(0,5)+"" );
                        } else {
                            dateTextView.setText("From "+ foodMenu.getPeriodFrom().substring(0,5) +" To "+ foodMenu.getPeriodTo().substring(0,5)+"" );
                        }
                        // Tabs share the width evenly, use one indicator colour for every
                        // position, and are attached to the pager only after its adapter is set.
                        tabs.setDistributeEvenly(true);
                        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                            @Override
                            public int getIndicatorColor(int position) {
                                return getResources().getColor(R.color.tabsScrollColor);
                            }
                        });
                        tabs.setViewPager(pager);
                    } else {
                        showEmptyState();
                    }
                } else {
                    // A failed response logs the error body and shows the retry layout unless the
                    // error body's toString equals the cancellation class name.
                    Timber.e("ERROR: loadFoodMenuRetro, error mssg: " + ((response.errorBody() == null) ? "" : response.errorBody().toString()));
                    if (!response.errorBody().toString().equals("java.util.concurrent.CancellationException")) {
                        showEmptyState();
                    }
                }
            }
        });
    }

    //show RelativeLayout with try again button
    private void showEmptyState() {
        loadingRL.setVisibility(View.GONE);
        RL.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
    }

    //show loading view with a progressbar while data is loading
    private void showLoading() {
        loadingRL.setVisibility(View.VISIBLE);
        RL.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
    }

    //show data if loaded successfully
    private void showFoodMenu() {
        // None of the three state methods touch DateRelativLayout; only a successful load makes it
        // visible.
        loadingRL.setVisibility(View.GONE);
        RL.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_food_menu_main_layout, container, false);
        ButterKnife.bind(this, view);

        // Must be set before loadFoodMenu, because the success callback hands weekDays to the
        // pager adapter.
        weekDays = getResources().getStringArray(R.array.week);
        //load food menu, then set up pagerAdapter and tabs
        loadFoodMenu();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SnackbarUtils.dismissSnackbar();
        // Cancels the pending request and drops the reference before the views are torn down.
        if (foodMenuCall != null) {
            foodMenuCall.cancel();
            foodMenuCall = null;
        }
        super.onDestroyView();
    }

    @OnClick(R.id.tryAgain)
    public void retry(Button button) {
        // When offline, no request is made; a cannot_connect snackbar is shown and the retry
        // layout stays visible.
        if (NetworkUtils.isConnected(getActivity())) {
            showLoading();
            loadFoodMenu();
        } else {
            String errorMessage = getActivity().getResources().getString(R.string.cannot_connect);
            SnackbarUtils.showShortSnackbar(errorMessage, getActivity());
            showEmptyState();
        }
    }

}
