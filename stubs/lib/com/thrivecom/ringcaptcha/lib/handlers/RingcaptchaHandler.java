/* Stand-in for RingCaptcha's result handler (RingCaptcha is an SMS verification service and is not served). */
package com.thrivecom.ringcaptcha.lib.handlers;

import com.thrivecom.ringcaptcha.lib.models.RingcaptchaResponse;

public interface RingcaptchaHandler {

    void onSuccess(RingcaptchaResponse response);

    void onError(Exception e);
}
