/*
 * Groups four response strings (error, success, process-success and success), fixed at
 * construction and read through getters.
 */
package com.selvivio.directory.app.model;

/**
 *
 * This is the model mainly designed for different response messages <Error, Success, ...>
 */
public class ResponseMessages {
    /**
     * The fields are package-private and have no setters, so only the constructor or code in this
     * package can change them.
     */
    String errorMessage;
    String successMessage;
    String processSuccess;
    String success;

    public ResponseMessages(String errorMessage, String successMessage, String processSuccess, String success) {
        this.errorMessage = errorMessage;
        this.successMessage = successMessage;
        this.processSuccess = processSuccess;
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public String getProcessSuccess() {
        return processSuccess;
    }

    public String getSuccess() {
        return success;
    }
}
