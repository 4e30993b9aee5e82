/*
 * Binder that clients of PWConnectService use to set up a payment provider and run token and debit
 * transactions against it. initializeProvider must come first: every transaction method and
 * getPaymentParamsFactory go through provider(), which throws PWProviderNotInitializedException
 * until a provider exists. Results come back through one Dispatcher, which is passed to the
 * provider as its listener. The Dispatcher relays each callback to the listeners registered here,
 * in the order they were added.
 */
package com.mobile.connect.service;

import android.content.Context;
import android.os.Binder;
import android.text.TextUtils;

import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.exception.PWProviderNotInitializedException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;
import com.mobile.connect.provider.GatewayProvider;
import com.mobile.connect.provider.PWProvider;
import com.mobile.connect.provider.PWTransaction;

import java.util.ArrayList;
import java.util.List;

public class PWProviderBinder extends Binder {

    private final Context _context;
    private PWProvider _provider;
    /**
     * Registration lists. The add methods skip null and anything already present by equals, so a
     * listener is called once per event however often it is added.
     */
    private final List<PWTransactionListener> _transactionListeners = new ArrayList<PWTransactionListener>();
    private final List<PWTokenObtainedListener> _tokenListeners = new ArrayList<PWTokenObtainedListener>();
    private final Dispatcher _dispatcher = new Dispatcher();

    public PWProviderBinder(Context context) {
        _context = context;
    }

    public void initializeProvider(PWConnect.PWProviderMode mode, String applicationIdentifier,
                                   String profileToken) throws PWException {
        // The mode must be non-null and both strings non-empty; TextUtils.isEmpty treats null as
        // empty. Calling this again replaces the current provider.
        PWException.checkArgument(mode != null && !TextUtils.isEmpty(applicationIdentifier)
                && !TextUtils.isEmpty(profileToken), PWError._getInitCredentialsError());
        _provider = createProvider(_context, mode);
    }

    /**
     * Override point that lets a subclass supply another PWProvider for the mode; the default is a
     * GatewayProvider.
     */
    protected PWProvider createProvider(Context context, PWConnect.PWProviderMode mode) {
        return new GatewayProvider(context, mode);
    }

    public void addTokenObtainedListener(PWTokenObtainedListener listener) {
        if (listener != null && !_tokenListeners.contains(listener)) {
            _tokenListeners.add(listener);
        }
    }

    public void addTransactionListener(PWTransactionListener listener) {
        if (listener != null && !_transactionListeners.contains(listener)) {
            _transactionListeners.add(listener);
        }
    }

    public PWPaymentParamsFactory getPaymentParamsFactory() throws PWProviderNotInitializedException {
        return provider().getPaymentParamsFactory();
    }

    public void createAndRegisterObtainTokenTransaction(PWPaymentParams paymentParams) throws PWException {
        // The null check comes before provider(), so a null argument is reported even when the
        // provider is not initialized yet.
        PWException.checkNotNull(paymentParams, PWError._getPaymentParamNotProvidedError());
        provider().createAndRegisterObtainTokenTransaction(paymentParams, _dispatcher);
    }

    public void obtainToken(PWTransaction transaction) throws PWException {
        // The same dispatcher fills both listener parameters, covering transaction and token
        // callbacks.
        provider().obtainTokenTransaction(transaction, _dispatcher, _dispatcher);
    }

    public void debitTransaction(PWTransaction transaction) throws PWException {
        provider().debitTransaction(transaction, _dispatcher);
    }

    private PWProvider provider() throws PWProviderNotInitializedException {
        if (_provider == null) {
            throw new PWProviderNotInitializedException();
        }
        return _provider;
    }

    /**
     * Single fan-out listener handed to the provider. Each method loops over a copy of the list,
     * so a listener that registers another during a callback does not break the loop; the new one
     * hears only later events.
     */
    private class Dispatcher implements PWTransactionListener, PWTokenObtainedListener {

        @Override
        public void obtainedToken(String token, PWTransaction transaction) {
            for (PWTokenObtainedListener listener : new ArrayList<PWTokenObtainedListener>(_tokenListeners)) {
                listener.obtainedToken(token, transaction);
            }
        }

        @Override
        public void creationAndRegistrationSucceeded(PWTransaction transaction) {
            for (PWTransactionListener listener : new ArrayList<PWTransactionListener>(_transactionListeners)) {
                listener.creationAndRegistrationSucceeded(transaction);
            }
        }

        @Override
        public void creationAndRegistrationFailed(PWTransaction transaction, PWError error) {
            for (PWTransactionListener listener : new ArrayList<PWTransactionListener>(_transactionListeners)) {
                listener.creationAndRegistrationFailed(transaction, error);
            }
        }

        @Override
        public void transactionSucceeded(PWTransaction transaction) {
            for (PWTransactionListener listener : new ArrayList<PWTransactionListener>(_transactionListeners)) {
                listener.transactionSucceeded(transaction);
            }
        }

        @Override
        public void transactionFailed(PWTransaction transaction, PWError error) {
            for (PWTransactionListener listener : new ArrayList<PWTransactionListener>(_transactionListeners)) {
                listener.transactionFailed(transaction, error);
            }
        }
    }
}
