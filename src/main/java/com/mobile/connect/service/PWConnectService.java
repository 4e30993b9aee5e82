/*
 * Bound Android service that creates one PWProviderBinder when it is created and hands that same
 * binder to every client that binds.
 */
package com.mobile.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PWConnectService extends Service {

    private PWProviderBinder _binder;

    @Override
    public void onCreate() {
        super.onCreate();
        _binder = new PWProviderBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }
}
