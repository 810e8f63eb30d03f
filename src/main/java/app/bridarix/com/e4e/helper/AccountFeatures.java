/*
 * Keeps the set of feature ids switched on for the school account in one shared instance.
 * registerListener fills the set from the auth service, and boolean getters read it. Each getter
 * only tests whether its fixed id is in the set, so any id the server does not return reads as
 * false. A successful load replaces the whole set; a failed one leaves it unchanged and reports
 * false to the listener.
 */
package app.bridarix.com.e4e.helper;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.models.user.FeaturesList;

import com.bridarix.ladybird.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The features activated for the school account, by the feature ids MainActivity uses for the
 * drawer. registerListener loads them; until then every flag is false.
 */
public class AccountFeatures {

    /**
     * Called once per registerListener call with the outcome of the load, on the main-thread
     * executor App gives Retrofit.
     */
    public interface IFeatureLoadListener {
        void onFeatureLoaded(boolean isSuccess);
    }

    private static final AccountFeatures instance = new AccountFeatures();

    /**
     * Cleared and refilled on each successful load, so ids the server stops returning disappear.
     */
    private final Set<Integer> featureIds = new HashSet<>();

    public static AccountFeatures getInstance() {
        return instance;
    }

    /**
     * Loads the account's features and calls back with true once they are stored, or with false
     * on a failed request; the flags keep their previous values then.
     */
    public static void registerListener(final IFeatureLoadListener listener) {
        // The account id comes from the accountID string resource, and the token is read from
        // AppConstants when the call is made.
        App.getAuthService().getAccountFeatures(App.getAppContext().getString(R.string.accountID), AppConstants.accessToken)
                .enqueue(new Callback<List<FeaturesList>>() {
                    @Override
                    public void onResponse(Call<List<FeaturesList>> call, Response<List<FeaturesList>> response) {
                        if (!response.isSuccessful()) {
                            listener.onFeatureLoaded(false);
                            return;
                        }
                        // Clearing before adding means old ids do not linger and duplicates in the
                        // reply collapse; for example, a reply with ids 1 and 20 leaves exactly
                        // those two flags true.
                        instance.featureIds.clear();
                        for (FeaturesList feature : response.body()) {
                            instance.featureIds.add(feature.getId());
                        }
                        listener.onFeatureLoaded(true);
                    }

                    @Override
                    public void onFailure(Call<List<FeaturesList>> call, Throwable t) {
                        listener.onFeatureLoaded(false);
                    }
                });
    }

    public boolean getNotificationActivated() {
        return featureIds.contains(1);
    }

    public boolean getDailyReportActivated() {
        return featureIds.contains(20);
    }

    public boolean getDailyReportCommentsActivated() {
        return featureIds.contains(24);
    }

    public boolean getFoodMenuActivated() {
        return featureIds.contains(21);
    }

    public boolean getChatActivated() {
        return featureIds.contains(19);
    }

    public boolean getCameraActivated() {
        return featureIds.contains(13);
    }

    public boolean getPermissionNoteActivated() {
        return featureIds.contains(22);
    }

    public boolean getMedicalCareActivated() {
        return featureIds.contains(35);
    }

    public boolean getBusTrackerActivated() {
        return featureIds.contains(47);
    }

    public boolean getCafeteriaActivated() {
        return featureIds.contains(58);
    }

    public boolean getReportActivated() {
        return featureIds.contains(32);
    }

    public boolean getRequestCheckupActivated() {
        return featureIds.contains(52);
    }

    public boolean getRideChangesActivated() {
        return featureIds.contains(51);
    }
}
