/*
 * Declares no members; it only implements Serializable.
 */
package com.selvivio.directory.app.model.subscription;

import java.io.Serializable;

public class SubscriptionPlan implements Serializable {
}
