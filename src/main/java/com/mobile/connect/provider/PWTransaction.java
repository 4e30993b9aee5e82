/*
 * Describes a transaction that can be passed in an Android Parcel: its session, payment parameters
 * and state, plus processor identifiers and date set later.
 */
package com.mobile.connect.provider;

import android.os.Parcelable;

import com.mobile.connect.payment.PWPaymentParams;

public interface PWTransaction extends Parcelable {

    String getSessionIdentifier();

    PWPaymentParams getPaymentParams();

    PWTransactionState getState();

    String getMobileIdentifier();

    void setMobileIdentifier(String mobileIdentifer);

    String getProcessorUniqueIdentifier();

    void setProcessorUniqueIdentifier(String id);

    void setProcessorShortIdentifier(String id);

    void setProcessorDate(String date);

    /**
     * Transaction starts in INITIALIZED_NOT_PROCESSED.
     */
    void setTransactionState(PWTransactionState ts);

}
