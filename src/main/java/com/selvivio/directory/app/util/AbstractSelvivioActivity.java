/*
 * Empty abstract base over the support library's ActionBarActivity; subclasses supply all
 * behaviour.
 */
package com.selvivio.directory.app.util;

import android.support.v7.app.ActionBarActivity;

public abstract class AbstractSelvivioActivity extends ActionBarActivity {

}
