/*
 * Shows the payment methods offered to a member who is not subscribed, and passes the chosen one
 * on to its own payment screen. initComponents parses the "jsonObj" argument into a
 * NotSubscribedObject with OnlineConsultationJsonReader. That object feeds the RecyclerView
 * adapter, the row click handler and the page texts. The coupon flow runs from an input dialog
 * into checkCouponCode and its network callbacks. A successful code is stored under COUPON_KEY in
 * GenericDataHolder, and PaymentChooserActivity is asked to reload the subscription status.
 * Clicks, coupon callbacks and the payment shortcuts cast the host to PaymentChooserActivity, and
 * they read state that initComponents must set first.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.subscription.NotSubscribedObject;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.FontManager;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.selvivio.directory.app.util.UIApplication;
import com.selvivio.directory.app.util.adapter.SelvivioRecyclerViewAdapter;
import com.selvivio.directory.app.util.adapter.RecyclerItemClickListener;
import com.selvivio.directory.app.util.adapter.SimpleDividerItemDecoration;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.OnlineConsultationJsonReader;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.payment.Partnership;
import com.selvivio.directory.app.util.payment.PaymentMethod;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back presses reach this fragment through IOnBackPressed.doOnBackPressed, which drives the
 * two-press exit in implementBackBtn.
 */
