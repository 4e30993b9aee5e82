/*
 * Sends a JSON body to the web service as a Volley POST and dispatches the envelope it returns.
 * getNetworkRequest shows the loader, then prepareObjectHeaders adds device fields to the body,
 * turns requestUrl into the full address, and wraps the body with an app name and a SHA-1 hash of
 * a secret-prefixed copy. The response listener passes the JSON text to onSuccess, which stores
 * the envelope in the protected fields and calls onProcessSuccess or onProcessFailed; network
 * errors and caught exceptions go through onErrorHappened to onFailure.
 */
package com.selvivio.directory.app.util.networkRequest;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.selvivio.directory.app.model.ResponseMessages;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.HashText;
import com.selvivio.directory.app.util.UIApplication;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

/**
 * Posts the request body wrapped with the app headers and an auth hash.
 * <p/>
 * onProcessSuccess()   ==> success=1 and process_success=1 with the data object,
 *                          or the whole response when there is no process_success
 * onProcessFailed()    ==> success=1 and process_success!=1 with the data object,
 *                          or success!=1 with the whole response
 * onFailure()          ==> error while parsing the response or from the network request
 */
public abstract class SelvivioNetworkRequest {

    public enum REQUEST_TYPE {
        GET, GET_CATCHABLE, SET, SET_DEFERRABLE
    }

    /**
     * Static, so it is shared by all instances: once any request is prepared in development mode
     * the timeout becomes 60000 ms for every later request, in every instance.
     */
    private static int socketTimeout = 30000;

    private LinearLayout progressLL = null;
    private String requestUrl;
    private ViewStub vs;
    private Context context;
    protected JSONObject jsonResponse;
    protected JSONObject jsonResponseData;

    protected String success;
    protected String successMessage;
    protected String errorMessage;
    protected String processSuccess;
    protected ResponseMessages responseMessages;

    public SelvivioNetworkRequest(REQUEST_TYPE type) {

    }

    /**
     * With a ViewStub, onStart inflates and shows it, and stopLoader hides it once a response or
     * an error arrives.
     */
    public SelvivioNetworkRequest(ViewStub _vs) {
        vs = _vs;
    }

    public SelvivioNetworkRequest() {
    }

    /**
     * callMethod => URL expected as /callMethod?
     */
    public void getNetworkRequest(Context mcontext, String url) {

        JSONObject jsonObj = new JSONObject();

        getNetworkRequest(mcontext, url, jsonObj);
    }

    /**
     * will prepare object like
     * callMethod => URL expected as /callMethod?
     * furtherData => is for paramaters required to make a request
     */
    public void getNetworkRequest(Context mcontext, String Url, JSONObject furtherData) {

        requestUrl = Url;

        context = mcontext;

        // The loader is shown before the body is built, and requestUrl must be set first because
        // prepareObjectHeaders rewrites it into the full address used below.
        onStart();

        JSONObject jsonObjToSend = prepareObjectHeaders(furtherData);

        VollyRequest jsObjRequest = new VollyRequest(Request.Method.POST, requestUrl, jsonObjToSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (AppConstants.IS_DEVELOPMENT) {
                            Log.d("Selvivio-W/S Success", response.toString());
                        }

                        onSuccess(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The call below is wrapped so an exception from the subclass's onFailure is
                // printed instead of propagating into Volley's error delivery; onFinish is not
                // called on this path.
                stopLoader();
                try {
                    onErrorHappened(null, error.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppConstants.IS_DEVELOPMENT) {
                    VolleyLog.d("Volly  Error", "Error: " + error.getMessage());
                }
            }
        });

        // The timeout is read after prepareObjectHeaders has run, so even the first development
        // request already gets 60000 ms; retry count and backoff use Volley's defaults.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsObjRequest.setRetryPolicy(policy);
        jsObjRequest.setShouldCache(false);

        // Adding request to request queue
        UIApplication.getInstance().addToRequestQueue(jsObjRequest);


    }

    /**
     * Adds Basic authentication and a JSON content type to every request it sends.
     */
    public class VollyRequest extends JsonObjectRequest {

        public VollyRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }

