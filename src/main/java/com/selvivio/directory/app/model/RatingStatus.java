/*
 * Holds a rating counter and a flag saying whether that counter is active, both settable after
 * construction.
 */
package com.selvivio.directory.app.model;

/**
 * This is the model which holds State of Rating.
 */
public class RatingStatus {
    /**
     * Plain int with no bounds checks, so callers decide its range and any reset.
     */
    private int counter;
    private boolean isCounterActivated;

    public RatingStatus(int counter, boolean isCounterActivated) {
        this.counter = counter;
        this.isCounterActivated = isCounterActivated;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public boolean isCounterActivated() {
        return isCounterActivated;
    }

    public void setCounterActivated(boolean counterActivated) {
        isCounterActivated = counterActivated;
    }
}