public class ChoosePaymentMethodFragment extends AbstractSelvivioFragment implements IOnBackPressed {
    /**
     * One DialogManager serves the coupon input dialog, the progress dialog and every alert, and
     * it is handed to getSubscriptionStatus when the status reloads.
     */
    private DialogManager dialogManager;
    private TextView tvTicketMargin;
    private RecyclerView paymentMethodsList;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the payment list, the apply and remove coupon links, and the
        // description and promotion blocks that initComponents looks up by id.
        return inflater.inflate(R.layout.doctor_rates_fragment, container, false);
    }

    /**
     * Set from initComponents and used by mobileNumberPayment and insurancePayment in place of
     * getActivity().
     */
    private Activity activity;
    private TextView tvCopoun;
    private ConnectionDetector connectionDetector;
    private OnlineConsultationJsonReader reader = new OnlineConsultationJsonReader();
    /**
     * Filled once in initComponents and then read by the click handler, the adapter and
     * mobileNumberPayment, so these only work after parsing has succeeded.
     */
    private NotSubscribedObject notSubscribedObj;
    /**
     * Armed by the first back press and cleared by a delayed task 2000 ms later, so an exit needs
     * two presses inside that window.
     */
    private Boolean doubleBackToExitPressedOnce = false;


    @Override
    public void initComponents(View view, FragmentActivity activity) {
        this.activity = activity;
        AlttibiTextView.overrideFonts(activity, view);
        connectionDetector = new ConnectionDetector(this.activity);
        dialogManager = new DialogManager(activity);

        // The arguments must carry a "jsonObj" string. If it is malformed, JSONException jumps to
        // the catch, and the list, texts and title are then never set up.
        Bundle bundle = getArguments();

        try {
            JSONObject jsonObject = new JSONObject(bundle.getString("jsonObj"));
            notSubscribedObj = reader.getNotSubscribed(jsonObject);

            final TextView pageDescriptionTextView = (TextView) view
                    .findViewById(R.id.page_description_TextView);
            RelativeLayout rlPage_description = (RelativeLayout) view.findViewById(R.id.rlPageDescription);

            //RecyclerView
            tvCopoun = (TextView) view.findViewById(R.id.tv_copoun);
            paymentMethodsList = (RecyclerView) view.findViewById(R.id.payment_methods_list);
            layoutManager = new LinearLayoutManager(activity);
            paymentMethodsList.setLayoutManager(layoutManager);
            paymentMethodsList.addItemDecoration(new SimpleDividerItemDecoration(getResources()));


            // The position indexes getPaymentMethods(), the same list the adapter binds, so the
            // tapped row and the method read here always match.
            paymentMethodsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), paymentMethodsList, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // This stays empty unless the method is a Partnership, so the analytics call
                    // sends "" for ordinary methods.
                    String coupon = "";
                    PaymentMethod paymentMethod = notSubscribedObj.getPaymentMethods().get(position);
                    // The activity's shared-info bundle is filled in place with both form messages
                    // and the method type. redirectToPaymentScreen then picks the next screen for
                    // that method.
                    Bundle bundle = ((PaymentChooserActivity) getActivity()).getPaymentMethodSharedInfo();
                    bundle.putString("creditCardFormMessage", notSubscribedObj.getCreditCardFormMessage());
                    bundle.putString("TpayFormMessage", notSubscribedObj.getTpayFormMessage());
                    bundle.putString("paymentMethod", notSubscribedObj.getPaymentMethods().get(position).getType());
                    // A Partnership method also carries a partner id and a coupon code, which are
                    // added to the bundle and passed to analytics.
                    if (paymentMethod instanceof Partnership) {
                        System.out.println("PartnerId" + ((Partnership) paymentMethod).getPartnerId());
                        bundle.putString("partnerId", ((Partnership) paymentMethod).getPartnerId());
                        bundle.putString("couponCode", ((Partnership) paymentMethod).getCouponCode());
                        coupon = ((Partnership) paymentMethod).getCouponCode();
                    }
                    AnalyticsFactory.sendPaymentMethodChosen(notSubscribedObj.getPaymentMethods().get(position).getType(), coupon);

                    paymentMethod.redirectToPaymentScreen(getActivity(), bundle);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

            // The coupon link opens an input dialog. Its confirm button sends the typed text and
            // the member id from memberLogin to checkCouponCode, and its cancel button only
            // dismisses.
            tvCopoun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogManager.showInputAlertDialog(getResources().getString(R.string.apply_and_get_free_month_title),
                            getResources().getString(R.string.insert_coupon_number), getResources().getString(R.string.insert_coupon_number_btn),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkCouponCode(v.getContext(), memberLogin.getId(), dialogManager.getInputText().getText().toString());

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogManager.dismiss();
                                }
                            }).show();

                }
            });


            // The adapter is attached after the layout manager and divider are set on the list.
            getAdapter(notSubscribedObj);

            // Description HTML is rendered only when it is non-null and non-empty; otherwise its
            // container is hidden.
            if (notSubscribedObj.getPageDescription() != null
                    && !notSubscribedObj.getPageDescription().isEmpty()) {
                rlPage_description.setVisibility(View.VISIBLE);

                pageDescriptionTextView.setText(Html.fromHtml(notSubscribedObj.getPageDescription()));
            } else {
                rlPage_description.setVisibility(View.GONE);
            }
            // Set Promotion
            if (notSubscribedObj.getPromotionText() != null && !notSubscribedObj.getPromotionText().isEmpty()) {
                view.findViewById(R.id.rlPromotionText).setVisibility(View.VISIBLE);
                AlttibiTextView alttibiTextViewPromotion = (AlttibiTextView) view.findViewById(R.id.promotion_TextView);

                alttibiTextViewPromotion.setText(Html.fromHtml(notSubscribedObj.getPromotionText()));
            } else
                view.findViewById(R.id.rlPromotionText).setVisibility(View.GONE);

            // COUPON_KEY holds the code saved by a successful checkCouponCode. A non-empty value
            // swaps the apply link for the remove link.
            String couponKey = (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY");
            if (couponKey != null && !couponKey.isEmpty()) {
                TextView tvRemoveCoupon = (TextView) view.findViewById(R.id.tv_remove_coupon);
                tvRemoveCoupon.setVisibility(View.VISIBLE);

                tvRemoveCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal stores "" rather than deleting the key, which the isEmpty check
                        // above treats the same as no coupon. The status reload then runs with the
                        // progress dialog showing.
                        dialogManager.showProgressDialog();
                        GenericDataHolder.getInstance().save("COUPON_KEY", "");
                        ((PaymentChooserActivity) ChoosePaymentMethodFragment.this.getActivity()).getSubscriptionStatus(dialogManager);
                    }
                });
                // The stored code is appended to the label's existing text, so a label "Remove"
                // with the code ABC10 becomes "Remove (ABC10)".
                tvRemoveCoupon.setText(tvRemoveCoupon.getText().toString() + " (" + couponKey + ")");
                view.findViewById(R.id.tv_copoun).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.tv_remove_coupon).setVisibility(View.GONE);
                view.findViewById(R.id.tv_copoun).setVisibility(View.VISIBLE);
            }
            tvTicketMargin = (TextView) view.findViewById(R.id.tv_ticket_margin);
            ViewGroup rlPromoContainer = (ViewGroup) view.findViewById(R.id.rlPromoContainer);
            // The global promotion shows or hides the promo container and the ticket margin view
            // together.
            if (notSubscribedObj.getGlobalPromotion() != null && !notSubscribedObj.getGlobalPromotion().isEmpty()) {
                rlPromoContainer.setVisibility(View.VISIBLE);
                tvTicketMargin.setVisibility(View.VISIBLE);
            } else {
                rlPromoContainer.setVisibility(View.GONE);
                tvTicketMargin.setVisibility(View.GONE);
            }
            setTitle(notSubscribedObj.getPageHeader());
        } catch (JSONException e) {
            // A parse failure only prints the stack trace, leaving the fragment without a title or
            // list.
            e.printStackTrace();
        }
    }


    private String creditCardFormMessage = "";
    private String creditCardPromotion = "";


    /**
     * Fills an inflated payment row: name, description, an icon from the drawable resource key
     * tinted gray, the price text, and the promotion ticket.
     */
    private void fillDataToView(ViewStub vs, View creditCardView1, int iconId, String name, String description,
                                String freeMonth, String employeePrice, int key, String promotion_text, String price_number) {
        ImageView imgPayment = (ImageView) creditCardView1.findViewById(R.id.imgPayment);
        TextView tvPriceEmployee = (TextView) creditCardView1.findViewById(R.id.tvPriceInNumber);
        TextView tvName = (TextView) creditCardView1.findViewById(R.id.tvName);
        tvName.setText(name);
        TextView tv_description = (TextView) creditCardView1.findViewById(R.id.tv_description);
        tv_description.setText(description);
        imgPayment.setImageResource(key);
        imgPayment.setColorFilter(getResources().getColor(R.color.text_gray));
        //for price_number in arabic
        try {
            // For Arabic only, when price_number appears inside employeePrice, the number is cut
            // out of the text. For example, "100 EGP" with price_number "100" becomes " EGP". Any
            // exception here, such as one from a null employeePrice, is caught and printed.
            if (price_number != null && !price_number.isEmpty() && employeePrice.contains(price_number) &&
                    AppInit.getLanguageShared(getActivity()).equals("ar")) {
                // for arabic
                employeePrice = employeePrice.replace(price_number, "");
                TextView tv_item_price = (TextView) creditCardView1.findViewById(R.id.tvPriceInNumber);
                if (tv_item_price != null) {
                    tv_item_price.setVisibility(View.VISIBLE);
                    tv_item_price.setText(price_number);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tvPriceEmployee.setText(employeePrice);

        TextView tv_ticket = (TextView) creditCardView1.findViewById(R.id.tv_ticket);
        ViewGroup rlPromoContainer = (ViewGroup) creditCardView1.findViewById(R.id.rlPromoContainer);
        // The promotion ticket is shown only for non-empty promotion_text; otherwise its container
        // is hidden.
        if (promotion_text != null && !promotion_text.isEmpty()) {
            rlPromoContainer.setVisibility(View.VISIBLE);
            tv_ticket.setText(promotion_text);
        } else {
            rlPromoContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Shorter overload that fills only the name and description on the given row view.
     */
    private void fillDataToView(ViewStub vs, View mobileNumberPayment, int iconId, String name, String description,
                                String freeMonth) {
        FontManager.getTypeface(activity, "fonts/icomoon.ttf");
        TextView tvName = (TextView) mobileNumberPayment.findViewById(R.id.tvName);
        tvName.setText(name);
        TextView tv_description = (TextView) mobileNumberPayment.findViewById(R.id.tv_description);
        tv_description.setText(description);
    }


    public void creditCardPayment(View v) {

    }

    /**
     * Works only while connected; without a connection the tap does nothing. It sends the
     * mobile-payment analytics event and, only when hosted by PaymentChooserActivity, replaces
     * fragment_container with PaymentByMobileNumberFragment. That fragment gets the shared bundle
     * plus TpayFormMessage.
     */
    public void mobileNumberPayment(View v) {
        if (connectionDetector.isConnect() == true) {
            Log.d("mobileNumberPayment", "mobileNumberPayment");
            AnalyticsTracker.sendEvent("Choose Payment Method",
                    "Subscription_MobilePayment",
                    "Call_Doctor_subscription");
            if (activity instanceof PaymentChooserActivity) {
                PaymentByMobileNumberFragment goToMobileNumberPayment = new PaymentByMobileNumberFragment();
                // The activity's shared bundle is used as the new fragment's arguments, with the
                // Tpay message added first.
                Bundle arguments = ((PaymentChooserActivity) activity).getPaymentMethodSharedInfo();
                //handle message
                arguments.putString("TpayFormMessage", notSubscribedObj.getTpayFormMessage());
                goToMobileNumberPayment.setArguments(arguments);
                FragmentsUtil.replaceFragment(activity, R.id.fragment_container, goToMobileNumberPayment);

            }

        }
    }

    /**
     * Like mobileNumberPayment but for insurance. It has no instanceof check, so the host activity
     * is cast to PaymentChooserActivity directly, and the shared bundle is passed on unchanged.
     */
    public void insurancePayment(View v) {
        if (connectionDetector.isConnect() == true) {
            AnalyticsTracker.sendEvent("Choose Payment Method",
                    "Subscription_Insurance",
                    "Call_Doctor_subscription");
            InsuranceCardSubscriptionFragment goToInsuranceNumberPayment = new InsuranceCardSubscriptionFragment();
            goToInsuranceNumberPayment.setArguments(((PaymentChooserActivity) activity).getPaymentMethodSharedInfo());
            FragmentsUtil.replaceFragment(activity, R.id.fragment_container, goToInsuranceNumberPayment);

        }
    }

    @Override
    public void doOnBackPressed() {
        implementBackBtn();
    }

    /**
     * The first press only arms the flag. A second press within 2000 ms opens the home screen with
     * NEW_TASK and CLEAR_TOP, finishes the activity and ends the process with System.exit(0).
     */
    public void implementBackBtn() {
        if (doubleBackToExitPressedOnce == false) {
            doubleBackToExitPressedOnce = true;
            // A Handler built with no arguments posts to the looper of the calling thread, here
            // the thread delivering the back press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {

            // The home intent uses ACTION_MAIN with CATEGORY_HOME, so the launcher is shown before
            // the app closes.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            getActivity().finish();
            System.exit(0);
            super.onDestroy();
        }
    }

    /**
     * Converts density-independent units to pixels, truncating toward zero. For example, 8 at
     * density 2.0 gives 16, and 5 at density 1.5 gives 7.5, which becomes 7.
     */
    public int getMargin(int dbMargin) {
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dbMargin * scale);
        return pixels;
    }

    /**
     * The Submit_Coupon event is sent before any check, even for a blank code. The input dialog is
     * then dismissed. A code that is blank after trimming only shows the enter_coupon_number alert
     * and sends nothing.
     */
    public void checkCouponCode(Context context, final String memberId, final String couponCode) {
        try {
            JSONObject couponParams = new JSONObject();
            couponParams.put("couponCode", couponCode);
            AnalyticsTracker.sendEventWithParams("Choose Payment Method",
                    "Submit_Coupon",
                    "Call_Doctor_subscription",
                    couponParams);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        dialogManager.dismiss();
        // Trimming is used only for this test; the untrimmed code is what gets sent and stored, so
        // " ABC " travels with its spaces.
        if (!couponCode.trim().isEmpty()) {
            dialogManager.showProgressDialog();
            // A failure to build the request body is logged to Crashlytics, and the request is
            // still sent with whatever fields were added.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("memberId", memberId);
                jsonObject.put("couponCode", couponCode);
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
            // The reply reaches one of three callbacks: onProcessSuccess for an accepted code,
            // onProcessFailed for a reply the server marks as failed, and onFailure when the
            // request itself fails.
            SelvivioNetworkRequest selvivioNetworkRequest = new SelvivioNetworkRequest() {

                @Override
                public void onProcessSuccess(JSONObject jsonObject)
                        throws JSONException {
                    try {
                        try {
                            JSONObject couponParams = new JSONObject();
                            couponParams.put("couponCode", couponCode);
                            AnalyticsTracker.sendEventWithParams("Choose Payment Method",
                                    "Submit_Coupon_Success",
                                    "Call_Doctor_subscription",
                                    couponParams);
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                        }

                        // After the success analytics, the code is saved and the host reloads the
                        // status. Any exception in this block is swallowed, so a failed cast or
                        // save raises no alert.
                        AnalyticsFactory.sendCouponAppliedSuccess(memberId, couponCode);
                        // Remember the applied coupon
                        GenericDataHolder.getInstance().save("COUPON_KEY", couponCode);
                        ((PaymentChooserActivity) getActivity()).getSubscriptionStatus(dialogManager);
                    } catch (Exception ex) {
                        //Do Nothing
                    }

                }


                @Override
                public void onProcessFailed(JSONObject jsonObject)
                        throws JSONException {
                    try {
                        JSONObject couponParams = new JSONObject();
                        couponParams.put("couponCode", couponCode);
                        AnalyticsTracker.sendEventWithParams("Choose Payment Method",
                                "Submit_Coupon_Failure",
                                "Call_Doctor_subscription",
                                couponParams);
                    } catch (JSONException e) {

                        Crashlytics.logException(e);
                    }

                    // Both failure paths dismiss the progress dialog and send failure analytics
                    // before showing an alert.
                    AnalyticsFactory.sendCouponApplyinFailure(couponCode);
                    dialogManager.dismiss();
                    // The errorMessage inherited from the request is shown when it is non-empty;
                    // otherwise the generic unable_to_load_data text is used.
                    dialogManager.showAlertDialog((errorMessage.isEmpty()) ? getString(R.string.unable_to_load_data) : errorMessage);
                }


                @Override
                public void onFailure() {
                    AnalyticsFactory.sendCouponApplyinFailure(couponCode);
                    try {
                        JSONObject couponParams = new JSONObject();
                        couponParams.put("couponCode", couponCode);
                        AnalyticsTracker.sendEventWithParams("Choose Payment Method",
                                "Submit_Coupon_Failure",
                                "Call_Doctor_subscription",
                                couponParams);
                    } catch (JSONException e) {

                        Crashlytics.logException(e);
                    }
                    dialogManager.dismiss();
                    // With no usable reply there is no server message, so only the generic text is
                    // shown.
                    dialogManager.showAlertDialog(getString(R.string.unable_to_load_data));
                }
            };
            // memberId and couponCode go to the checkCouponCode endpoint in the JSON body built
            // above.
            selvivioNetworkRequest.getNetworkRequest(context, "/restapi/className/Subscription/methodName/checkCouponCode", jsonObject);
        } else {
            dialogManager.showAlertDialog(getResources().getString(R.string.enter_coupon_number));

        }

    }

    /**
     * Binds each PaymentMethod to an item_payment_method row with its name, description and price
     * text. The image URL is loaded through the application's shared ImageLoader, with the
     * method's image resource as both the default and the error placeholder.
     */
    public void getAdapter(final NotSubscribedObject notSubscribedObj) {
        SelvivioRecyclerViewAdapter<NotSubscribedObject> adapter = new SelvivioRecyclerViewAdapter(notSubscribedObj.getPaymentMethods(), R.layout.item_payment_method) {
            @Override
            public RecyclerView.ViewHolder convertView(View inflate) {
                return new PaymentMethodViewHolder(inflate);
            }

            @Override
            public void onBindViewHolderWrapper(RecyclerView.ViewHolder holder, int position) {
                PaymentMethodViewHolder paymentMethodViewHolder = (PaymentMethodViewHolder) holder;
                paymentMethodViewHolder.paymentMethodName.setText(notSubscribedObj.getPaymentMethods().get(position).getName());
                paymentMethodViewHolder.PaymentMethodDescription.setText(notSubscribedObj.getPaymentMethods().get(position).getDescription());
                paymentMethodViewHolder.PaymentMethodPrice.setText(notSubscribedObj.getPaymentMethods().get(position).getPaymentMethodPrice());
                paymentMethodViewHolder.paymentMethodImage.setDefaultImageResId(notSubscribedObj.getPaymentMethods().get(position).getImageResource());
                paymentMethodViewHolder.paymentMethodImage.setErrorImageResId(notSubscribedObj.getPaymentMethods().get(position).getImageResource());
                paymentMethodViewHolder.paymentMethodImage.setImageUrl(notSubscribedObj.getPaymentMethods().get(position).getImage(), UIApplication.getInstance().getImageLoader());
                // Only the credit_card and mobile_number types get the gray tint on their icon;
                // other types show the image as loaded.
                if (notSubscribedObj.getPaymentMethods().get(position).getType().equals("credit_card") || notSubscribedObj.getPaymentMethods().get(position).getType().equals("mobile_number")) {
                    paymentMethodViewHolder.paymentMethodImage.setColorFilter(getResources().getColor(R.color.text_gray));
                }
            }
        };
        paymentMethodsList.setAdapter(adapter);
    }

    /**
     * Holds the four row views found once per inflated row, so onBindViewHolderWrapper can set
     * them without repeated lookups.
     */
    private class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        TextView paymentMethodName;
        TextView PaymentMethodPrice;
        TextView PaymentMethodDescription;
        NetworkImageView paymentMethodImage;

        public PaymentMethodViewHolder(View itemView) {
            super(itemView);
            paymentMethodName = (TextView) itemView.findViewById(R.id.tvName);
            PaymentMethodPrice = (TextView) itemView.findViewById(R.id.tvPriceInNumber);
            PaymentMethodDescription = (TextView) itemView.findViewById(R.id.tv_description);
            paymentMethodImage = (NetworkImageView) itemView.findViewById(R.id.imgPayment);
        }
    }
}
