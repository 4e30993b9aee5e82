/*
 * Names the four payment operations, each paired with the two-letter payment code it sends.
 */
package com.mobile.connect.provider.async;

public enum TransactionMethod {
	
	PREAUTHORIZATION("PA"),
	CAPTURE("CP"),
	DEBIT("DB"),
	REGISTRATION("RG");

	private final String _paymentCode;
	
	TransactionMethod(String paymentCode){
		_paymentCode = paymentCode;
	}
	
	public String getPaymentCode(){
		return _paymentCode;
	}
}
