/* Stand-in for the Facebook SDK's CallbackManager: the local sign-in answers at once, so no activity result is ever its own (the real SDK is a sign-in service and is not rebuilt here). */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
