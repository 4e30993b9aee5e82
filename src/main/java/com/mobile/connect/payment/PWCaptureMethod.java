package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The capture method.
 * 
 */
public enum PWCaptureMethod implements Parcelable {

	/**
	 * An unknown capture method.
	 */
	PWUnknownCaptureMethod(""),

	/**
	 * Data entered manually
	 */
	PWManualEntry("manual");

	private String _identifier;

	private PWCaptureMethod(String identifier) {
		this._identifier = identifier;
	}

	/**
	 * Gets the identifier for the capture method.
	 * 
	 * @return the identifier.
	 */
	public String getIdentifier() {
		return _identifier;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the ordinal is written, and CREATOR indexes values() with it. Constant order is
		// therefore the parcel format, and an out-of-range value throws.
		dest.writeInt(this.ordinal());
	}

	public static final Parcelable.Creator<PWCaptureMethod> CREATOR = new Parcelable.Creator<PWCaptureMethod>() {

		@Override
		public PWCaptureMethod createFromParcel(Parcel source) {
			return values()[source.readInt()];
		}

		@Override
		public PWCaptureMethod[] newArray(int size) {
			return new PWCaptureMethod[size];
		}
	};
}
