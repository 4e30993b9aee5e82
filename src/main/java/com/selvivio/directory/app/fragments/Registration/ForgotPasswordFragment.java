/*
 * Drives a password-reset screen that accepts either an email address or a phone number in one
 * field. A tap on the reset button or the keyboard Go action runs resetPassword, which checks
 * connectivity and then tries the input as an email and, failing that, as a number. Emails are
 * posted through JsonGetter, and the reply comes back to actionDataLoader.readJson, which shows an
 * inline field error or a server dialog. Numbers are posted through SelvivioNetworkRequest, and
 * success opens the mobile verification fragment with the returned token and phone. initComponents
 * must run before resetPassword, since it creates every helper and listener that call uses.
 */
package com.selvivio.directory.app.fragments.Registration;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.fragments.paidquestion.ForgotPasswordMobileVerificationFragment;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.EditTextHelper;
import com.selvivio.directory.app.util.InformationValidate;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.ActionDataLoader;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.phone.MobileUtil;
import com.crashlytics.android.Crashlytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends AbstractSelvivioFragment {

    /**
     * Callback for the email request; it is built in initComponents and handed to getter.getData
     * on each email submission.
     */
    private ActionDataLoader actionDataLoader = null;
    /**
     * Holds the dialog made for each server message, so that its own OK button can dismiss it;
     * dialogManager handles the progress dialog and generic errors.
     */
    private DialogManager alertDialog = null;

    private TextView tvSignUp;
    private EditText forgotPasswordEmailETN;
    private Activity activity;

    private ConnectionDetector connectionDetectorObj = null;
    private DialogManager dialogManager = null;
    private InformationValidate informationValidate;
    private JsonGetter getter = null;
    private JsonProducer producer = null;
    private Button okB = null;
    private Button resetPassword;

    private TextView header_button;
    /**
     * Wraps the input field so that validation and "not registered" errors show beneath it.
     */
    private TextInputLayout til ;
    /**
     * Inflates the layout that every view lookup in initComponents depends on.
     */
    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_password_fragment,container , false);
    }

    @Override
    public void initComponents(View view, final FragmentActivity activity) {
        // Wires views, fonts, the sign-up link, both submit triggers and the email reply handler;
        // it must complete before resetPassword can be called.
        setTitleForActionBarActivity(getString(R.string.reset_password));
        this.activity = activity;
        connectionDetectorObj = new ConnectionDetector(activity);
        this.informationValidate = new InformationValidate(activity);
        dialogManager = new DialogManager(activity);
        getter = new JsonGetter(activity);
        producer = new JsonProducer();
        resetPassword = (Button) view.findViewById(R.id.resetPassword_Act);

        // The cached loader returns null if the asset cannot be read, and the typeface call then
        // receives that null.
        Typeface face= get(activity, "fonts/new_thin.otf");
        resetPassword.setTypeface(face);



		/* TextInputLayout which warp the EditText to give us the ability of show error message */

        til = (TextInputLayout) view.findViewById(R.id.til);

		/* to give the error message to shown on right hand side insted of left*/
        til.setErrorEnabled(true);
        // Gravity RIGHT places the error text on the right-hand side of the field.
        til.setGravity(Gravity.RIGHT);

		/* Initializing the EditText widget*/
        forgotPasswordEmailETN = (EditText) view.findViewById(R.id.forgotPasswordEmailET);
        forgotPasswordEmailETN.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                "fonts/new_light.otf"));

        til.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                "fonts/new_light.otf"));

		/* The text view of SIGN UP , the sign up word at the end of the text
		 * is made a clickable span that opens the registration screen
		**/

        tvSignUp = (TextView) view.findViewById(R.id.textViewSingUp_Act);
        // The clickable range is measured from the end of this text, so the layout string must end
        // with the sign_up string.
        String text = tvSignUp.getText().toString();
        SpannableString ss = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Fragment registerFragment = new MemberRegistrationFragment();
                FragmentsUtil.replaceFragment(activity, R.id.LinearLayout02_Act, registerFragment);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(activity.getResources().getColor(R.color.dr_grade_dark));
            }
        };

        // For example, a 30-character text ending in a 7-character sign-up word gives a span from
        // 23 to 30. If the sign-up word were longer than the text, the start would be negative and
        // setSpan would throw.
        ss.setSpan(clickableSpan, text.length() - getString(R.string.sign_up).length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        tvSignUp.setMovementMethod(LinkMovementMethod.getInstance());
        tvSignUp.setLinkTextColor(getResources().getColor(R.color.dr_grade_dark));
        tvSignUp.setText(ss);

		/* set on click listener on reset password button to send the data to server*/

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();

            }


        });

		/* Editor action listener: when the user completes typing the email and presses
         * the Go action the data will submit to server */

        forgotPasswordEmailETN.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_GO){
                    resetPassword();
                }

                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs after the submit.
                return false;
            }
        });

		/* Load the URL of server and waiting the response from the server. and this like the callback method
		 * once server done any tasks will be called automatically
		 *
		 */

        actionDataLoader = new ActionDataLoader(activity) {

            @Override
            public void stopTask() {

            }

            @Override
            public void readJson(JSONObject json) throws JSONException {

                // Only a "success" value equal to "1", ignoring case, counts as success. A missing
                // key falls through to the failure branch.
                if (json.has("success") && json.getString("success").equalsIgnoreCase("1")) {
                    AnalyticsTracker.sendEvent("Forgot Password",
                            "ForgotPassword_Success", "Forgot_Password");
                    AnalyticsFactory.sendSuccessForgotPassword("Email");
                } else  {
                    // Failure analytics carry the typed field text under the "email" key.
                    JSONObject jsonValue = new JSONObject();
                    jsonValue.put("email", forgotPasswordEmailETN.getText());
                    AnalyticsTracker.sendEventWithParams("Forgot Password",
                            "ForgotPassword_Failure", "Registration", jsonValue);
                }

                // Every response, whether it succeeded or not, must carry both msg and member.
                // getString throws JSONException for a missing key; onFailure then dismisses the
                // progress dialog.
                String msg = json.getString("msg");
                String member = json.getString("member");

                // The progress dialog shown in resetPassword is dismissed before any result UI
                // appears.
                dialogManager.dismissProgressDialog();
                showAlertDialog(msg, member);
            }

            @Override
            public void onFailure(Throwable error, String message) {
                // Closes the progress dialog on transport errors too, so it is not left on screen.
                super.onFailure(error, message);
                dialogManager.dismissProgressDialog();
            }
        };


    }

    public void signUp(View view){

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Work happens only while connected; when offline, the method returns after clearing the
     * field's error state.
     */
    private void resetPassword() {

		/*
		 * Network is connected?
		 * Email is valid?
		 * if true send the data to the server
		 * else show i error message
		 */

        EditTextHelper mHelper = new EditTextHelper(activity);
        // Clears any earlier error so that each attempt starts from a clean field.
        mHelper.resetEditText(forgotPasswordEmailETN,til);

        final String email = forgotPasswordEmailETN.getText().toString();

        if (connectionDetectorObj.isConnect() ) {

            // Email is tried first, so input that passes both checks goes down the email path.
            if(informationValidate.checkValidateEmail(email)) {
                AnalyticsTracker.sendEvent("Forgot Password",
                        "ForgotPassword_RequestResetPassword",
                        "Forgot_Password");
                dialogManager.showProgressDialog();
                getter.getData(
                        producer.produceJsonObjToGetForgetPassword(email),
                        "/restapi/className/Member/methodName/forgotpassword", actionDataLoader);
            } else if(informationValidate.checkValidateNumber(email)) {
                // The progress dialog is shown before the request and dismissed in every one of
                // the three callbacks below.
                dialogManager.showProgressDialog();
                AnalyticsTracker.sendEvent("Mobile Forget Password",
                        "ForgotPassword_RequestResetPassword_Mobile", "Phone Number");
                PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();

                // Turns the region stored in AppInit into a numeric calling code via
                // libphonenumber, then into a string; for example, region "US" gives "1".
                String countryCode = mPhoneNumberUtil.getCountryCodeForRegion(AppInit.countryCode)+"";

                // The anonymous request sends the mobile number and calling code to the mobile
                // endpoint and routes the reply to one of three callbacks.
                new SelvivioNetworkRequest() {
                    @Override
                    public void onProcessSuccess(JSONObject response) throws JSONException {
                        dialogManager.dismiss();
                        AnalyticsFactory.sendPinCodeRequested("Forgot Password");
                        AnalyticsFactory.sendSuccessForgotPassword("Phone");

                        // getString throws JSONException if "token" or "phone" is absent, which
                        // stops the switch to the verification screen.
                        String token = response.getString("token");

                        Fragment mobileFragment = new ForgotPasswordMobileVerificationFragment();
                        Bundle bundleValue = new Bundle();
                        bundleValue.putString("token" , token);
                        bundleValue.putString("mobileNumber" , response.getString("phone"));
                        mobileFragment.setArguments(bundleValue);
                        FragmentsUtil.replaceFragment(activity, R.id.LinearLayout02_Act, mobileFragment);
                    }

                    @Override
                    public void onProcessFailed(JSONObject response) throws JSONException {
                        dialogManager.dismiss();
                        // Uses the request's errorMessage when it is non-empty, and otherwise the
                        // general error string.
                        dialogManager.showAlertDialog((errorMessage.isEmpty()) ? getString(R.string.general_error)
                                : errorMessage);
                    }

                    @Override
                    public void onFailure() {
                        dialogManager.dismiss();
                        dialogManager.showAlertDialog(getString(R.string.general_error));
                    }
                }.getNetworkRequest(activity, "/restapi/className/Member/methodName/forgotPasswordMobile",getForgotMobileRequestInfo(countryCode,MobileUtil.prepareMobileNumber(email)));
            } else {
                // Reached when the input is neither a valid email nor a valid number.
                mHelper.setErrorMessage(forgotPasswordEmailETN,til,getString(R.string.non_valid_phone_or_email));
            }

        }

    }

    /**
     * Builds the mobile reset body with "countryOperator" and "mobile" keys. On a JSONException
     * the error is logged and the object is returned with whatever fields it already has.
     */
    public static JSONObject getForgotMobileRequestInfo(String countryCode , String mobileNumber){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("countryOperator" , countryCode );
            jsonObject.put("mobile" , mobileNumber);
        }catch (JSONException e){
            Crashlytics.logException(e);
        }
        return  jsonObject;
    }

    /**
     * Picks how to present the email reply from the member flag: "0" gives an inline field error,
     * and any other value gives a dialog.
     */
    public void showAlertDialog(final String message, final String member) {

        // Posts to the UI thread so that views are changed on the main thread whatever thread
        // delivers the reply.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                // A member value of "0" keeps the user on this screen with the field marked in
                // error, so the message text goes unused here.
                if (member.equalsIgnoreCase("0")) {

                    SpannableString ts;

                    // The prefix wrapped in the font tag depends on whether the stored language is
                    // "en"; the localized message follows it.
                    if(AppInit.getLanguageShared(activity).equalsIgnoreCase("en")){
                        ts = new SpannableString(Html.fromHtml("<font color='#00FFFFFF'>r</font>"+getString(R.string.account_email_not_registered)));
                    }else{
                        ts = new SpannableString(Html.fromHtml("<font color='#00FFFFFF'>\u0621</font>"+getString(R.string.account_email_not_registered)));
                    }
                    try {


                        Typeface yourTypeface = get(activity, "fonts/font_new.otf");
                        // The span covers the whole string, prefix included, so everything is
                        // drawn in the same font.
                        ts.setSpan(new FontSpan(yourTypeface), 0, ts.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                        // The error is set only when the layout exists, while the tint line runs
                        // either way.
                        if(til!= null)
                            til.setError(ts);
                        // SRC_ATOP recolors the field background with the error tint.
                        forgotPasswordEmailETN.getBackground().setColorFilter(getResources().getColor(R.color.account_error_tint),
                                PorterDuff.Mode.SRC_ATOP);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

					/* Show the server message in a dialog; pressing OK closes
					 * the dialog and goes back to the previous screen
					**/

                    alertDialog = new DialogManager(activity);
                    // Keeps the returned button so that its listener can both close this dialog
                    // and leave the screen.
                    okB = alertDialog.showAlertDialogAndReturnBtn("", message);
                    okB.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // Pops the back stack, returning to the screen that opened this one.
                            getActivity().getSupportFragmentManager().popBackStack();

                        }
                    });

                }
            }
        });

    }

    /**
     * A MetricAffectingSpan, so that measuring and drawing both use the font, which keeps the
     * measured width of the error text matched to what is drawn.
     */
    private static final class FontSpan extends MetricAffectingSpan {

        private final Typeface mNewFont;

        private FontSpan(Typeface font) {
            mNewFont = font;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(mNewFont);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mNewFont);
        }
    }
    /**
     * Static cache shared by all instances, keyed by asset path, so each font file is read once
     * per process.
     */
    private static final Hashtable<String,
            Typeface> cache = new Hashtable<String, Typeface>();
    private static final String TAG = "Typefaces";
    /**
     * Runs under the cache lock, so concurrent callers cannot create the same typeface twice.
     */
    public static Typeface get(Context c, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(),
                            assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath
                            + "' because " + e.getMessage());
                    // Failures are not cached, so a later call with the same path tries the asset
                    // again.
                    return null;
                }
            }
            // Returns the cached instance, including one just stored on this call.
            return cache.get(assetPath);
        }
    }

}
