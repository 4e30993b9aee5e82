/*
 * Models a payment error as a category from PWErrorType, an integer code, a user-facing message, a
 * developer message and, for processor failures, the processor's own code and description. Each
 * static factory method builds one fixed error, so a code such as 1101 always comes with the same
 * type and text. Only _processorError, _getInternalError, _getPaymentParamError and
 * _getMissingMalformedError take caller text. Fields are private with no setters, so an instance
 * does not change once built. Instances can be placed in a Parcel, which writes and reads the six
 * fields in one fixed order.
 */
package com.mobile.connect.exception;

import android.os.Parcel;
import android.os.Parcelable;

public class PWError implements Parcelable {
  /**
   * 
   * The Error type.
   * 
   */
  public static enum PWErrorType {
    /**
     * Payment Params Error
     */
    PWPaymentParamsError,
    /**
     * Processor Error
     */
    PWProcessorError,
    /**
     * Security error
     */
    PWSecurityError,
    /**
     * Transaction State Error
     */
    PWTransactionStateError,
    /**
     * System Error
     */
    PWSytemError,
    /**
     * Authentication Error
     */
    PWAuthenticationError
  }

  /**
   * Parceled by its ordinal, so this must be non-null by the time writeToParcel runs.
   */
  private PWErrorType _errorType;
  private int _errorCode;
  private String _errorMessage;
  private String _errorDeveloperMessage;
  /**
   * The processor fields stay null unless the six-argument constructor sets them; the
   * four-argument path never assigns them.
   */
  private String _processorErrorCode;
  private String _processorErrorDescription;

  /**
   * Instantiates a new pW error.
   * 
   * @param errorType the type of the error.
   * @param errorCode the error code.
   * @param errorMessage the error message.
   * @param errorDeveloperMessage the detailed error message.
   */
  public PWError(PWErrorType errorType, int errorCode, String errorMessage,
      String errorDeveloperMessage) {
    this._errorType = errorType;
    this._errorCode = errorCode;
    this._errorMessage = errorMessage;
    this._errorDeveloperMessage = errorDeveloperMessage;
  }

  /**
   * Instantiates a new pW error.
   * 
   * @param errorType the type of the error.
   * @param errorCode the error code.
   * @param errorMessage the error message.
   * @param errorDeveloperMessage the detailed error message.
   * @param processorErrorCode the processor error code.
   * @param processorErrorDescription the processor error description.
   */
  public PWError(PWErrorType errorType, int errorCode, String errorMessage,
      String errorDeveloperMessage, String processorErrorCode, String processorErrorDescription) {
    // Delegates the four shared fields first, then adds the processor detail on top.
    this(errorType, errorCode, errorMessage, errorDeveloperMessage);
    this._processorErrorCode = processorErrorCode;
    this._processorErrorDescription = processorErrorDescription;
  }

  /*
   * To string.
   */
  @Override
  public String toString() {
    // Leaves out the developer message and processor fields, e.g. _getPaymentParamNotProvidedError
    // prints PWError[type:PWPaymentParamsError, code:1100, msg:Payment params are null].
    return "PWError[type:" + this._errorType + ", code:" + this._errorCode + ", msg:"
        + this._errorMessage + "]";
  }

  /**
   * Gets the error type.
   * 
   * @return the error type.
   */
  public PWErrorType getErrorType() {
    return _errorType;
  }

  /**
   * Gets the error code.
   * 
   * @return the error code.
   */
  public int getErrorCode() {
    return _errorCode;
  }

  /**
   * Gets the error message.
   * 
   * @return an error message describing this error.
   */
  public String getErrorMessage() {
    return _errorMessage;
  }

  /* FACTORY METHODS */

  public static PWError _processorError(String processorErrorCode, String processorErrorDescription) {
    // Code 8000 marks processor failures; the user message joins the two processor values, e.g.
    // "05" and "Declined" give "05: Declined", and both raw values are also kept in their own
    // fields.
    return new PWError(PWErrorType.PWProcessorError, 8000, processorErrorCode + ": "
        + processorErrorDescription,
        "For detailed information check the codes provided by the processor.", processorErrorCode,
        processorErrorDescription);
  }

