/* Stand-in for RingCaptcha's response: the verified number as "+" and its digits (RingCaptcha is an SMS verification service and is not served). */
package com.thrivecom.ringcaptcha.lib.models;

public class RingcaptchaResponse {

    public String phone;

    public RingcaptchaResponse(String phone) {
        this.phone = phone;
    }
}
