package com.mobile.connect.payment.directdebit;

import com.mobile.connect.payment.PWPaymentParams;

/**
 * Payment parameters for the international direct debit SEPA scheme.
 */
public final class InternationalDirectDebitParams {

	/**
	 * All values live in the wrapped payment params under keys prefixed "dd_". This class keeps
	 * only the reference.
	 */
	private PWPaymentParams _wrappedAround;
	
	public static InternationalDirectDebitParams wrapAround(PWPaymentParams paymentParams) {
		return new InternationalDirectDebitParams(paymentParams);
	}
	
	private InternationalDirectDebitParams(PWPaymentParams paymentParams) {
		_wrappedAround = paymentParams;
	}
	
	 /**
     * Masks the IBAN, keeping only its last 4 characters.
     * Note: If the IBAN has 4 or fewer characters, it is kept unchanged.
     * If no IBAN is set, method will return immediately.
     * 
     */
	public void mask() {
		// Unlike the debit card mask, nothing else is cleared. A missing IBAN leaves the params
		// untouched.
		if(getIBAN() != null) {
			String iban = getIBAN();
			// A 22-character IBAN such as "XX00123456789012345678" starts at index 18 and becomes
			// "5678". With 4 or fewer characters the start is 0 and the value stays whole.
			String maskedValue = iban.substring(iban.length() > 4 ? iban.length() - 4 : 0);
			setIBAN(maskedValue);
		}
		
	}
	 /**
	 * Get IBAN
	 * @return {@link java.lang.String}
	 */
	public String getIBAN() {
		return (String) _wrappedAround.getParams().get("dd_iban");
	}
	
    /**
     * Set IBAN
     */
	private void setIBAN(String maskediban) {
		// This setter is private, so only mask can replace the stored IBAN.
		_wrappedAround.getParams().put("dd_iban", maskediban);
	}

	/**
	 * Get BIC
	 * @return {@link java.lang.String}
	 */
	public String getBIC() {
		return (String) _wrappedAround.getParams().get("dd_bic");
	}

	/**
	 * Get name of the account holder
	 * @return {@link java.lang.String}
	 */
	public String getName() {
		return (String) _wrappedAround.getParams().get("dd_name");
	}

	/**
	 * Get mandate id
	 * @return {@link java.lang.String}
	 */
	public String getMandateID() {
		return (String) _wrappedAround.getParams().get("dd_mandate_id");
	}

	 /**
     * Get date of signature
     * @return date of signature
     */
	public String getDateOfSignature() {
		return (String) _wrappedAround.getParams().get("dd_date_of_signature");
	}

	/**
     * Get due date
     * @return due date
     */
	public String getDueDate() {
		return (String) _wrappedAround.getParams().get("dd_due_date");
	}
}
