package com.selvivio.directory.app.util.payment;

import android.content.Context;
import android.os.Bundle;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.paidquestion.PaymentNativeFragment;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;

public class CreditCard extends PaymentMethod {
    @Override
    public void  redirectToPaymentScreen(Context context, Bundle bundle) {

        // Opens the native card payment screen in the home's container, passing the caller's bundle on as
        // the fragment's arguments.
        PaymentNativeFragment creditCardFragment = new PaymentNativeFragment();
        creditCardFragment.setArguments(bundle);
        FragmentsUtil.replaceFragment(context, R.id.container, creditCardFragment);
    }

}
