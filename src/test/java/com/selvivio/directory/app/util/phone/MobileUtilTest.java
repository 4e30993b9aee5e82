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
        // a number typed with its code keeps it once, with or without '+'
        assertEquals("962 791234567", MobileUtil.prepareMobileNumber("+962791234567"));
        assertEquals("962 791234567", MobileUtil.prepareMobileNumber("962791234567"));
        // nothing of the number prepared before is kept
        assertEquals("962 795550001", MobileUtil.prepareMobileNumber("0795550001"));
        // ten digits or more without the region's code are left without a code
        assertEquals("5551234567", MobileUtil.prepareMobileNumber("5551234567"));
        // too short or too long to be a mobile number: only '+' is removed
        assertEquals("1234567", MobileUtil.prepareMobileNumber("+1234567"));
        assertEquals("123456789012345", MobileUtil.prepareMobileNumber("123456789012345"));
    }
}
