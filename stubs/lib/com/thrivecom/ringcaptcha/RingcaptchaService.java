/* Stand-in for RingCaptcha's delivery channel (RingCaptcha is an SMS verification service and is not served). */
package com.thrivecom.ringcaptcha;

public enum RingcaptchaService {
    SMS
}
