package com.mobile.connect.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWCurrency;
import com.mobile.connect.payment.PWPaymentParams;

/**
 * A transaction holds the payment parameters, the provider name, the identifiers assigned by the processor
 * and the current state. It can be passed in a {@link android.os.Parcel}.
 */
public class Transaction implements PWTransaction {

    private PWPaymentParams _paymentParams;

    private PWTransactionState _transactionState;

    private String _providerName;

    private String _mobileIdentifier;

    private String _processorUniqueIdentifier;

    private String _processorReferenceToIdentifier;

    private String _processorShortIdentifier;

    private String _processorDate;

    private String _sessionIdentifier;

    /**
     * Create a <i>new</i> transaction. The payment parameters must be set, with a non-negative amount and a currency.
     *
     * @param paymentParams         An object holding all parameters required for a transaction.
     * @param providerName          The name of the provider.
     * @param mobileReferenceId     The unique identifier of that transaction. This is optional.
     * @return An instance of the transaction class.
     */
    static Transaction createTransaction(PWPaymentParams paymentParams, String providerName, String mobileReferenceId)
            throws PWException {
        // The null check must come first, because getAmount and getCurrency below would otherwise
        // throw NullPointerException.
        PWException.checkNotNull(paymentParams, PWError._getPaymentParamAccountHolderError());
        // A zero amount passes. Only negative amounts are rejected.
        PWException.checkArgument(paymentParams.getAmount() >= 0, PWError._getPaymentParamAmountLowerZeroError());
        PWException.checkNotNull(paymentParams.getCurrency(), PWError._getPaymentParamError("currency"));

        return new Transaction(paymentParams, providerName, mobileReferenceId);
    }

    /**
     * Creates an empty transaction.
     */
    protected Transaction() {
    }

    /**
     * Creates a new transaction. Do not use this method, as it is implicitly in use when creating a transaction by using {@link #createTransaction(com.mobile.connect.payment.PWPaymentParams, String, String)}
     *
     * @param paymentParams     An object holding all parameters required for a transaction.
     * @param providerName      The name of the provider.
     * @param mobileReferenceId The unique identifier of that transaction. This is optional.
     */
    protected Transaction(PWPaymentParams paymentParams, String providerName, String mobileReferenceId) {
        _paymentParams = paymentParams;
        _providerName = providerName;
        _mobileIdentifier = mobileReferenceId;
        // Every transaction built with parameters starts in INITIALIZED_NOT_PROCESSED. The empty
        // constructor leaves the state null.
        _transactionState = PWTransactionState.INITIALIZED_NOT_PROCESSED;
    }

    public String getSessionIdentifier() {
        return _sessionIdentifier;
    }

    public void setSessionIdentifier(String sessionIdentifier) {
        _sessionIdentifier = sessionIdentifier;
    }

    public PWPaymentParams getPaymentParams() {
        return _paymentParams;
    }

    public PWTransactionState getState() {
        return _transactionState;
    }

    public String getMobileIdentifier() {
        return _mobileIdentifier;
    }

    public void setMobileIdentifier(String mobileIdentifier) {
        _mobileIdentifier = mobileIdentifier;
    }

    public String getProcessorUniqueIdentifier() {
        return _processorUniqueIdentifier;
    }

    public void setProcessorUniqueIdentifier(String processorUniqueIdentifier) {
        _processorUniqueIdentifier = processorUniqueIdentifier;
    }

    public void setProcessorShortIdentifier(String processorShortIdentifier) {
        _processorShortIdentifier = processorShortIdentifier;
    }

    public void setProcessorDate(String procesorDate) {
        _processorDate = procesorDate;
    }

    public void setTransactionState(PWTransactionState transactionState) {
        _transactionState = transactionState;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format. The Parcel constructor reads fields in exactly
        // this sequence, so any added, removed or reordered field must be changed there too.
        dest.writeParcelable(_paymentParams, 0);
        dest.writeString(_providerName);
        dest.writeString(_mobileIdentifier);
        dest.writeString(_processorUniqueIdentifier);
        dest.writeString(_processorReferenceToIdentifier);
        dest.writeString(_processorShortIdentifier);

        // The state must be non-null here, or ordinal() throws. Because it is stored as an
        // ordinal, inserting or reordering PWTransactionState constants changes which state a
        // stored value reads back as.
        dest.writeInt(_transactionState.ordinal());

        dest.writeString(_processorDate);
        dest.writeString(_sessionIdentifier);
    }

    private Transaction(Parcel in) {
        // The payment params class is resolved through PWCurrency's class loader, which must also
        // be able to load it.
        _paymentParams = in.readParcelable(PWCurrency.class.getClassLoader());

        _providerName = in.readString();
        _mobileIdentifier = in.readString();
        _processorUniqueIdentifier = in.readString();
        _processorReferenceToIdentifier = in.readString();
        _processorShortIdentifier = in.readString();

        // An int outside the range of values() throws ArrayIndexOutOfBoundsException.
        _transactionState = PWTransactionState.values()[in.readInt()];

        _processorDate = in.readString();

        _sessionIdentifier = in.readString();
    }

    /**
     * Android rebuilds Parcelables through a public static field that must be named CREATOR.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

}
