/*
 * Builds request payloads for the HTTP layer and passes them to JSONParser. It stamps outgoing
 * JSON with shared client fields: language, OS, device type and package version code. It can also
 * wrap a body with an auth digest, or turn a picture into a Base64 JPEG string for the upload
 * call. The constructor must finish first, since it resolves the PackageInfo and device type that
 * every later payload reads. Apart from that, calls share no state beyond the parser and context.
 */
package com.selvivio.directory.app.util.json;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.HashText;
import com.selvivio.directory.app.util.loaders.SelvivioHttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

public class JsonGetter {

    private JSONParser jsonParser = null;
    private Context context = null;

    /**
     * Set only when the context is an Activity; for any other context it stays empty and is sent
     * that way.
     */
    private String deviceType = "";
    private PackageManager pm = null;
    /**
     * Stays null if the package lookup below fails. getData and prepareAuthKey both read
     * versionCode from it.
     */
    private PackageInfo pInfo = null;
    private Boolean isTablet;

    public JsonGetter(Context context) {
	this.jsonParser = new JSONParser();
	this.context = context;
	if (this.context instanceof Activity) {
	    this.pm = context.getPackageManager();
	} else {
	    this.pm = context.getPackageManager();
	}
	try {
	    // The lookup uses a fixed package name rather than the context's own package, so the
	    // version code comes from that package only.
	    this.pInfo = this.pm.getPackageInfo("com.selvivio.directory", 0);
	} catch (PackageManager.NameNotFoundException e1) {
	    e1.printStackTrace();
	}
	// Reading the isTablet resource is limited to Activity contexts, so a service or application
	// context never sets isTablet or deviceType.
	if (this.context instanceof Activity) {
	    // boolean resource telling whether the device is a tablet
	    isTablet = this.context.getResources().getBoolean(R.bool.isTablet);
	    if (isTablet) {
		deviceType = "tablet";
	    } else {
		deviceType = "smartPhone";
	    }
	}
    }

    /**
     * Fits the bitmap inside a square of maxImageSize by applying one ratio to both sides, which
     * keeps the aspect ratio. Images smaller than the box are enlarged, not left alone.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
	    boolean filter) {
	// The smaller of the two ratios wins so that neither side exceeds the bound. For example,
	// 4000x3000 with 2048 gives min(0.512, 0.683) = 0.512, so 2048x1536. For 1000x500 it gives
	// min(2.048, 4.096) = 2.048, so 2048x1024.
	float ratio = Math.min(
		(float) maxImageSize / realImage.getWidth(),
		(float) maxImageSize / realImage.getHeight());
	int width = Math.round((float) ratio * realImage.getWidth());
	int height = Math.round((float) ratio * realImage.getHeight());

	Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height,
		filter);
	return newBitmap;
    }

    /**
     * Adds the common fields to the caller's own jsonSend object, so the caller sees them added,
     * then posts it through the parser.
     */
    public void getData(JSONObject jsonSend, String url,
		SelvivioHttpHandler handler) {

	try {

	    // Only a stored "en" maps to English; every other stored language value is sent as "ar".
	    if (AppInit.getLanguageShared(context).equals("en")) {
		jsonSend.put("language", "en");
	    } else {
		jsonSend.put("language", "ar");
	    }
	    jsonSend.put("OS", "android");
	    jsonSend.put("countryCode", AppInit.countryCode);
	    jsonSend.put("deviceType", deviceType);
	    jsonSend.put("versionCode", pInfo.versionCode);
	} catch (JSONException e) {
	    e.printStackTrace();
	}

	jsonParser.getJSONFromUrl(context, url, jsonSend, handler);
    }

    /**
     * Plain request: no language, OS, device or version fields are added here.
     */
    public void getData(String url,
		SelvivioHttpHandler handler) {
	jsonParser.getJSONFromUrl(context, url, handler);
    }

    /**
     * Reads the picture through the ContentResolver so content URIs work as well as files. It then
     * decodes, scales to at most 2048 on the longer side, JPEG-encodes and uploads.
     */
    public void sendFile(JSONObject jsonObject, String url, Uri contentURI,
	    SelvivioHttpHandler handler) throws Throwable {

	ContentResolver resolver = context.getContentResolver();
	InputStream inputStream = resolver.openInputStream(contentURI);

	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = false;
	// RGB_565 uses two bytes per pixel instead of four and drops alpha. That halves decode memory
	// before scaling.
	options.inPreferredConfig = Bitmap.Config.RGB_565;
	options.inDither = true;
	Bitmap bitmap;
	try {
	    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
	} finally {
	    if (inputStream != null) {
		inputStream.close();
	    }
	}

	// decodeStream returns null for data it cannot decode. Failing here keeps scaleDown from being
	// handed null.
	if (bitmap == null) {
	    throw new Throwable("error");
	}

	Bitmap newB = scaleDown(bitmap, 2048, false);
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	newB.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	// Flag 0 is Base64.DEFAULT, which inserts line breaks in the output. The encoded string is
	// passed to the upload as it is.
	String encoded = Base64.encodeToString(stream.toByteArray(), 0);
	jsonParser.getJSONFromUrlWithUpload(context, url, jsonObject, encoded,
		handler);
    }

