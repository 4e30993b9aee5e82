package com.mobile.connect.provider;

import android.content.Context;

import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;

/**
 * getPaymentParamsFactory returns null unless a subclass overrides it, so callers must handle a
 * null factory.
 */
public abstract class Provider implements PWProvider {

    /**
     * The name of this provider.
     */
    protected String _providerName;

    /**
     * The provider's mode
     */
    private PWConnect.PWProviderMode _providerMode;

    /**
     * The context is kept only for subclasses, through getContext.
     */
    private Context _context;

    public Provider(Context context, PWConnect.PWProviderMode providerMode, String providerName) {
        _providerMode = providerMode;
        _context = context;
        _providerName = providerName;
    }

    protected Context getContext() {
        return _context;
    }

    /**
     * Returns null by default. Override to provide a factory for payment parameters for your payment provider.
     *
     * @return The payment parameters factory.
     */
    @Override
    public PWPaymentParamsFactory getPaymentParamsFactory() {
        return null;
    }

    /**
     * Create a transaction for this provider from the given payment parameters.
     *
     * @param paymentParams The parameters associated with this transaction.
     * @return the transaction.
     */
    protected Transaction createTransaction(PWPaymentParams paymentParams) throws PWException {
        // The mobile reference id is passed as null, so a created transaction has no mobile
        // identifier until setMobileIdentifier is called. Validation may throw PWException.
        return Transaction.createTransaction(paymentParams, _providerName, null);
    }
}
