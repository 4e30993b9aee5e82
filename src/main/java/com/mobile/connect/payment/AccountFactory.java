/*
 * Declares no members; it only gives PWAccountFactory an implementing class.
 */
package com.mobile.connect.payment;

public class AccountFactory implements PWAccountFactory {
}
