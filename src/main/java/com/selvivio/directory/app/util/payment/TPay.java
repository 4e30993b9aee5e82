/*
 * Mobile-number payment method: choosing it replaces the screen in the container with the
 * pay-by-mobile-number fragment, which gets the caller's bundle as its arguments. The providers
 * list starts empty and is not read here.
 */
package com.selvivio.directory.app.util.payment;

import android.content.Context;
import android.os.Bundle;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.paidquestion.PaymentByMobileNumberFragment;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;

import java.util.ArrayList;
import java.util.List;

public class TPay extends PaymentMethod {
    List<String> providers = new ArrayList<>();

    @Override
    public void  redirectToPaymentScreen(Context context, Bundle bundle){
        PaymentByMobileNumberFragment paymentByMobileNumberFragment = new PaymentByMobileNumberFragment();
        paymentByMobileNumberFragment.setArguments(bundle);
        FragmentsUtil.replaceFragment(context, R.id.container, paymentByMobileNumberFragment);
    }

}
