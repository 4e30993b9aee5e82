/*
 * Abstract action callback that also carries the position of the clicked item, which stays 0 until
 * a caller sets it.
 */
package com.selvivio.directory.app.util.payment;

public abstract class ActionCallback {
    int clickedItemPosition = 0;

    public abstract void performedActionCallback();

    public int getClickedActionPosition(){
        return clickedItemPosition;
    }

    public void setClickedActionPosition(int position) {
        this.clickedItemPosition = position;
    }
}
