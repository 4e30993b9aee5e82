package com.mobile.connect.payment;

import android.os.Parcelable;

/**
 * This interface represents a payment location, i.e. the GPS location of the
 * device taking the payment. Note: this is just an object that stores data.
 * It does not judge whether or not the information provided is correct.
 * 
 */
public interface PWPaymentLocation extends Parcelable {

	/**
	 * Gets the latitude. Valid values are between -90.00000 and 90.00000
	 * 
	 * @return the latitude encoded as a string.
	 */
	public String getLatitude();

	/**
	 * Gets the longitude.
	 * 
	 * @return the logitude encoded as a string (East should be positve and West
	 *         negative).
	 */
	public String getLongitude();

	/**
	 * Gets the accuracy.
	 * 
	 * @return the accuracy expressed (in meters).
	 */
	public String getAccuracy();

}
