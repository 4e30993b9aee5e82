/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.mobile.connect.payment;

public interface PWAccountFactory {
}
