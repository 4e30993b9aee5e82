/* Stand-in for the Facebook SDK's LoginButton: a click signs in the local identity of GraphRequest.LOCAL_USER at once and hands its AccessToken to the registered callback (the real SDK is a sign-in service and is not rebuilt here). */
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public void setFragment(Fragment fragment) {
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (callback != null) {
            AccessToken token = new AccessToken("local-access-token-" + GraphRequest.LOCAL_USER.get("id"));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
