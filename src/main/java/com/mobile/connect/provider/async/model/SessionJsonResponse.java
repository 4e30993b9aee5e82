/*
 * Holds the session data from a registration reply and builds it from JSON in parseJson, which
 * AsyncResponses calls when it evaluates a registration.
 */
package com.mobile.connect.provider.async.model;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionJsonResponse {
	private String _mobileIdentifier;
	private String _sessionIdentifier;
	private String _sessionDate;
	private String _processingType;

	public String getMobileIdentifier() {
		return _mobileIdentifier;
	}

	public void setMobileIdentifier(String mobileIdentifier) {
		this._mobileIdentifier = mobileIdentifier;
	}

	public String getSessionIdentifier() {
		return _sessionIdentifier;
	}

	public void setSessionIdentifier(String sessionIdentifier) {
		this._sessionIdentifier = sessionIdentifier;
	}

	public void setSessionDate(String sessionDate) {
		this._sessionDate = sessionDate;
	}

	public void setProcessingType(String processingType) {
		this._processingType = processingType;
	}

	/**
	 * The reply must have status ok and a data object holding all four string fields. A missing
	 * status, a missing field, or text that is not JSON gives the registering error, while any
	 * other status value gives the missing-or-malformed error.
	 */
	public static SessionJsonResponse parseJson(String json)
			throws PWException {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			if (!jsonObject.has("status"))
				throw new PWException(
						PWError._getConnectionIllegalResponseRegistering());
			else if (!jsonObject.getString("status").equals("ok"))
				throw new PWException(PWError._getMissingMalformedError(""));

			JSONObject data = jsonObject.getJSONObject("data");
			SessionJsonResponse transaction = new SessionJsonResponse();
			// Values are stored as given, so an empty transactionGroupIdentifier passes here and
			// is only rejected later by the caller's blank check.
			transaction.setMobileIdentifier(data
					.getString("transactionGroupIdentifier"));
			transaction.setSessionIdentifier(data
					.getString("processorSessionIdentifier"));
			transaction.setSessionDate(data.getString("processorSessionDate"));
			transaction.setProcessingType(data.getString("processingType"));
			return transaction;
		} catch (JSONException e) {
			throw new PWException(
					PWError._getConnectionIllegalResponseRegistering());
		}
	}

}
