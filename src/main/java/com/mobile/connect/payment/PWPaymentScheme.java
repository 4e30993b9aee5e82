/*
 * The four payment schemes a set of payment params can carry.
 */
package com.mobile.connect.payment;

public enum PWPaymentScheme {
    CREDIT_CARD,
    DEBIT_CARD,
    DIRECT_DEBIT_INTERNATIONAL,
    DIRECT_DEBIT_NATIONAL
}
