package com.mobile.connect.payment;

import android.os.Parcelable;

import java.util.Map;

/**
 * This class represents the paramters for any transaction.
 * 
 */
public interface PWPaymentParams extends Parcelable {
	
	/**
	 * Gets the parameters stored for this transaction.
	 * 
	 * @return the parameters.
	 */
	public Map<String, String> getParams();

	/**
	 * Gets the criterions for this transaction.
	 * 
	 * @return the criterions.
	 */
	public Map<String, String> getCriterions();

	/**
	 * Gets the currency.
	 * 
	 * @return the currency (ISO4217 encoded).
	 */
	public PWCurrency getCurrency();

	/**
	 * Gets the amount.
	 * 
	 * @return the amount.
	 */
	public double getAmount();

	/**
	 * Gets the scheme for this transaction.
	 * 
	 * @return the scheme.
	 */
	public PWPaymentScheme getScheme();

	/**
	 * Gets the subject for this transaction.
	 * 
	 * @return the subject.
	 */
	public String getSubject();

	/**
	 * Gets the capture method.
	 * 
	 * @return the capture method.
	 */
	public PWCaptureMethod getCaptureMethod();

	/**
	 * Gets the customer identifier.
	 * 
	 * @return the customer identifier.
	 */
	public String getCustomIdentifier();

	/**
	 * Sets the customer identifier.
	 * 
	 * @param customIdentifier the customer identifier.
	 */
	public void setCustomIdentifier(String customIdentifier);

	/**
	 * Gets the payment location stored for this transaction.
	 * 
	 * @return the payment location.
	 */
	public PWPaymentLocation getPaymentLocation();

	/**
	 * Gets the customer email.
	 * 
	 * @return the customer email.
	 */
	public String getCustomerEmail();
	
	/**
	 * Gets the customer's given name.
	 * 
	 * @return the customer's given name.
	 */
	public String getCustomerGivenName();
	
	/**
	 * Gets the customer's family name.
	 * 
	 * @return the customer's family name.
	 */
	public String getCustomerFamilyName();
	
	/**
	 * Gets the customer's address city.
	 * 
	 * @return the customer's address city.
	 */
	public String getCustomerAddressCity();
	
	/**
	 * Gets the customer's address state.
	 * 
	 * @return the customer's address state.
	 */
	public String getCustomerAddressState();
	
	/**
	 * Gets the customer's address streetname.
	 * 
	 * @return the customer's address streetname.
	 */
	public String getCustomerAddressStreet();
	
	/**
	 * Gets the customer's address country code.
	 * 
	 * @return the customer's address country code.
	 */
	public String getCustomerAddressCountryCode();
	
	/**
	 * Gets the customers's address zip code.
	 * 
	 * @return the customers's address zip code.
	 */
	public String getCustomerAddressZip();

	/**
	 * Gets the customer's IP.
	 * 
	 * @return the customer's IP.
	 */
	public String getCustomerIP();
	
	
}