    /**
     * Same pipeline as the URI variant, but it decodes straight from a file path and so has no
     * stream to close.
     */
    public void sendFile(JSONObject jsonObject, String url,
	    String sourceFile, SelvivioHttpHandler handler) throws Throwable {

	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = false;
	options.inPreferredConfig = Bitmap.Config.RGB_565;
	options.inDither = true;
	Bitmap bitmap = BitmapFactory.decodeFile(sourceFile, options);

	if (bitmap == null) {
	    throw new Throwable("error");
	}

	Bitmap newB = scaleDown(bitmap, 2048, false);
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	newB.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	byte[] byte_arr = stream.toByteArray();
	String encoded = Base64.encodeToString(byte_arr, 0);
	jsonParser.getJSONFromUrlWithUpload(context, url, jsonObject, encoded,
		handler);

    }

    /**
     * Decodes a file like sendFile but bounds the longer side at 750 instead of 2048, giving a
     * much smaller upload.
     */
    public void sendFileNew(JSONObject jsonObject, String url,
	    String sourceFile, SelvivioHttpHandler handler) throws Throwable {

	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = false;
	options.inPreferredConfig = Bitmap.Config.RGB_565;
	options.inDither = true;
	Bitmap bitmap = BitmapFactory.decodeFile(sourceFile, options);

	Bitmap newB = scaleDown(bitmap, 750, false);
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	newB.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	byte[] byte_arr = stream.toByteArray();
	String encoded = Base64.encodeToString(byte_arr, 0);
	jsonParser.getJSONFromUrlWithUpload(context, url, jsonObject, encoded,
		handler);

    }

    /**
     * For a bitmap already in memory: no decoding step, just scale to 750, JPEG-encode at quality
     * 100 and upload.
     */
    public void sendFileNewTheme(JSONObject jsonObject, String url,
		Bitmap bitmap, SelvivioHttpHandler handler) throws Throwable {

	Bitmap newB = scaleDown(bitmap, 750, false);
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	newB.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	byte[] byte_arr = stream.toByteArray();
	String encoded = Base64.encodeToString(byte_arr, 0);
	jsonParser.getJSONFromUrlWithUpload(context, url, jsonObject, encoded,
		handler);

    }

    /**
     * Adds the common fields to the caller's jsonObj, then returns a new wrapper holding that
     * body, an app name and an auth digest. countryCode is not added here, unlike getData.
     */
    public JSONObject prepareAuthKey(JSONObject jsonObj) {
	JSONObject jsonObjToSend = new JSONObject();
	try {
	    if (AppInit.getLanguageShared(context).equals("en")) {
		jsonObj.put("language", "en");
	    } else {
		jsonObj.put("language", "ar");
	    }

	    jsonObj.put("OS", "android");

	    jsonObj.put("deviceType", deviceType);
	    jsonObj.put("versionCode", pInfo.versionCode);

	    // The body goes in by reference after its fields are set, so the auth digest below is
	    // computed over the same content that is sent.
	    jsonObjToSend.put("bodyData", jsonObj);
	    jsonObjToSend.put("appName", "selvivioApp");
	    // auth is HashText.sha1 applied to the JSON text from addSecretKeyToJsonObject, which
	    // covers the secret entry plus every body field.
	    jsonObjToSend.put("auth",
		    HashText.sha1(addSecretKeyToJsonObject(jsonObj)));
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return jsonObjToSend;
    }

    /**
     * Builds the JSON text the digest is taken over. A LinkedHashMap keeps insertion order, so
     * "secret" always comes first, followed by the body's keys in the order jsonObj.keys() yields
     * them.
     */
    private String addSecretKeyToJsonObject(JSONObject jsonObj) {
	Map<String, Object> mapObj = new LinkedHashMap<String, Object>();
	mapObj.put("secret", "YOUR_API_SECRET");
	// If the body itself has a "secret" key, put replaces the value but LinkedHashMap keeps the
	// entry in first position.
	Iterator<?> iteratorObj = jsonObj.keys();
	String key;
	while (iteratorObj.hasNext()) {
	    try {
		key = iteratorObj.next().toString();
		mapObj.put(key, jsonObj.get(key));
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
	StringWriter writer = new StringWriter();
	try {
	    // Serialization uses json-simple's writer, not org.json. The exact text, and so the
	    // digest, follows that library's formatting and the map's key order.
	    JSONValue.writeJSONString(mapObj, writer);
	} catch (IOException e) {
	    e.printStackTrace();
	}
	String jsonText = writer.toString();
	return jsonText;

    }
}
