/*
 * Callback contract: implementers supply setDialogCancelListener, with no arguments or result.
 */
package com.selvivio.directory.app.util;

public interface IDialogCancel {
   public void setDialogCancelListener();
}
