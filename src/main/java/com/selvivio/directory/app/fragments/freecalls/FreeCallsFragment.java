/*
 * Shows a referral screen built from a ReferralCodeObject passed in the fragment arguments: a top
 * text, the user's code, and three ways to invite. initComponents binds the views and reads the
 * object, then wires the SMS, email and share-sheet actions. Each action sends an analytics event
 * first and shows a toast if building or starting its intent throws. When the object has details
 * text, a tappable suffix is added to the top text that opens those details in an alert dialog. A
 * static flag on FreeCallsActivity, set by RequestToInviteFriendsFragment, makes the share sheet
 * open as soon as the view is built.
 */
package com.selvivio.directory.app.fragments.freecalls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.FreeCallsActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.subscription.ReferralCodeObject;
import com.selvivio.directory.app.util.ConstantsAnalytics;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.FontManager;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.view.AlttibiTextView;

public class FreeCallsFragment extends AbstractSelvivioFragment {

    private TextView tvTopText;
    private TextView tvDetails;
    private TextView tvCode;
    private Button btnShare;
    private Button btnSMS;
    private TextView btnEmail;
    private DialogManager dialogManager;

    /**
     * Stored as a field so the click listeners and shareThroughSocialMedia can read it after
     * initComponents returns.
     */
    private ReferralCodeObject referralCodeObject;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_calls, container, false);
    }

    @Override
    public void initComponents(final View v, final FragmentActivity activity) {
        setTitle(getString(R.string.free_calls_title));

        tvTopText = (TextView) v.findViewById(R.id.tvTopText);
        tvDetails = (TextView) v.findViewById(R.id.tvDetails);
        tvCode = (TextView) v.findViewById(R.id.tvCode);
        btnShare = (Button) v.findViewById(R.id.btnShare);
        btnSMS = (Button) v.findViewById(R.id.btnSMS);
        btnEmail = (TextView) v.findViewById(R.id.btnEmail);

        Typeface font = FontManager.getTypeface(activity, "fonts/icomoon.ttf");
        FontManager.markAsIconContainer(v.findViewById(R.id.logoContainer), font);

        dialogManager = new DialogManager(activity);

        // Every later step reads from this object, so the arguments bundle is expected to hold it
        // under exactly this key.
        referralCodeObject = (ReferralCodeObject) getArguments().getSerializable("/restapi/classNamerefferalCodeObj");

        if(referralCodeObject.getDetailsContentText() != null && !referralCodeObject.getDetailsContentText().isEmpty()) {
            // The trailing "here" text becomes a link that opens the details dialog
            final String text = Html.fromHtml(referralCodeObject.getContentTopText()) + getString(R.string.here);
            // This builds the same concatenation again but keeps the HTML styling; the plain
            // string in text exists only to measure where the suffix starts.
            SpannableString ss = new SpannableString(TextUtils.concat(Html.fromHtml(referralCodeObject.getContentTopText()), getString(R.string.here)));
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View textView) {
                    // Send ga Event
                    AnalyticsTracker.sendEvent(ConstantsAnalytics.PAGE_NAME_FREE_CALLS, "Referal_Free_Calls_Detials", ConstantsAnalytics.CATEGORY_REFERRAL);

                    dialogManager.showAlertDialog(getString(R.string.free_calls_title),referralCodeObject.getDetailsContentText());

                    // Redrawing the view and setting the highlight color to 0 removes the
                    // selection tint that the link movement method leaves on the tapped span.
                    textView.invalidate();
                    ((TextView)textView).setHighlightColor(0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the suffix in the primary color with no underline, so it looks like
                    // coloured text rather than a default link.
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(activity,R.color.colorPrimary));
                }
            };
            // The span covers only the last here.length() characters; for example, 20 characters
            // of plain top text plus a 4-character suffix gives a span from 20 to 24.
            ss.setSpan(clickableSpan, text.length() - getString(R.string.here).length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView ignores taps on the ClickableSpan, and
            // onClick never fires.
            tvTopText.setMovementMethod(LinkMovementMethod.getInstance());
            tvTopText.setLinkTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));
            tvTopText.setText(ss, TextView.BufferType.SPANNABLE);

        } else {
            tvTopText.setText(Html.fromHtml(referralCodeObject.getContentTopText()));
        }

        // Only the code sits inside the bold grey font tags, so after Html.fromHtml the label text
        // keeps its normal style.
        String textCode = getString(R.string.your_code) + " " +"<b><font color=#676767>" + referralCodeObject.getReferralCode() +"</font></b>";
        tvCode.setText(Html.fromHtml(textCode));

        btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Send ga Event
                    AnalyticsTracker.sendEvent(ConstantsAnalytics.PAGE_NAME_FREE_CALLS, "Referal_Free_Calls_SMS_Invite", ConstantsAnalytics.CATEGORY_REFERRAL);

                    // An ACTION_VIEW intent with the mms-sms type and an sms_body extra opens a
                    // messaging app with the share text filled in; if no app handles it,
                    // startActivity throws and the catch shows the toast.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("sms_body",referralCodeObject.getShareContentText());

                    startActivity(smsIntent);
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Send ga Event
                    AnalyticsTracker.sendEvent(ConstantsAnalytics.PAGE_NAME_FREE_CALLS, "Referal_Free_Calls_Email_Invite", ConstantsAnalytics.CATEGORY_REFERRAL);

                    // A mailto URI with an empty address limits the chooser to email apps and
                    // leaves the recipient blank.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, referralCodeObject.getEmailSubject());
                    intent.putExtra(Intent.EXTRA_TEXT, referralCodeObject.getEmailBody());
                    startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The font override is applied to the SMS button only, not to the share or email controls.
        AlttibiTextView.overrideFonts(activity, btnSMS);

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareThroughSocialMedia(activity);
            }
        });
        // The flag is reset before sharing so that building the view again does not reopen the
        // chooser.
        if(FreeCallsActivity.instanceShare){
            FreeCallsActivity.instanceShare=false;
            shareThroughSocialMedia(activity);
        }

    }

    private void shareThroughSocialMedia(Activity activity) {
        try {
            // send ga Event
            AnalyticsTracker.sendEvent(ConstantsAnalytics.PAGE_NAME_FREE_CALLS, "Referal_Free_Calls_Social_Media_Invite", ConstantsAnalytics.CATEGORY_REFERRAL);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,referralCodeObject.getShareContentText());
            startActivity(Intent.createChooser(intent, "Share"));
        }
        catch(Exception ex) {
            ex.printStackTrace();
            Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }
}
