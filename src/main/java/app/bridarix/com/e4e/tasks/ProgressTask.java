/*
 * Base AsyncTask that shows a non-cancelable ProgressDialog with the given message while the task
 * runs. Subclasses put work in doInBackground and call super in onPreExecute and onPostExecute so
 * the dialog is shown and dismissed.
 */
package app.bridarix.com.e4e.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.bridarix.com.e4e.utils.AppUtils;

public class ProgressTask extends AsyncTask<Void, Void, Object>
{
    String message;
    Context context;
    ProgressDialog progressDialog;

    public ProgressTask(Context context, String message)
    {
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        if (this.progressDialog != null)
        {
            AppUtils.dismissDialog(progressDialog);
        }
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(false);
        if (this.progressDialog != null)
        {
            this.progressDialog.show();
        }
    }

    /**
     * Does no work and yields null; subclasses replace it.
     */
    @Override
    protected Object doInBackground(Void... params)
    {
        return null;
    }
}
