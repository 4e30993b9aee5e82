package com.mobile.connect.payment.token;

import com.mobile.connect.payment.PWPaymentParams;

/**
 * Payment parameters for a token scheme.
 */
public class TokenParams {

	private PWPaymentParams _wrappedAround;
	
	/**
	 * Unlike the other wrappers the constructor is public, so calling it gives the same result as
	 * wrapAround.
	 */
	public TokenParams(PWPaymentParams tokenParams) {
		_wrappedAround = tokenParams;
	}

	public static TokenParams wrapAround(PWPaymentParams tokenParams) {
		return new TokenParams(tokenParams);
	}
	
    /**
     * Returns a token.
     * 
     * @return {@link java.lang.String}
     */
	public String getToken() {
		return (String) _wrappedAround.getParams().get("token_token");
	}

}
