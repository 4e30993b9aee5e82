/*
 * Callback contract: implementers supply setOnMenuClickListener, with no arguments or result.
 */
package com.selvivio.directory.app.util;

public interface IOnMenuClick {
    public void setOnMenuClickListener();
}
