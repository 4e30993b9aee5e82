package com.selvivio.util.model;

/**
 * Keeps one value, e.g. the last network state seen by a receiver.
 */
public class Holder<T> {

    private T value;

    public Holder() {
    }

    public void hold(T value) {
        this.value = value;
    }

    public T held() {
        return value;
    }
}
