/*
 * Sends signed JSON POST requests to the app's REST endpoint through Volley and reports each
 * outcome to a SelvivioHttpHandler. Each public method builds the full URL from
 * AppConstants.BASE_URL, wraps the data in an envelope with an app name and a SHA-1 "auth" field,
 * and queues a VollyRequest on the application request queue. The response or error text is then
 * relayed to the handler stored in the httpHandler field. The signed variants hash the body
 * serialized with a secret written first, and every request carries Basic auth headers chosen from
 * the base URL.
 */
package com.selvivio.directory.app.util.json;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.HashText;
import com.selvivio.directory.app.util.UIApplication;
import com.selvivio.directory.app.util.loaders.SelvivioHttpHandler;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

public class JSONParser {
	static InputStream is;
	static JSONObject jObj;
	static String json;
	private SelvivioHttpHandler httpHandler;
	/**
	 * The default is a 30 s socket timeout. The first getJSONFromUrl raises it to 120000 ms in
	 * development, and because it is a field, later calls on this parser keep the raised value.
	 */
	private int socketTimeout = 30000;

	public JSONParser() {
		jObj = null;
		is = null;
		json = "";
	}
	
	public void getJSONFromUrl(final Context context, final String url,
			final JSONObject jsonObj, SelvivioHttpHandler handler) {
		try {
			// Falls back to the live base URL when none is set; the assignment is global, so later
			// requests and the header check in VollyRequest see it.
			if (AppConstants.BASE_URL == null)
				AppConstants.BASE_URL = AppConstants.LIVE_BASE_URL;

			String urlss = "";

			// A path that already holds the prefix is appended as is; otherwise the prefix is
			// inserted, so "/list" becomes BASE_URL + "/restapi/className/list".
			if (url.contains("/restapi/className"))
				urlss = AppConstants.BASE_URL + url;
			else
				urlss = AppConstants.BASE_URL
						+ "/restapi/className" + url;

			JSONObject jsonObjToSend = new JSONObject();
			jsonObjToSend.put("bodyData", jsonObj);
			jsonObjToSend.put("appName", "selvivioApp");
			// The hash covers only the secret and the body fields, in the order
			// addSecretKeyToJsonObject writes them; appName is not part of it.
			jsonObjToSend.put("auth", HashText.sha1(addSecretKeyToJsonObject(jsonObj)));

			if (AppConstants.IS_DEVELOPMENT) {
				System.out.println("W/S url " + urlss);
				System.out.println("W/S json " + jsonObjToSend.toString());
				socketTimeout = 120000;
			}
			httpHandler = handler;

			VollyRequest jsObjRequest = new VollyRequest(
					Request.Method.POST,urlss, jsonObjToSend,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							if (AppConstants.IS_DEVELOPMENT)
								Log.d("W/S Success", jsonObject.toString());
							// onFinish is called only after a success; the error listener calls
							// onFailure alone, and with a null handler the result goes unreported.
							if (httpHandler != null) {
								httpHandler.onSuccess(jsonObject.toString());
								httpHandler.onFinish();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							try {
								if (httpHandler != null) {
									httpHandler.onFailure(
											new Throwable(), error.getMessage());
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							if (AppConstants.IS_DEVELOPMENT)
								VolleyLog.d("Volly  Error",
										"Error: " + error.getMessage());
						}
					});
			// One retry with backoff multiplier 1.0: Volley adds the current timeout times the
			// multiplier, so 30000 ms becomes 60000 ms on the second attempt.
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
			jsObjRequest.setRetryPolicy(policy);
			// Access the RequestQueue through your singleton class.
			UIApplication.getInstance().addToRequestQueue(jsObjRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
		}

	}

	// Serializes the body with the shared secret as the first entry, for signing.
	@SuppressWarnings("unchecked")
	private String addSecretKeyToJsonObject(JSONObject jsonObj) {
		// LinkedHashMap keeps insertion order, so "secret" is written first and the body keys
		// follow in the order jsonObj.keys() yields them; a key whose value cannot be read is left
		// out.
		Map obj = new LinkedHashMap();
		obj.put("secret", "YOUR_API_SECRET");
		@SuppressWarnings("rawtypes")
		Iterator iterator = jsonObj.keys();
		while (iterator.hasNext()) {
			try {
				String keyValue = iterator.next().toString();
				obj.put(keyValue, jsonObj.get(keyValue));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		StringWriter out = new StringWriter();
		try {
			JSONValue.writeJSONString(obj, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String jsonText = out.toString();
		return jsonText;
	}

	/**
	 * Sends no bodyData: the envelope holds only appName and an auth hash of the secret alone, so
	 * the signature does not depend on any request content. This variant keeps the current
	 * socketTimeout and logs nothing before sending.
	 */
	public void getJSONFromUrl(final Context context, final String url,
			SelvivioHttpHandler handler) {
		httpHandler = handler;
		JSONObject jsonObject = new JSONObject();
		try {

			if (AppConstants.BASE_URL == null)
				AppConstants.BASE_URL = AppConstants.LIVE_BASE_URL;

			String urlss = "";

			if (url.contains("/restapi/className"))
				urlss = AppConstants.BASE_URL + url;
			else
				urlss = AppConstants.BASE_URL
						+ "/restapi/className" + url;

			jsonObject.put("appName", "selvivioApp");
			jsonObject.put("auth", HashText.sha1("YOUR_API_SECRET"));
			VollyRequest jsObjRequest = new VollyRequest(
					Request.Method.POST,urlss, jsonObject,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							if (AppConstants.IS_DEVELOPMENT)
								Log.d("W/S Success", jsonObject.toString());
							if (httpHandler != null) {
								httpHandler.onSuccess(jsonObject.toString());
								httpHandler.onFinish();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							try {
								if (httpHandler != null) {
									// This variant passes the error's first suppressed throwable
									// when there is one, otherwise a bare Throwable, together with
									// the error message.
									Throwable[] suppressed = error.getSuppressed();
									httpHandler.onFailure(
											suppressed.length > 0 ? suppressed[0] : new Throwable(),
											error.getMessage());

								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							if (AppConstants.IS_DEVELOPMENT)
								VolleyLog.d("W/S  Error",
										"Error: " + error.getMessage());
						}
					});
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
			jsObjRequest.setRetryPolicy(policy);
			// Access the RequestQueue through your singleton class.
			UIApplication.getInstance().addToRequestQueue(jsObjRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same envelope as the signed getJSONFromUrl plus a "fileUpload" field; the auth
	 * hash is computed from jsonObj only, so the file content is not part of the signature.
	 */
	public void getJSONFromUrlWithUpload(final Context context,
			final String url, final JSONObject jsonObj, String filecontent,
			final SelvivioHttpHandler handler) {
		httpHandler = handler;
		JSONObject jsonObjToSend = new JSONObject();
		try {
			if (AppConstants.BASE_URL == null)
				AppConstants.BASE_URL = AppConstants.LIVE_BASE_URL;

			String urlss = "";

			if (url.contains("/restapi/className"))
				urlss = AppConstants.BASE_URL + url;
			else
				urlss = AppConstants.BASE_URL
						+ "/restapi/className" + url;

			jsonObjToSend.put("appName", "selvivioApp");
			jsonObjToSend.put("bodyData", jsonObj);
			String Data = addSecretKeyToJsonObject(jsonObj);
			jsonObjToSend.put("auth", HashText.sha1(Data));
			// A placeholder value is written first, so the first development log shows the
			// envelope without the file content. The put below then replaces it with filecontent,
			// and the second log prints the full payload.
			jsonObjToSend.put("fileUpload", "fileUpload");

			if (AppConstants.IS_DEVELOPMENT) {
				System.out.println("W/S json " + jsonObjToSend.toString());
			}
			jsonObjToSend.put("fileUpload", filecontent);

			if (AppConstants.IS_DEVELOPMENT) {
				System.out.println("W/S url: " + urlss);
				System.out.println("W/S json " + jsonObjToSend.toString());
			}

			VollyRequest jsObjRequest = new VollyRequest(
					Request.Method.POST,urlss, jsonObjToSend,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							if (AppConstants.IS_DEVELOPMENT)
								Log.d("W/S Success", jsonObject.toString());
							if (httpHandler != null) {
								httpHandler.onSuccess(jsonObject.toString());
								httpHandler.onFinish();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							try {
								if (httpHandler != null) {
									httpHandler.onFailure(
											new Throwable(), error.getMessage());
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							if (AppConstants.IS_DEVELOPMENT)
								VolleyLog.d("W/S  Error",
										"Error: " + error.getMessage());
						}
					});
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
			jsObjRequest.setRetryPolicy(policy);
			// Access the RequestQueue through your singleton class.
			httpHandler.onStart();
			UIApplication.getInstance().addToRequestQueue(jsObjRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * A Volley JSON request that only adds Basic auth and Content-Type headers; in the URL-only
	 * constructor, Volley chooses POST when a body is given and GET when it is null.
	 */
	public class VollyRequest extends JsonObjectRequest {

		public VollyRequest(int method, String url, JSONObject jsonRequest,
				Response.Listener<JSONObject> listener,
				Response.ErrorListener errorListener) {
			super(method, url, jsonRequest, listener, errorListener);
		}

		public VollyRequest(String url, JSONObject jsonRequest,
				Response.Listener<JSONObject> listener,
				Response.ErrorListener errorListener) {
			super(url, jsonRequest, listener, errorListener);
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			// BASE_URL is read at send time: a base URL containing "test2" selects the test
			// credentials, and any other selects the regular ones.
			if(AppConstants.BASE_URL.contains("test2"))
				return createBasicAuthHeader("YOUR_USERNAME","YOUR_TEST_PASSWORD");
			else
				return createBasicAuthHeader("YOUR_USERNAME","YOUR_PASSWORD");
		}

		Map<String, String> createBasicAuthHeader(String username,
				String password) {
			Map<String, String> headerMap = new HashMap<String, String>();

			// NO_WRAP keeps the Base64 text on a single line, as a header value needs; getBytes()
			// uses the platform default charset.
			String credentials = username + ":" + password;
			String encodedCredentials = Base64.encodeToString(
					credentials.getBytes(), Base64.NO_WRAP);
			headerMap.put("Authorization", "Basic " + encodedCredentials);
			headerMap.put("Content-Type", "application/json");
			return headerMap;
		}

	}
}
