/*
 * Stands in for the payment gateway. It makes no network call and declines every registration,
 * tokenization and debit through the failure listener. The decision is gatewayResult(); only
 * tests may override it.
 */
package com.mobile.connect.provider;

import android.content.Context;

import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;
import com.mobile.connect.payment.PaymentParamsFactory;
import com.mobile.connect.provider.async.TransactionMethod;
import com.mobile.connect.provider.async.TransactionStateValidator;

public class GatewayProvider extends Provider {

    public GatewayProvider(Context context, PWConnect.PWProviderMode providerMode) {
        super(context, providerMode, "gateway");
    }

    @Override
    public PWPaymentParamsFactory getPaymentParamsFactory() {
        return new PaymentParamsFactory();
    }

    @Override
    public void createAndRegisterObtainTokenTransaction(PWPaymentParams paymentParams,
                                                        PWTransactionListener listener) throws PWException {
        Transaction transaction = createTransaction(paymentParams);
        PWError error = gatewayResult(transaction);
        if (error != null) {
            listener.creationAndRegistrationFailed(transaction, error);
        } else {
            listener.creationAndRegistrationSucceeded(transaction);
        }
    }

    @Override
    public void obtainTokenTransaction(PWTransaction transaction, PWTransactionListener transactionListener,
                                       PWTokenObtainedListener tokenObtainedListener) throws PWException {
        if (execute(transaction, TransactionMethod.REGISTRATION, transactionListener)) {
            tokenObtainedListener.obtainedToken(TokenType.addPrefix(transaction.getProcessorUniqueIdentifier(),
                    transaction.getPaymentParams().getScheme()), transaction);
        }
    }

    @Override
    public void debitTransaction(PWTransaction transaction, PWTransactionListener listener) throws PWException {
        if (execute(transaction, TransactionMethod.DEBIT, listener)) {
            listener.transactionSucceeded(transaction);
        }
    }

    protected PWError gatewayResult(PWTransaction transaction) {
        return PWError._processorError("declined", "The payment was declined");
    }

    private boolean execute(PWTransaction transaction, TransactionMethod method,
                            PWTransactionListener listener) throws PWException {
        PWException.checkNotNull(transaction, PWError._getTransactionIncorrectStateError());
        TransactionStateValidator validator = new TransactionStateValidator(transaction, method);
        PWError stateError = validator.isInCorrectInitialState();
        if (stateError != null) {
            throw new PWException(stateError);
        }
        PWError error = gatewayResult(transaction);
        if (error != null) {
            transaction.setTransactionState(validator.getErrorState());
            listener.transactionFailed(transaction, error);
            return false;
        }
        transaction.setTransactionState(validator.getTargetState());
        return true;
    }
}
