/*
 * Signals a provider call made before initialization, carrying the init error.
 */
package com.mobile.connect.exception;

public class PWProviderNotInitializedException extends PWException {

    public PWProviderNotInitializedException() {
        super(PWError._getInitError());
    }
}
