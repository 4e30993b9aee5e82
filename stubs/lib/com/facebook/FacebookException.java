/* Stand-in for the Facebook SDK's FacebookException (the real SDK is a sign-in service and is not rebuilt here). */
package com.facebook;

public class FacebookException extends RuntimeException {
}
