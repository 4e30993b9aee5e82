/*
 * Declares no fields or methods of its own.
 */
package com.selvivio.directory.app.model.subscription;

public class PaymentMethodObject {
}