        public VollyRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(url, jsonRequest, listener, errorListener);
        }


        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // The credential pair is chosen by whether the configured base URL contains the
            // substring test2.
            if (AppConstants.BASE_URL.contains("test2")) {
                return createBasicAuthHeader("selvivio", "TEST_PASSWORD_PLACEHOLDER");
            } else {
                return createBasicAuthHeader("selvivio", "LIVE_PASSWORD_PLACEHOLDER");
            }
        }

        Map<String, String> createBasicAuthHeader(String username, String password) {
            Map<String, String> headerMap = new HashMap<String, String>();

            String credentials = username + ":" + password;
            // NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
            // would split the header.
            String encodedCredentials =
                    Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            headerMap.put("Authorization", "Basic " + encodedCredentials);
            headerMap.put("Content-Type", "application/json");

            return headerMap;
        }
    }

    public void onSuccess(String responce) {
        try {

            // stopLoader runs first, so the stub is hidden even when parsing fails below.
            stopLoader();
            jsonResponse = new JSONObject(responce);

            // getString throws when success is missing, which sends the response to
            // onErrorHappened and skips onFinish.
            success = jsonResponse.getString(AppConstants.RESPONSE_SUCCESS_KEY);

            // Without process_success the message fields keep whatever an earlier response on this
            // instance left, null on a fresh instance, so {"success":"1"} there reaches
            // onProcessSuccess with the whole envelope.
            if (jsonResponse.has(AppConstants.RESPONSE_PROCESS_SUCCESS_KEY)) {
                errorMessage = jsonResponse.getString(AppConstants.RESPONSE_ERROR_MESSAGE_KEY);
                successMessage = jsonResponse.getString(AppConstants.RESPONSE_SUCCESS_MESSAGE_KEY);
                processSuccess = jsonResponse.getString(AppConstants.RESPONSE_PROCESS_SUCCESS_KEY);
                if (jsonResponse.has(AppConstants.RESPONSE_DATA_KEY)) {
                    jsonResponseData = jsonResponse.getJSONObject(AppConstants.RESPONSE_DATA_KEY);
                } else {
                    // A missing data key yields an empty object, so subclasses get a non-null
                    // object on this branch.
                    jsonResponseData = new JSONObject();
                }

            }

            responseMessages = new ResponseMessages(errorMessage, successMessage, processSuccess, success);

            // Any success other than "1" (case-insensitive), such as "0", hands the whole envelope
            // to onProcessFailed.
            if (responseMessages.getSuccess().equalsIgnoreCase("1")) {

                if (responseMessages.getProcessSuccess() != null) {
                    if (responseMessages.getProcessSuccess().equalsIgnoreCase("1")) {
                        onProcessSuccess(jsonResponseData);

                    } else {
                        onProcessFailed(jsonResponseData);
                    }
                } else {

                    onProcessSuccess(jsonResponse);
                }

            } else {
                onProcessFailed(jsonResponse);
            }

        } catch (Exception e) {
            // Exceptions thrown by the subclass callbacks are caught here too; returning skips
            // onFinish.
            e.printStackTrace();
            onErrorHappened(e, e.getMessage());
            return;
        }

        onFinish();

    }


    /**
     * Mutates the caller's object in place, so the added fields appear both in bodyData and in the
     * hashed text; if anything in the second try block throws, the exception is dropped and null
     * may be returned.
     */
    private JSONObject prepareObjectHeaders(JSONObject oldJsonObject) {

        try {

            // Any stored language other than en is sent as ar.
            if (AppInit.getLanguageShared(context).equals("en")) {
                oldJsonObject.put("language", "en");
            } else {
                oldJsonObject.put("language", "ar");
            }
            oldJsonObject.put("OS", "android");
            oldJsonObject.put("countryCode", AppInit.getCountryCode(context));
            oldJsonObject.put("deviceType", AppInit.deviceType);
            oldJsonObject.put("versionCode", AppInit.getVersionCode(context));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObjToSend = null;
        try {
            if (AppConstants.BASE_URL == null) {
                AppConstants.BASE_URL = AppConstants.LIVE_BASE_URL;
            }

            // A URL that already contains the rest path only gets the base URL prefixed; otherwise
            // both are, so "/search?" becomes BASE_URL + "/restapi/className/search?".
            if (requestUrl.contains("/restapi/className")) {
                requestUrl = ""+AppConstants.BASE_URL + requestUrl;
            } else {
                requestUrl = "" + AppConstants.BASE_URL + "/restapi/className" + requestUrl;
            }

            jsonObjToSend = new JSONObject();

            jsonObjToSend.put("bodyData", oldJsonObject);
            jsonObjToSend.put("appName", "selvivioApp");
            // The hash is computed after the device fields were added above, so it covers exactly
            // the fields sent in bodyData plus the secret.
            jsonObjToSend.put("auth", HashText.sha1(addSecretKeyToJsonObject(oldJsonObject)));
            if (AppConstants.IS_DEVELOPMENT) {
            	System.out.println("Selvivio-W/S url " + requestUrl);
                System.out.println("Selvivio-W/S json " + jsonObjToSend.toString());
                socketTimeout = 60 * 1000;
            }

        } catch (Exception e) {

        }

        return jsonObjToSend;
    }

    /* JSON text of the secret followed by every key => value of the body */
    private String addSecretKeyToJsonObject(JSONObject jsObj) {
        // LinkedHashMap keeps secret first and then the body keys in the order keys() yields them,
        // which fixes the exact text that gets hashed.
        Map<String, Object> mapObj = new LinkedHashMap<String, Object>();
        mapObj.put("secret", "SECRET_KEY_PLACEHOLDER");
        Iterator<?> jObjIterator = jsObj.keys();

        while (jObjIterator.hasNext()) {
            try {
                String k = jObjIterator.next().toString();
                mapObj.put(k, jsObj.get(k));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonText;
        StringWriter out = new StringWriter();
        try {
            JSONValue.writeJSONString(mapObj, out);
            jsonText = out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reading the writer after the try gives jsonText a definite value on every path, as the
        // compiler requires.
        jsonText = out.toString();

        return jsonText;

    }


    public abstract void onProcessFailed(JSONObject responce) throws JSONException;

    public abstract void onProcessSuccess(JSONObject responce) throws JSONException;

    public abstract void onFailure();

    /**
     * Calls the subclass's onFailure first and then logs; e is null when the error came from
     * Volley.
     */
    public void onErrorHappened(Exception e, String message) {
        onFailure();
        System.out.println("onErrorHappened " + message);
        if (e != null) {
            e.printStackTrace();
        }
    }

    public void onFinish() {

        if (progressLL != null) {
            progressLL.setVisibility(View.GONE);
        }
    }

    /**ADD LOADER TO REQUEST*/
    private void onStart() {

        if (vs != null) {

            try {
                // A ViewStub can be inflated only once, so a second request on the same instance
                // throws here; that is caught and the finally block makes the already inflated
                // stub visible again.
                vs.inflate();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (vs != null) {
                    vs.setVisibility(View.VISIBLE);
                }
            }

        }

        if (progressLL != null) {

            progressLL.setVisibility(View.VISIBLE);
        }

    }

    /**
     * stop data loader over viewstub
     */
    private void stopLoader() {
        if (vs != null) {
            vs.setVisibility(View.GONE);
        }
    }

}