  /* INITIALIZATION ERRORS */

  public static PWError _getInitCredentialsError() {
    // Initialization errors are numbered in the 1000s under PWSytemError; the internal (1010) and
    // not-supported (1011) errors below share that type.
    return new PWError(PWErrorType.PWSytemError, 1001,
        "The provided identifiers and applicationIdentifier are not valid.",
        "Check that they are not null and not empty.");
  }

  public static PWError _getInitError() {
    return new PWError(PWErrorType.PWSytemError, 1005,
        "The provider must be initialized prior to using any methods."
            + " Please intitialize the provider via initializeProvider()", "");
  }

  /* INTERNAL ERROR */
  public static PWError _getInternalError(String msg) {
    // Caller text goes only into the developer message; the user message stays generic.
    return new PWError(PWErrorType.PWSytemError, 1010, "An internal error ocured", msg);
  }

  /* BACKEND ERRORS */
  public static PWError _getNotSupportedError() {
    return new PWError(PWErrorType.PWSytemError, 1011, "The operation is not supported", "");
  }

  /* PAYMENTPARAMETERERROR */
  public static PWError _getPaymentParamNotProvidedError() {
    // Payment parameter errors are all PWPaymentParamsError and numbered in the 1100s, with 1199
    // as the generic case that names the bad field.
    return new PWError(PWErrorType.PWPaymentParamsError, 1100, "Payment params are null", "");
  }

  public static PWError _getPaymentParamAmountLowerZeroError() {
    return new PWError(PWErrorType.PWPaymentParamsError, 1101,
        "The amount must be greater than 0.0", "");
  }

  public static PWError _getPaymentParamError(String parameter) {
    // %s writes the parameter's string form, e.g. "amount" gives "Invalid payment parameter
    // amount." and null gives "Invalid payment parameter null.".
    return new PWError(PWErrorType.PWPaymentParamsError, 1199,
        String.format("Invalid payment parameter %s.", parameter), "");
  }

  public static PWError _getPaymentParamAccountNumberError() {
    return new PWError(PWErrorType.PWPaymentParamsError, 1111, "The account number is not valid",
        "");
  }

  public static PWError _getPaymentParamAccountHolderError() {
    return new PWError(PWErrorType.PWPaymentParamsError, 1112,
        "The account holder name must not be empty", "");
  }

  public static PWError _getPaymentParamCardMonthMalformedError() {
    return new PWError(PWErrorType.PWPaymentParamsError, 1122,
        "The expiry month is invalid (MM expected)", "");
  }

  public static PWError _getPaymentParamCardYearMalformedError() {
    return new PWError(PWErrorType.PWPaymentParamsError, 1123,
        "The expiry year is invalid (YYYY expected)", "");
  }

  public static PWError _getPaymentParamInvalidCVVError() {
    return new PWError(PWErrorType.PWPaymentParamsError, 1124,
        "The CVV code is invalid (3 to 4 digits expected)", "");
  }

  public static PWError _getPaymentParamInvalidCCBrand() {
    return new PWError(PWErrorType.PWPaymentParamsError, 1125, "Invalid credit card brand.", "");
  }

  public static PWError _getPaymentParamsPaymentMethodError() {
    return new PWError(PWErrorType.PWPaymentParamsError, 1132, "Invalid payment method.",
        "Only credit card and direct debit are supported.");
  }

  public static PWError _getPaymentParamsCurrenyError() {
    return new PWError(PWErrorType.PWPaymentParamsError, 1133,
        "The provided currency is not valid.",
        "Check that you are using a valid currency and do not pass null.");
  }

  /* TRANSACTION STATE ERRORS */
  public static PWError _getTransactionIncorrectStateError() {
    // Transaction state errors take codes 1204 to 1206 under PWTransactionStateError.
    return new PWError(PWErrorType.PWTransactionStateError, 1204,
        "The transaction is in the wrong state to be submitted.",
        "Did you get the transaction from the PWPaymentProvider?");
  }

