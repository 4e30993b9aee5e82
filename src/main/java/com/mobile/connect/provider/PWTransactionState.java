/*
 * The states a transaction can be in, from initialized to completed.
 */
package com.mobile.connect.provider;

public enum PWTransactionState {
    INITIALIZED_NOT_PROCESSED,
    PREAUTHORIZED,
    COMPLETED_OK
}
