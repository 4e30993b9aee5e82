/*
 * Card brands accepted when building card tokenization params.
 */
package com.mobile.connect.payment.credit;

public enum PWCreditCardType {
    VISA,
    MASTERCARD,
    DINERS,
    JCB,
    AMEX
}
