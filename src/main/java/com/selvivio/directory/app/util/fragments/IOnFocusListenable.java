package com.selvivio.directory.app.util.fragments;

/**
 * Interface to listen to the focus changes.
 */
public interface IOnFocusListenable {
	public void onWindowFocusChanged(boolean hasFocus);
}
