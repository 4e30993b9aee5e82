package com.mobile.connect.payment.debit;

import com.mobile.connect.payment.PWPaymentParams;

/**
 * Payment parameters for a debit card scheme.
 */
public class DebitCardParams {

	
	/**
	 * No card data is held here. Every getter and setter reads or writes the wrapped payment
	 * params under keys prefixed "dc_", so any change is visible through the wrapped object.
	 */
	private PWPaymentParams _wrappedAround;
	
	/**
	 * Do NOT use method. Internal use only
	 * @param paymentParams
	 */
	private DebitCardParams(PWPaymentParams paymentParams) {
		_wrappedAround = paymentParams;
	}
	
	/**
	 * wrapAround - wrapping a DebitCardParams object around a normal payment param object
	 * @param paymentParams - to be wrapped payment param object
	 * @return DebitCardParams object
	 */
	public static DebitCardParams wrapAround(PWPaymentParams paymentParams) {
		return new DebitCardParams(paymentParams);
	}
	
	
	/**
     * Masks the debit card data. Clears the CVV and keeps only the last 4 characters of the card number.
     * Note: If the card number has 4 or fewer characters, it is kept unchanged.
     * If no card number is set, only the CVV is cleared.
     * 
     */
	public void mask() {
		// The CVV is set to an empty string rather than removed, so after masking getCVV returns
		// "" instead of null.
		String maskedValue = "";
		setCVV(maskedValue);

		// Without a number there is nothing to shorten, and calling length() on null would throw.
		if(getNumber() != null) {
			String number = getNumber();
			// This keeps the last 4 characters, so "1234567890123456" becomes "3456". For 4 or
			// fewer characters the start index is 0, which keeps the value whole and never passes
			// a negative index.
			maskedValue = number.substring(number.length() > 4 ? number.length() - 4 : 0);
			setNumber(maskedValue);
		}
	}

    /**
     * Set debit card number
     * 
     * @param number
     */
	private void setNumber(String number) {
		_wrappedAround.getParams().put("dc_number", number);
	}
	
    /**
     * Set card verification value (CVV)
     * @param cvv
     */
	private void setCVV(String cvv) {
		_wrappedAround.getParams().put("dc_cvv", cvv);
	}
	
    /**
	 * Get card holder name
	 * @return {@link java.lang.String}
	 */
	public String getName() {
		return (String) _wrappedAround.getParams().get("dc_name");
	}

	/**
	 * Get debit card number
	 * @return {@link java.lang.String}
	 */
	public String getNumber() {
		return (String) _wrappedAround.getParams().get("dc_number");
	}


	/**
	 * Get expiry year
	 * @return {@link java.lang.String}
	 */
	public String getExpiryYear() {
		return (String) _wrappedAround.getParams().get("dc_year");
	}

	/**
	 * Get expiry month
	 * @return {@link java.lang.String}
	 */
	public String getExpiryMonth() {
		return (String) _wrappedAround.getParams().get("dc_month");
	}

	/**
	 * Get card verification value (CVV)
	 * @return {@link java.lang.String}
	 */
	public String getCVV() {
		return (String) _wrappedAround.getParams().get("dc_cvv");
	}

    /**
     * Get card type
     * @return {@link PWDebitCardType}
     */
	public PWDebitCardType getType() {
		return PWDebitCardType.getByIdentifier((String) _wrappedAround.getParams().get("dc_type"));
	}
	
	/**
	 * Get start year
	 * @return {@link java.lang.String}
	 */
	public String getStartYear() {
		return (String) _wrappedAround.getParams().get("dc_start_year");
	}

	/**
	 * Get start month
	 * @return {@link java.lang.String}
	 */
	public String getStartMonth() {
		return (String) _wrappedAround.getParams().get("dc_start_month");
	}

	/**
	 * Get card issue number
	 * @return {@link java.lang.String}
	 */
	public String getIssueNumber() {
		return (String) _wrappedAround.getParams().get("dc_issuenumber");
	}
}
