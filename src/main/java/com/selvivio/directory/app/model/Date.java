/*
 * Holds a day, month and year as ints, each filled through its own setter.
 */
package com.selvivio.directory.app.model;

public class Date {

    private int day;
    private int month;
    private int year;

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
