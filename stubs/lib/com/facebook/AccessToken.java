/* Stand-in for the Facebook SDK's AccessToken: the token of the local sign-in, current from login until LoginManager.logOut() (the real SDK is a sign-in service and is not rebuilt here). */
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
