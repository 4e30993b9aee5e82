/*
 * Base for HTTP callbacks that show an inline progress layout instead of a dialog: Started makes
 * progressLL visible, onSuccess hides it and passes the parsed JSON to readJson, and onFinish
 * hides it again.
 */
package com.selvivio.directory.app.util.loaders;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataLoader extends SelvivioHttpHandler {

    private Activity activity = null;

    /**
     * progressLL may be null, in which case every visibility change in this class is skipped.
     */
    public DataLoader(LinearLayout progressLL, Activity act) {
        isFailure = false;
        this.progressLL = progressLL;
        activity = act;
    }

    private LinearLayout progressLL = null;

    public abstract void readJson(JSONObject result) throws JSONException;

    public abstract void stopTask();

    private Boolean isFailure = false;

    private Boolean isStopped = false;

    @Override
    public void onSuccess(String responce) {
        super.onSuccess(responce);

        try {
            // Parsing comes before the activity check, so malformed text still reaches onFailure
            // after the activity is finishing, while valid JSON is then dropped without any
            // callback.
            JSONObject json = new JSONObject(responce);

            // results are only delivered while the activity is still alive
            if (activity != null && !activity.isFinishing()) {

                if (progressLL != null) {
                    progressLL.setVisibility(View.GONE);
                }

                readJson(json);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(null, responce);
        }

    }

    @Override
    public void onFailure(Throwable error, String message) {

        super.onFailure(error, message);
        System.out.println(" === === on fal " + message);
        isFailure = true;

    }

    public void Started() {
        isFailure = false;
        if (progressLL != null) {

            progressLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (progressLL != null) {
            progressLL.setVisibility(View.GONE);
        }
    }

}
