/*
 * Validates raw card fields and packs them into PaymentParams for a credit card tokenization
 * request, under fixed cc_ keys in its params map. Each check pairs a condition with its own
 * PWError, so the first failing field decides the error.
 */
package com.mobile.connect.payment;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.provider.async.TransactionUtils;

import java.util.Map;

public class PaymentParamsFactory implements PWPaymentParamsFactory {

    @Override
    public PWPaymentParams createCreditCardTokenizationParams(String cardHolder,
            PWCreditCardType cardBrand, String cardNumber, String cardExpiryYear,
            String cardExpiryMonth, String cardSecurityCode) throws PWException {
        PWException.checkArgument(cardHolder != null && cardHolder.trim().length() > 0, PWError._getPaymentParamAccountHolderError());
        PWException.checkNotNull(cardBrand, PWError._getPaymentParamInvalidCCBrand());
        // These are whole-string matches. The card number must be 12 to 19 digits only, so a
        // number with spaces fails. The month must be two digits from 01 to 12, so 7 fails and 07
        // passes. The year must be four digits, and the security code three or four digits.
        PWException.checkArgument(cardNumber != null && cardNumber.matches("\\d{12,19}"), PWError._getPaymentParamAccountNumberError());
        PWException.checkArgument(cardExpiryMonth != null && cardExpiryMonth.matches("0[1-9]|1[0-2]"), PWError._getPaymentParamCardMonthMalformedError());
        PWException.checkArgument(cardExpiryYear != null && cardExpiryYear.matches("\\d{4}"), PWError._getPaymentParamCardYearMalformedError());
        PWException.checkArgument(cardSecurityCode != null && cardSecurityCode.matches("\\d{3,4}"), PWError._getPaymentParamInvalidCVVError());

        // The amount is 0, the currency is fixed to US dollars and the subject is null; only the
        // params map carries card data.
        PaymentParams paymentParams = new PaymentParams(PWPaymentScheme.CREDIT_CARD, 0, PWCurrency.US_DOLLAR, null);
        Map<String, String> params = paymentParams.getParams();
        params.put("cc_name", cardHolder);
        params.put("cc_type", TransactionUtils.creditCardTypeRepresentation(cardBrand));
        params.put("cc_number", cardNumber);
        params.put("cc_month", cardExpiryMonth);
        params.put("cc_year", cardExpiryYear);
        params.put("cc_cvv", cardSecurityCode);
        return paymentParams;
    }
}
