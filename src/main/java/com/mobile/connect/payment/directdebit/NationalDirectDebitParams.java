package com.mobile.connect.payment.directdebit;

import com.mobile.connect.payment.PWPaymentParams;

/**
 * Payment parameters for the national direct debit scheme.
 */
public final class NationalDirectDebitParams {
	
	/**
	 * This uses the same "dd_name" key as the international wrapper, so both wrappers over one
	 * params object return the same holder name.
	 */
	private PWPaymentParams _wrappedAdound;
	
	public static NationalDirectDebitParams wrapAround(PWPaymentParams paymentParams) {
		return new NationalDirectDebitParams(paymentParams);
	}
	
	private NationalDirectDebitParams(PWPaymentParams paymentParams) {
		_wrappedAdound = paymentParams;
	}
	
	/**
     * Masks the bank account number, keeping only its last 4 characters.
     * Note: If the bank account number has 4 or fewer characters, it is kept unchanged.
     * If no bank account number is set, method will return immediately.
     * 
     */
	public void mask() {
		if(getBankAccountNumber() != null) {
			// The empty initial value is always overwritten before it is stored.
			String maskedValue = "";
			String bankAcc = getBankAccountNumber();
			// "0532013000" has 10 characters, so the value starts at index 6 and becomes "3000".
			// With 4 or fewer characters it is kept whole.
			maskedValue = bankAcc.substring(bankAcc.length() > 4 ? bankAcc.length() - 4 : 0);
			
			setBankAccountNumber(maskedValue);
		}
	}

    /**
     * Get bank identifier
     * @return the bank identifier
     */
	public String getBankIdentifier() {
		return (String) _wrappedAdound.getParams().get("dd_bank_identifier");
	}
	
    /**
     * Get bank account number
     * @return bank account number
     */
	public String getBankAccountNumber() {
		return (String) _wrappedAdound.getParams().get("dd_account_number");
	}

    /**
	 * Set masked bank account number
	 * @param bankAccountNumber
	 */
	private void setBankAccountNumber(String bankAccountNumber) {
		// getBankAccountNumber reads this same key, so later reads return the masked value.
		_wrappedAdound.getParams().put("dd_account_number", bankAccountNumber);
	}

    /**
     * Get bank country
     * @return  {@link java.lang.String} bank country
     */
	public String getBankCountryCode() {
		return (String) _wrappedAdound.getParams().get("dd_bank_country");
	}

	/**
     * Get account holder
     * @return  {@link java.lang.String} account holder
     */
	public String getName() {
		return (String) _wrappedAdound.getParams().get("dd_name");
	}
}
