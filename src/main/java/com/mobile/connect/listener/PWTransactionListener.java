/*
 * Callbacks for two stages of a transaction: creation and registration, then the transaction
 * itself, each reporting success or failure with a PWError.
 */
package com.mobile.connect.listener;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.provider.PWTransaction;

public interface PWTransactionListener {

    void creationAndRegistrationSucceeded(PWTransaction transaction);

    void creationAndRegistrationFailed(PWTransaction transaction, PWError error);

    void transactionSucceeded(PWTransaction transaction);

    void transactionFailed(PWTransaction transaction, PWError error);
}
