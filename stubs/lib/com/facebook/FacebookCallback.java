/* Stand-in for the Facebook SDK's FacebookCallback (the real SDK is a sign-in service and is not rebuilt here). */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
