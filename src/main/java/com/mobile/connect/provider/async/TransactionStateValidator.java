/*
 * Captures a transaction's state when the validator is built and, from the requested
 * TransactionMethod, works out which state counts as success and whether the operation may start
 * at all. Callers check isInCorrectInitialState first and then hand the validator to the response
 * evaluators, which apply getErrorState on failure. getTargetState is null whenever the starting
 * state does not allow the operation.
 */
package com.mobile.connect.provider.async;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.provider.PWTransactionState;

public class TransactionStateValidator {
	private PWTransaction _transaction;
	private TransactionMethod _transactionType;
	private PWTransactionState _initialState;
	private PWTransactionState _errorState;
	private PWTransactionState _targetState;

	public TransactionStateValidator(PWTransaction transaction, TransactionMethod transactionType) {
		_transaction = transaction;
		_transactionType = transactionType;

		// The state is read only once, here, so later changes to the transaction affect neither
		// the checks nor the error state.
		_initialState = transaction.getState();

		// The default case for error is that there was no state change, which
		// means, that the state is the initial state.
		_errorState = _initialState;

		// Instead the default case for success is not defined since it only
		// exists in success paths.
		_targetState = null;

		// Each case sets a target only from its single allowed starting state; for example,
		// CAPTURE starting from INITIALIZED_NOT_PROCESSED leaves the target null.
		switch (_transactionType) {
		case PREAUTHORIZATION:
			if (_initialState == PWTransactionState.INITIALIZED_NOT_PROCESSED) {
				_targetState = PWTransactionState.PREAUTHORIZED;
			}
			break;

		case CAPTURE:
			if (_initialState == PWTransactionState.PREAUTHORIZED) {
				_targetState = PWTransactionState.COMPLETED_OK;
			}
			break;

		case DEBIT:
			if (_initialState == PWTransactionState.INITIALIZED_NOT_PROCESSED) {
				_targetState = PWTransactionState.COMPLETED_OK;
			}
			break;

		case REGISTRATION:
			if (_initialState == PWTransactionState.INITIALIZED_NOT_PROCESSED) {
				_targetState = PWTransactionState.COMPLETED_OK;
			}
			
			break;
		}
	}

	/**
	 * Returns null when the operation may go ahead, and otherwise the error that explains why it
	 * may not.
	 */
	public PWError isInCorrectInitialState() {
		PWError error = null;

		switch (_transactionType) {

		// A second preauthorization gets its own error instead of the generic wrong-state error.
		case PREAUTHORIZATION:
			// Valid states: INITIALIZED_NOT_PROCESSED

			if (_initialState == PWTransactionState.PREAUTHORIZED) 
				error = PWError._getTransactioNotPreuthorizedTwiceError();
			else if( _initialState != PWTransactionState.INITIALIZED_NOT_PROCESSED) {
				error = PWError._getTransactionIncorrectStateError();
			}
			break;

		case CAPTURE:
			// Valid states: PREAUTHORIZED
			if (_initialState != PWTransactionState.PREAUTHORIZED)
				error = PWError._getTransactionNotPreauthorizedError();
			
			// This check runs even when the state is correct, so a PREAUTHORIZED transaction whose
			// trimmed mobile identifier is 31 characters long still reports not preauthorized.
			if( ( _transaction.getMobileIdentifier() == null || _transaction.getMobileIdentifier().trim().length() != 32) ){
				error = PWError._getTransactionNotPreauthorizedError();
			}
				
			break;

		case DEBIT:
			// Valid states: INITIALIZED_NOT_PROCESSED
			if (_initialState != PWTransactionState.INITIALIZED_NOT_PROCESSED)
				error = PWError._getTransactionIncorrectStateError();
			break;

		case REGISTRATION:
			// Valid states: INITIALIZED_NOT_PROCESSED
			if (_initialState != PWTransactionState.INITIALIZED_NOT_PROCESSED)
				error = PWError._getTransactionIncorrectStateError();
			break;
		}

		return error;
	}

	public PWTransactionState getErrorState() {
		return _errorState;
	}

	public PWTransactionState getTargetState() {
		return _targetState;
	}
}
