/*
 * Declares what a payment provider offers: a debit transaction, a token-obtaining transaction,
 * creating a token transaction from payment parameters, and a payment parameters factory. The
 * transaction methods return nothing, take listeners and may throw PWException.
 */
package com.mobile.connect.provider;

import com.mobile.connect.exception.PWException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;

public interface PWProvider {

    void debitTransaction(PWTransaction transaction,
                          PWTransactionListener listener) throws PWException;

    /**
     * Takes separate listeners for the transaction and for the obtained token.
     */
    void obtainTokenTransaction(PWTransaction transaction,
                                PWTransactionListener transactionListener,
                                PWTokenObtainedListener tokenObtainedListener) throws PWException;

    /**
     * Starts from bare payment parameters rather than a PWTransaction.
     */
    void createAndRegisterObtainTokenTransaction(PWPaymentParams paymentParams,
                                                 PWTransactionListener listener) throws PWException;

    /**
     * Acquires the payment parameters factory.
     *
     * @return The payment parameters factory.
     */
    PWPaymentParamsFactory getPaymentParamsFactory();

}
