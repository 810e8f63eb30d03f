/*
 * Sends login credentials in the background under the parent's progress dialog, then reports the
 * outcome in a short snackbar on the given activity. doInBackground returns the raw HttpResponse,
 * and onPostExecute picks the message from it or from its absence.
 */
package app.bridarix.com.e4e.tasks;

import android.app.Activity;
import android.content.Context;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;

import org.apache.http.HttpResponse;

public class LoginTask extends ProgressTask
{
    String credentials, successMessage, errorMessage;
    Activity activity;

    public LoginTask(Context context, String message, String credentials, Activity activity)
    {
        super(context, message);
        this.successMessage = message;
        this.credentials = credentials;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        super.doInBackground(params);

        HttpResponse response;
        // The base URL gets "2" appended as it stands; readResponse receives the current
        // errorMessage, null on this first run, and its return replaces it.
        response = NetworkUtils.sendRequest(AppConstants.mobileAppUrl + "2", credentials);
        errorMessage = NetworkUtils.readResponse(response, errorMessage);

        return response;
    }

    @Override
    protected void onPostExecute(Object resultObj)
    {
        super.onPostExecute(resultObj);
        if (resultObj != null)
        {
            HttpResponse response = (HttpResponse) resultObj;
            // A 401 status shows the wrong-credentials string first; otherwise a null errorMessage
            // shows the value of the response's ERR header, and any other value shows the message
            // given to the constructor, which is also the dialog text.
            if (401 == response.getStatusLine().getStatusCode())
            {
                SnackbarUtils.showShortSnackbar(activity.getResources().getString(R.string.wrong_user_pass), activity);
            }
            else if (errorMessage == null)
            {
                SnackbarUtils.showShortSnackbar(NetworkUtils.headersToMap(response.getAllHeaders()).get("ERR"), activity);
            }
            else
            {
                SnackbarUtils.showShortSnackbar(successMessage, activity);
            }
        }
        else
        {
            // A null result is reported as a connection failure.
            SnackbarUtils.showShortSnackbar(activity.getResources().getString(R.string.cannot_connect), activity);
        }
    }
}