  public static PWError _getTransactionNotPreauthorizedError() {
    return new PWError(PWErrorType.PWTransactionStateError, 1205,
        "The transaction cannot be captured, it needs to be preauthorized first.",
        "Has it been authorized before?");
  }

  public static PWError _getTransactioNotPreuthorizedTwiceError() {
    return new PWError(PWErrorType.PWTransactionStateError, 1206,
        "The Transaction cannot be successfully preauthorized twice.", "");
  }

  /* SECURITY ERRORS */
  public static PWError _getSecurityInvalidChecksum() {
    // Security errors take codes 1301 and 1302 under PWSecurityError.
    return new PWError(PWErrorType.PWSecurityError, 1301,
        "File loaded from resources does not have valid checksum.",
        "Make sure you installed the framework correctly and no one has been tampering with the application");
  }

  public static PWError _getSecuritySSLValidation() {
    return new PWError(PWErrorType.PWSecurityError, 1302,
        "Can't validate the SSL certificate of the remote server, aborting transaction.",
        "The SSL certificate offered by the remote peer is not signed by the expected CA.");
  }

  /* CONNECTION ERROR */
  public static PWError _getConnectionIllegalResponseExecuting() {
    // Connection failures are PWSytemError: 4200 and 4201 cover malformed responses while
    // executing or registering, and 4300 and 4301 a lost connection in the same two phases.
    return new PWError(
        PWErrorType.PWSytemError,
        4200,
        "Malformed server response, transaction state is unknown. Use queryTransactionStatus to get the current status",
        "");
  }

  public static PWError _getConnectionIllegalResponseRegistering() {
    return new PWError(PWErrorType.PWSytemError, 4201,
        "Malformed server response, try registering again.",
        "Transaction is in unknown execution state.");
  }

  public static PWError _getConnectionLostExecuting() {
    return new PWError(
        PWErrorType.PWSytemError,
        4300,
        "Connection to server lost, transaction state is unknown. Use the checkStatus method of the framework.",
        "Transaction is in unknown execution state.");
  }

  public static PWError _getConnectionLostRegistraton() {
    return new PWError(PWErrorType.PWSytemError, 4301,
        "Connection to server lost, try registering again",
        "Transaction is in unknown execution state.");
  }

  public static PWError _getMissingMalformedError(String param) {
    // Plain concatenation, so a null param yields "null is malformed or missing".
    return new PWError(PWErrorType.PWSytemError, 5100, param + " is malformed or missing",
        "Check your provided data and execute again");
  }

  /* PARCELABLE IMPLEMENTATION */

  public static final Parcelable.Creator<PWError> CREATOR = new Parcelable.Creator<PWError>() {

    // Delegates to the private Parcel constructor, which must read fields in the same order that
    // writeToParcel writes them.
    @Override
    public PWError createFromParcel(Parcel in) {
      return new PWError(in);
    }

    @Override
    public PWError[] newArray(int size) {
      return new PWError[size];
    }
  };

  @Override
  public int describeContents() {
    // Zero because no field holds a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The type goes first as its ordinal and is read back with values()[ordinal], so inserting or
    // reordering PWErrorType constants changes which type an already-written parcel decodes to.
    dest.writeInt(_errorType.ordinal());
    dest.writeInt(_errorCode);
    dest.writeString(_errorMessage);
    dest.writeString(_errorDeveloperMessage);
    // writeString accepts null, so processor fields left unset by the four-argument constructor
    // come back as null.
    dest.writeString(_processorErrorCode);
    dest.writeString(_processorErrorDescription);
  }

  private PWError(Parcel in) {
    // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here.
    this._errorType = PWErrorType.values()[in.readInt()];
    this._errorCode = in.readInt();
    this._errorMessage = in.readString();
    this._errorDeveloperMessage = in.readString();
    this._processorErrorCode = in.readString();
    this._processorErrorDescription = in.readString();
  }
}
