/*
 * Wraps a PWError in a checked exception and offers guard helpers that throw it when a value is
 * null or a condition is false.
 */
package com.mobile.connect.exception;

public class PWException extends Exception {

  private PWError _error;

  public PWException(PWError error) {
    // The message joins type, code and text, e.g. "PWPaymentParamsError: 1100 Payment params are
    // null"; a null error throws NullPointerException here.
    super(error.getErrorType() + ": " + error.getErrorCode() + " " + error.getErrorMessage());
    this._error = error;
  }

  public PWError getError() {
    return this._error;
  }

  public static <T> T checkNotNull(T param, PWError error) throws PWException {
    if (param == null) {
      throw new PWException(error);
    }
    return param;
  }

  public static void checkArgument(boolean expression, PWError error) throws PWException {
    if (!expression) {
      throw new PWException(error);
    }
  }
}
