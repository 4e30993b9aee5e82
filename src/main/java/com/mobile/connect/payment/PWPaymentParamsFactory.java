package com.mobile.connect.payment;

import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.credit.PWCreditCardType;

/**
 * This interface is needed to create payment parameters. Since in theory not
 * everybody would want to instantiate just one instance of the parameters of a
 * transaction, only the interface to do so will be provided.
 *
 */
public interface PWPaymentParamsFactory {

  /**
   * Prepares credit card parameters to be used in case the merchant wants to create an user
   * authorised token and register the transaction.
   *
   * @param merchantId the merchant id
   * @param cardBrand Type of card (Visa,Amex, Mastercard...)
   * @param cardExpiredMonth expiry month (up to 12)
   * @param cardExpiredYear expiry year
   * @param cardSecurityCode 3 digit value (4 for Amex)
   * @param cardHolder the card holder
   * @return The payment parameters which are needed for tokenization.
   */
  public PWPaymentParams createCreditCardTokenizationParams(String merchantId,
      PWCreditCardType cardBrand, String cardExpiredMonth, String cardExpiredYear,
      String cardSecurityCode, String cardHolder) throws PWException;
}
