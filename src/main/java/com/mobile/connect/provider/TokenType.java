package com.mobile.connect.provider;

import com.mobile.connect.payment.PWPaymentScheme;

/**
 * The different types of tokens, associated with payment parameters.
 */
public enum TokenType {

    PWCreditToken("cc", PWPaymentScheme.CREDIT_CARD),
    PWDirectDebitToken("dd", PWPaymentScheme.DIRECT_DEBIT_INTERNATIONAL),
    PWDebitCardToken("dc", PWPaymentScheme.DEBIT_CARD);

    private String tokenPrefix;
    private final PWPaymentScheme paymentScheme;


    /**
     * valueOf(PWPaymentScheme) is an overload beside the enum's built-in valueOf(String).
     */
    private TokenType(String prefix, PWPaymentScheme paymentScheme) {
        tokenPrefix = prefix;
        this.paymentScheme = paymentScheme;
    }

    /**
     * Gets the token type for a given payment scheme.
     *
     * @param paymentScheme The payment scheme.
     * @return The enum that represents the scheme.
     */
    public static TokenType valueOf(PWPaymentScheme paymentScheme) {
        // Switching on a null scheme throws NullPointerException. Any scheme not listed returns
        // null.
        switch (paymentScheme) {
            case CREDIT_CARD:
                return PWCreditToken;
            case DEBIT_CARD:
                return PWDebitCardToken;
            case DIRECT_DEBIT_INTERNATIONAL:
            // Both direct debit schemes share the "dd" prefix, so paymentSchemeForToken maps a
            // "dd" token back to DIRECT_DEBIT_INTERNATIONAL and never to the national scheme.
            case DIRECT_DEBIT_NATIONAL:
                return PWDirectDebitToken;
        }
        return null;
    }

    /**
     * Add a prefix to a "raw" token, i.e. {@link #PWCreditToken} as a Prefix to token <code>0123ABCD</code> would return <code>cc.0123ABCD</code>
     *
     * @param token         A raw token, e.g. <code>0123ABCD</code>
     * @param paymentScheme The scheme for which to add the prefix.
     * @return Prefixed token, e.g. <code>cc.0123ABCD</code>
     */
    public static String addPrefix(String token, PWPaymentScheme paymentScheme) {
        // CREDIT_CARD with "0123ABCD" gives "cc.0123ABCD". A scheme that valueOf does not map
        // yields null here, and the field access then throws NullPointerException.
        return valueOf(paymentScheme).tokenPrefix + "." + token;
    }

    /**
     * Convenience method to acquire the token type for a token string.
     *
     * @param token The token for which to acquire the token type.
     * @return The token type, or null if the prefix of the token was not matched.
     */
    public static TokenType tokenTypeForToken(String token) {
        // Only the first two characters are compared and the "." is not checked. A null token, or
        // one shorter than 2 characters, throws.
        String prefix = token.substring(0, 2);
        if (prefix.equals(TokenType.PWCreditToken.tokenPrefix)) {
            return TokenType.PWCreditToken;
        } else if (prefix.equals(TokenType.PWDirectDebitToken.tokenPrefix)) {
            return TokenType.PWDirectDebitToken;
        } else if (prefix.equals(TokenType.PWDebitCardToken.tokenPrefix)) {
            return TokenType.PWDebitCardToken;
        }

        return null;
    }

    /**
     * Convenience method to acquire the payment scheme associated with a token.
     *
     * @param token The token.
     * @return The payment scheme assocuated with the token, or null if the token prefix was not matched to a scheme.
     */
    public static PWPaymentScheme paymentSchemeForToken(String token) {
        TokenType tt = tokenTypeForToken(token);
        return tt != null ? tt.paymentScheme : null;
    }

    /**
     * Convenience method to get the raw token with the prefix stripped.
     *
     * @param prefixedToken The token containing the prefix.
     * @return The token with prefix stripped.
     */
    public static String rawToken(String prefixedToken) {
        // This drops exactly 3 characters, a two-letter prefix plus ".", so "cc.0123ABCD" gives
        // "0123ABCD". The prefix is not validated, and a token shorter than 3 characters throws.
        return prefixedToken.substring(3);
    }


}
