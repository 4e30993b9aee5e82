package com.selvivio.directory.app.util.phone;

import static org.junit.Assert.assertEquals;

import com.selvivio.directory.app.util.AppInit;

import org.junit.Test;

public class MobileUtilTest {

    @Test
    public void prepareMobileNumberPutsTheRegionCodeInFrontOfTheNationalNumber() {
        AppInit.countryCode = "JO";
        // a leading 0 is dropped, then the code is added
        assertEquals("962 791234567", MobileUtil.prepareMobileNumber("0791234567"));
        // a number typed with its code keeps it once
        assertEquals("962 791234567", MobileUtil.prepareMobileNumber("+962791234567"));
        // too short or too long to be a mobile number: only '+' is removed
        assertEquals("1234567", MobileUtil.prepareMobileNumber("+1234567"));
    }
}
