/* Stand-in for the Facebook SDK's GraphResponse: the callers read nothing from it (the real Graph API is a sign-in service and is not rebuilt here). */
package com.facebook;

public class GraphResponse {
}
