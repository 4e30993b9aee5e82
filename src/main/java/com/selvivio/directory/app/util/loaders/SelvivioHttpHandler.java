package com.selvivio.directory.app.util.loaders;

/**
 * Callbacks of one web-service call, driven by JSONParser: onStart before an upload, then either
 * onSuccess followed by onFinish, or onFailure alone. Subclasses override what they need and call
 * super.
 */
public abstract class SelvivioHttpHandler {

    public void onStart() {
    }

    public void onSuccess(String response) {
    }

    public void onFailure(Throwable error, String message) {
    }

    public void onFinish() {
    }
}
