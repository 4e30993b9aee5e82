/* Stand-in for the Facebook SDK's GraphRequest: "me" answers the fields of one local identity (LOCAL_USER, which a test may change), other requests answer nothing; callbacks run on the main looper (the real Graph API is a sign-in service and is not rebuilt here). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {

    public static final Map<String, String> LOCAL_USER = new LinkedHashMap<String, String>();

    static {
        LOCAL_USER.put("id", "1000000000000001");
        LOCAL_USER.put("name", "Local Tester");
        LOCAL_USER.put("first_name", "Local");
        LOCAL_USER.put("last_name", "Tester");
        LOCAL_USER.put("email", "local.tester@example.com");
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private Bundle parameters;
    private final Callback callback;
    private GraphJSONObjectCallback jsonCallback;

    /**
     * graphPath and httpMethod are ignored here, unlike the Facebook SDK, which sends the request
     * to that path with that method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(accessToken, "me", null, HttpMethod.GET, null);
        request.jsonCallback = callback;
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The response is always empty, whereas the SDK's response carries the server's
                // reply or error.
                GraphResponse response = new GraphResponse();
                if (jsonCallback != null) {
                    jsonCallback.onCompleted(me(), response);
                } else if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null) {
            return null;
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            fields = "id,name";
        }
        Map<String, String> answer = new LinkedHashMap<String, String>();
        for (String field : fields.split(",")) {
            String value = LOCAL_USER.get(field.trim());
            if (value != null) {
                answer.put(field.trim(), value);
            }
        }
        return new JSONObject(answer);
    }
}
