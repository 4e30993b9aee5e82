/*
 * Turns the gateway's HTTP replies into transaction updates: a registration reply is read as JSON
 * through SessionJsonResponse, and an execute reply is read as a page whose redirect location
 * carries the processor result. Every failed check first sets the transaction to the validator's
 * error state and then throws a PWException. Neither method applies the validator's target state.
 */
package com.mobile.connect.provider.async;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.provider.Transaction;
import com.mobile.connect.provider.async.model.SessionJsonResponse;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class AsyncResponses {
	/**
	 * Only 201 Created passes. Both identifiers are written only after each has been checked as
	 * non-blank, so a failure leaves neither one set.
	 */
	public static void evalRegistrationResponse (HttpResponse response, Transaction transaction,
			TransactionStateValidator validator) throws PWException {
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_CREATED) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseRegistering());
		}
		HttpEntity responseEntity = response.getEntity();
		if (responseEntity == null) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseRegistering());
		}
		String responseString;
		try {
			responseString = EntityUtils.toString(responseEntity);
		} catch (IOException e) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseRegistering());
		}
		// A PWException thrown by parseJson passes straight through, without the error state being
		// set here.
		SessionJsonResponse sessionResponse = SessionJsonResponse.parseJson(responseString);
		if( sessionResponse.getMobileIdentifier() == null || sessionResponse.getMobileIdentifier().trim().length() == 0){
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseRegistering());
		}
		
		if( sessionResponse.getSessionIdentifier() == null || sessionResponse.getSessionIdentifier().trim().length() == 0){
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseRegistering());
		}
		
		transaction.setMobileIdentifier(sessionResponse.getMobileIdentifier());
		transaction.setSessionIdentifier(sessionResponse.getSessionIdentifier());
	}
	/**
	 * Only 200 OK passes. The body is searched as plain text in a fixed order: the validation
	 * marker, then the redirect location, then the not-found location, and last the result
	 * parameters.
	 */
	public static void evalExecuteResponse (HttpResponse response, PWTransaction transaction,
			TransactionStateValidator validator) throws PWException {
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}
		HttpEntity responseEntity = response.getEntity();
		if (responseEntity == null) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}
		String responseString;
		try {
			responseString = EntityUtils.toString(responseEntity);
		} catch (IOException e) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}

		// Any occurrence of POST.VALIDATION anywhere in the body rejects it before a redirect is
		// looked for.
		Pattern validationErrorPattern = Pattern.compile(".*POST\\.VALIDATION.*");
		Matcher validationErrorMather = validationErrorPattern.matcher(responseString);
		if( validationErrorMather.find() ){
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());	
		}
		
		// The lazy group stops at the first quote, so from document.location.href="abc";x="d" the
		// location is abc. Because . does not match line breaks, the whole assignment must sit on
		// one line.
		Pattern pattern = Pattern.compile(".*document\\.location\\.href=\"(.*?)\".*");
		Pattern pattern2 = Pattern.compile(".*URL=(.*?)\".*");
		Matcher scriptMatcher = pattern.matcher(responseString);
		Matcher scriptMatcher2 = pattern2.matcher(responseString);
		String location = "";
		// The script form wins when both forms appear; URL= is only tried as a fallback.
		if( scriptMatcher.find() )
			location = scriptMatcher.group(1);
		else if( scriptMatcher2.find() ){
			location = scriptMatcher2.group(1);
		} else {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}
			
		// The fixed not-found location is compared ignoring case.
		if( location.equalsIgnoreCase("https://api.gateway.example/transactions/async/transactionnotfound/result/failure/?") ){
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}

		// The redirect location carries the processor result as query parameters
		Pattern patternSuccess = Pattern.compile("https://api.gateway.example/transactions/async/(\\w+)/result/(\\w+)\\?"
				+ "processorReturnCode=(.+)&processorUniqueIdentifier=(.+)&processorShortIdentifier=(.+)"
				+ "&processorTimestamp=(.+)&processorCustomIdentifier=(.*)&processorReturnMessage=(.*)");
		// A location whose parameters are not in exactly this order is treated as an error.
		Matcher matcherSuccess = patternSuccess.matcher(location);
		if( !matcherSuccess.find() ){
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}
		// Identifiers are stored on the transaction as soon as they are read, so they stay set
		// even when the result later turns out not to be success.
		String mobileIdentifier = matcherSuccess.group(1);
		transaction.setMobileIdentifier(mobileIdentifier);
		String result = matcherSuccess.group(2);
		String processorReturnCode = matcherSuccess.group(3);
		String processorUniqueIdentifier = matcherSuccess.group(4);
		transaction.setProcessorUniqueIdentifier(processorUniqueIdentifier);
		String processorShortIdentifier = matcherSuccess.group(5);
		transaction.setProcessorShortIdentifier(processorShortIdentifier);
		String processorTimestamp = matcherSuccess.group(6);
		// Only plus signs and %3A are undone here, so x+y%3Az becomes x y:z while any other
		// escapes stay encoded.
		processorTimestamp = processorTimestamp.replace("+", " ").replace("%3A", ":");
		transaction.setProcessorDate(processorTimestamp);
		String processorCustomIdentifier = matcherSuccess.group(7);
		transaction.getPaymentParams().setCustomIdentifier(processorCustomIdentifier);
		String processorReturnMessage = "";
		// The message gets full URL decoding, and its bytes become a String in the platform
		// default charset. On a DecoderException the message stays empty instead of aborting the
		// evaluation.
		try {
			processorReturnMessage = new String(URLCodec.decodeUrl(matcherSuccess.group(8).getBytes()));
		} catch (DecoderException e) {
		}
		
		// Any result word other than exactly success becomes a processor error that carries the
		// raw return code and the decoded message.
		if( !result.equals("success") ){
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._processorError(
					processorReturnCode, processorReturnMessage));
		}
	}
	
}
