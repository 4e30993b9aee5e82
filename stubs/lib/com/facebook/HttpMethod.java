/* Stand-in for the Facebook SDK's HttpMethod (the real SDK is a sign-in service and is not rebuilt here). */
package com.facebook;

public enum HttpMethod {
    GET,
    DELETE
}
