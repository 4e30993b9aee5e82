package com.selvivio.directory.app.util;

/**
 * Adds nothing of its own; all behavior comes from SelvivioActivity.
 */
public class EditProfile extends SelvivioActivity {
}
