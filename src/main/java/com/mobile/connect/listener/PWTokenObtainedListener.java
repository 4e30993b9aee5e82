/*
 * Callback that receives an obtained token together with its transaction.
 */
package com.mobile.connect.listener;

import com.mobile.connect.provider.PWTransaction;

public interface PWTokenObtainedListener {

    void obtainedToken(String token, PWTransaction transaction);
}
