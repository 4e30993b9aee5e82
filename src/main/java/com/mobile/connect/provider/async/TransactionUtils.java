/*
 * Small string helpers for building request values: a shopper id, a formatted amount and card type
 * names.
 */
package com.mobile.connect.provider.async;

import android.content.Context;
import android.provider.Settings;

import com.mobile.connect.PWConnect;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.payment.debit.PWDebitCardType;

import java.util.Locale;

public class TransactionUtils {
	/**
	 * Joins a fixed prefix, the library version and the device's Android ID read from the system
	 * secure settings.
	 */
	public static String generateShopperId(Context context) {
		String androidID = Settings.Secure.getString(context
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		return "mobile.connect.android.v" + PWConnect.CONNECT_VERSION + "." + androidID;
	}
	
	public static String formatAmount(double amount){
		// Locale.US keeps the decimal separator a dot on every device, so 3.14159 becomes 3.14 and
		// 12.5 becomes 12.50.
		return String.format(Locale.US, "%.2f", amount);
	}

	public static String creditCardTypeRepresentation(PWCreditCardType ccType) {
		// A credit card type that has no case below yields an empty string, and the debit mapping
		// works the same way.
		String ret = "";
		switch (ccType) {
		case MASTERCARD:
			ret = "MASTER";
			break;
		case VISA:
			ret = "VISA";
			break;
		case DINERS:
			ret = "DINERS";
			break;
		case JCB:
			ret = "JCB";
			break;
		case AMEX:
			ret = "AMEX";
			break;
		}
		return ret;
	}
	
	public static String debitCardTypeRepresentation(PWDebitCardType ccType) {
		String ret = "";
		switch (ccType) {
		case MAESTRO:
			ret = "MAESTRO";
			break;
		}
		return ret;
	}

}
