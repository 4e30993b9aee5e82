/*
 * Payment method for partner coupons. Choosing it logs an analytics event that carries the coupon
 * code. It then replaces the container's screen with the partner mobile-number validation
 * fragment, which gets the caller's bundle as its arguments.
 */
package com.selvivio.directory.app.util.payment;

import android.content.Context;
import android.os.Bundle;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.paidquestion.PartnerCodeValidateMobileNumberFragment;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class Partnership extends PaymentMethod {
    private String couponCode;
    private String id;

    @Override
    public void redirectToPaymentScreen(Context context, Bundle bundle) {

        // A failure to build the event parameters is reported to Crashlytics and only skips the
        // event; the screen change below still runs.
        try {
            JSONObject params = new JSONObject();
            params.put("couponCode", couponCode);
            AnalyticsTracker.sendEventWithParams("Choose Payment Method", "Subscription_Partner_Coupon", "Call_Doctor_subscription", params);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        PartnerCodeValidateMobileNumberFragment partnerCodeValidateMobileNumberFragment = new PartnerCodeValidateMobileNumberFragment();
        partnerCodeValidateMobileNumberFragment.setArguments(bundle);
        FragmentsUtil.replaceFragment(context, R.id.container, partnerCodeValidateMobileNumberFragment);
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String  getPartnerId() {
        return id;
    }
}
