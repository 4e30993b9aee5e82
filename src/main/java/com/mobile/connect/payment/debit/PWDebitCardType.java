/*
 * Debit card types; getByIdentifier matches names ignoring case, so maestro finds MAESTRO, and it
 * returns null when nothing matches.
 */
package com.mobile.connect.payment.debit;

public enum PWDebitCardType {
    MAESTRO;

    public static PWDebitCardType getByIdentifier(String identifier) {
        for (PWDebitCardType type : values()) {
            if (type.name().equalsIgnoreCase(identifier)) {
                return type;
            }
        }
        return null;
    }
}
