/*
 * Payment parameters that Android can pass between components as a Parcel. The scheme, amount,
 * currency and subject are fixed at construction. Callers fill free-form key/value params and
 * criterions through the live maps the getters return, and can set a custom identifier later. The
 * capture method is always manual entry, and the location and customer getters always return null.
 * So only the constructed fields, the identifier and the two maps go through parceling.
 */
package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PaymentParams implements PWPaymentParams {

    /**
     * Returned as-is by getParams, so entries that callers put, such as the factory's card fields,
     * are part of what gets parceled.
     */
    private HashMap<String, String> _params = new HashMap<String, String>();
    private HashMap<String, String> _criterions = new HashMap<String, String>();
    private PWPaymentScheme _scheme;
    private double _amount;
    private PWCurrency _currency;
    private String _subject;
    private String _customIdentifier;

    public PaymentParams(PWPaymentScheme scheme, double amount, PWCurrency currency, String subject) {
        _scheme = scheme;
        _amount = amount;
        _currency = currency;
        _subject = subject;
    }

    public Map<String, String> getParams() {
        return _params;
    }

    public Map<String, String> getCriterions() {
        return _criterions;
    }

    public PWCurrency getCurrency() {
        return _currency;
    }

    public double getAmount() {
        return _amount;
    }

    public PWPaymentScheme getScheme() {
        return _scheme;
    }

    public String getSubject() {
        return _subject;
    }

    public PWCaptureMethod getCaptureMethod() {
        return PWCaptureMethod.PWManualEntry;
    }

    public String getCustomIdentifier() {
        return _customIdentifier;
    }

    public void setCustomIdentifier(String customIdentifier) {
        _customIdentifier = customIdentifier;
    }

    public PWPaymentLocation getPaymentLocation() {
        return null;
    }

    public String getCustomerEmail() {
        return null;
    }

    public String getCustomerGivenName() {
        return null;
    }

    public String getCustomerFamilyName() {
        return null;
    }

    public String getCustomerAddressCity() {
        return null;
    }

    public String getCustomerAddressState() {
        return null;
    }

    public String getCustomerAddressStreet() {
        return null;
    }

    public String getCustomerAddressCountryCode() {
        return null;
    }

    public String getCustomerAddressZip() {
        return null;
    }

    public String getCustomerIP() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; swapping two writes would make each read take the other's value. The scheme goes
        // in as its ordinal, so it must be non-null.
        dest.writeInt(_scheme.ordinal());
        dest.writeDouble(_amount);
        dest.writeParcelable(_currency, 0);
        dest.writeString(_subject);
        dest.writeString(_customIdentifier);
        dest.writeMap(_params);
        dest.writeMap(_criterions);
    }

    @SuppressWarnings("unchecked")
    private PaymentParams(Parcel in) {
        // Maps the ordinal back with values(), so reordering PWPaymentScheme changes which scheme
        // an index means. The two maps already exist from their field initializers, so readMap
        // fills them.
        _scheme = PWPaymentScheme.values()[in.readInt()];
        _amount = in.readDouble();
        _currency = in.readParcelable(PWCurrency.class.getClassLoader());
        _subject = in.readString();
        _customIdentifier = in.readString();
        in.readMap(_params, String.class.getClassLoader());
        in.readMap(_criterions, String.class.getClassLoader());
    }

    public static final Parcelable.Creator<PaymentParams> CREATOR = new Parcelable.Creator<PaymentParams>() {
        public PaymentParams createFromParcel(Parcel in) {
            return new PaymentParams(in);
        }

        public PaymentParams[] newArray(int size) {
            return new PaymentParams[size];
        }
    };
}
