/*
 * Callback that a screen implements to run its own back-press handling.
 */
package com.selvivio.directory.app.util.fragments;

// back press
public interface IOnBackPressed {
	void doOnBackPressed();
}
