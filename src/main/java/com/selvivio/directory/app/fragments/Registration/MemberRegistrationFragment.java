/*
 * Builds the member sign-up screen and offers two routes to an account: the form, or a Facebook
 * login. The form route validates the fields in register(), posts them to the member registration
 * endpoint and, on success, logs straight in with the same email and password. The Facebook route
 * goes from the text view to a hidden LoginButton, then through onActivityResult and the callback
 * manager to a Graph request. checkFacebookUser() then sends the profile to the server, which
 * either logs the member in or hands the data to VerifyAccountFragment. Fields are prefilled from
 * the device's accounts, profile contact and phone line, and checkTexts() compares the form
 * against those values to decide whether leaving needs confirming.
 */
package com.selvivio.directory.app.fragments.Registration;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.fragments.Utils.PermissionUtil;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ClickableText;
import com.selvivio.directory.app.util.Common;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.InformationValidate;
import com.selvivio.directory.app.util.LanguageUtil;
import com.selvivio.directory.app.util.LoginValidate;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.phone.VerifyPhoneFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host activity's back-press listener, so back presses reach doOnBackPressed() instead
 * of closing the screen at once.
 */
public class MemberRegistrationFragment extends AbstractSelvivioFragment implements IOnBackPressed {

    private EditText etFirstName, etLastName, etEmail, etPassword;
    private TextInputLayout tilFirstName, tilLastName, tilEmail, tilPassword;
    private TextView tvLogin, tvRegisterWithFB, tvAgreeToTerms, tvAcceptTermsError;
    private CheckBox cbAgreeToTerms;
    private Button btnSignUp;
    private JsonProducer producer = null;
    private DialogManager dialogManager = null;
    private InformationValidate informationValidate = null;
    private ConnectionDetector connectionDetector;
    private FragmentActivity activity;
    private CallbackManager callbackManager;
    /**
     * userEmail, userName and userPhone hold the values prefilled from the device; checkTexts()
     * treats any difference from them as an unsaved edit.
     */
    private String userEmail = "";
    private String userName = "";
    private String userPhone = "";

    /**
     * These hold the Facebook profile returned by the Graph request and are reused by
     * checkFacebookUser() and by the bundle passed to VerifyAccountFragment.
     */
    private String email = "";
    private String firstName = "";
    private String lastName = "";
    private String name = "";
    private String token = "";
    private String profile_pic;
    private String mobile = "";
    private String msg = "";

    /**
     * Captured in InflaterView; initComponents reads it to choose between adding a new phone
     * fragment and reusing the restored one, so it relies on InflaterView running first.
     */
    private Bundle savedInstanceState;
    /**
     * Kept so the anonymous network callback can pass this fragment as the target of
     * VerifyAccountFragment.
     */
    private Fragment fragment;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private VerifyPhoneFragment verifyPhoneFragment;
    private static final String PREF_NAME = "SelvivioPref";
    /**
     * Request code for the READ_CONTACTS prompt; onRequestPermissionsResult only acts on this
     * value.
     */
    private static final int REGISTRATION_PERMISSION_CALL_BACK = 20;
    /**
     * Starts as two empty strings so checkTexts() can index both halves even when no two-part name
     * was read.
     */
    private String[] nameSplitter = {"", ""};

    private String userId;
    /**
     * Set when the first or last part of the profile name contains "@"; that part is then left out
     * of the form and checkTexts() treats any text there as a change.
     */
    private boolean isEmailF = false;
    private boolean isEmailL = false;

    /**
     * Applies the stored language before any view is built, revokes any previous Facebook session,
     * and creates the CallbackManager that both the LoginButton and onActivityResult depend on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanguageUtil.changeLanguage(getActivity(), AppInit.getLanguageShared(getActivity()));
        disconnectFromFacebook();
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
    }


    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        this.fragment = this;
        return inflater.inflate(R.layout.account_registration, null);
    }

    @Override
    public void initComponents(View v, FragmentActivity activity) {
        // Requires the host activity to be an EntryModuleActivity, since the next line casts it to
        // register this fragment as its back-press listener.
        setTitleForActionBarActivity(getString(R.string.account_register_title));
        ((EntryModuleActivity) activity).setOnBackPressedListener(this);
        this.activity = activity;

        verifyPhoneFragment = new VerifyPhoneFragment();
        // On a fresh start the phone fragment is added to registration_phone_view; after
        // recreation the fragment manager has already restored one there, so that instance is
        // reused instead of adding a second copy.
        if (savedInstanceState == null) {
            activity.getSupportFragmentManager().beginTransaction().add(R.id.registration_phone_view, verifyPhoneFragment).commit();
        } else {
            Fragment restoredPhoneFragment = activity.getSupportFragmentManager().findFragmentById(R.id.registration_phone_view);
            if (restoredPhoneFragment instanceof VerifyPhoneFragment)
                verifyPhoneFragment = (VerifyPhoneFragment) restoredPhoneFragment;
        }

        connectionDetector = new ConnectionDetector(activity);
        dialogManager = new DialogManager(activity);
        producer = new JsonProducer();

        tvRegisterWithFB = (TextView) v.findViewById(R.id.tvAuthWithFB);
        tvRegisterWithFB.setEnabled(true);

        // Only the email permission is requested; the Graph request below still asks for the
        // public name fields.
        List<String> permissionNeeds = Arrays.asList("email");

        // Hidden Facebook login button, triggered by the custom text view
        final LoginButton registrationButton = new LoginButton(activity);
        // setFragment(this) makes the login start from this fragment, so its result comes back
        // through onActivityResult and on to callbackManager.
        registrationButton.setFragment(this);
        registrationButton.setReadPermissions(permissionNeeds);

        // onCancel and onError do nothing here; the Facebook text view is re-enabled in
        // onActivityResult after every login result.
        registrationButton.registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        // The token is kept for the server status check and for
                        // VerifyAccountFragment.
                        token = accessToken.getToken();
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject json,
                                            GraphResponse response) {
                                        try {
                                            // The progress dialog stays up through the server
                                            // check; the catch below dismisses it if parsing
                                            // fails.
                                            dialogManager.showProgressDialog();
                                            userId = json.getString("id");
                                            // Builds a 400 by 400 profile picture address from the
                                            // Facebook user id.
                                            profile_pic = "http://graph.facebook.com/" + userId + "/picture?width=400&height=400";
                                            name = json.getString("name");
                                            // Email is optional because the user may decline the
                                            // permission; it then stays empty.
                                            if (json.has("email"))
                                                email = json.getString("email");

                                            // getString throws if first_name or last_name is
                                            // absent, and a null json object also throws; both
                                            // land in the catch, so checkFacebookUser() is not
                                            // called.
                                            firstName = json.getString("first_name");
                                            lastName = json.getString("last_name");

                                            checkFacebookUser();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            dialogManager.dismissProgressDialog();
                                        }
                                    }
                                }
                        );
                        Bundle parameters = new Bundle();
                        // The fields parameter restricts the Graph "me" response to exactly the
                        // five values read above.
                        parameters.putString("fields", "id,name,email,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                }
        );

        tvRegisterWithFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent( "App Registration", "RegistrationPage_RegisterWithFacebook", "FacebookVerifyAccount");
                // When offline the click only records the analytics event and the text view stays
                // enabled; otherwise it is disabled until onActivityResult to block double logins.
                if (connectionDetector.isConnect()) {
                    tvRegisterWithFB.setEnabled(false);
                    registrationButton.performClick();
                }
            }
        });

        tvLogin = (TextView) v.findViewById(R.id.tvLogin);
        // The overridden onTextClicked swaps the main container to a LoginFragment when the link
        // part of tvLogin is tapped.
        new ClickableText() {
            @Override
            public void onTextClicked(View v) {
                Fragment loginFragment = new LoginFragment();
                FragmentsUtil.replaceFragment(activity, R.id.frame_container, loginFragment);
            }
        }.clickableText(activity, tvLogin, getString(R.string.account_login_link), R.color.core_link);

        etFirstName = (EditText) v.findViewById(R.id.etFirstName);
        etLastName = (EditText) v.findViewById(R.id.etLastName);
        etEmail = (EditText) v.findViewById(R.id.etEmail);
        etPassword = (EditText) v.findViewById(R.id.etPassword);

        tilFirstName = (TextInputLayout) v.findViewById(R.id.input_layout_first_name);
        tilLastName = (TextInputLayout) v.findViewById(R.id.input_layout_last_name);
        tilEmail = (TextInputLayout) v.findViewById(R.id.input_layout_email);
        tilPassword = (TextInputLayout) v.findViewById(R.id.input_layout_password);

        // The same asset font is applied both to the TextInputLayouts, which draw the floating
        // hints, and to the EditTexts themselves.
        tilEmail.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        tilPassword.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        tilFirstName.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        tilLastName.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));

        etEmail.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        etPassword.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        etFirstName.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        etLastName.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));


        // Shows the password masked through Common's asterisk transformation.
        etPassword.setTransformationMethod(new Common.AsteriskPasswordTransformationMethod());
        // Reading the profile contact needs READ_CONTACTS, so without it readUserInfo throws and
        // the catch asks for the permission; onRequestPermissionsResult then repeats the read.
        try {
            readUserInfo(getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();

            if (!PermissionUtil.hasSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
                String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
                requestPermissions(permissions, REGISTRATION_PERMISSION_CALL_BACK);
            }
        }

        try {
            // Reading the line number can throw or return null; either way the phone field is
            // simply not prefilled.
            TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            userPhone = tMgr.getLine1Number();
            if (userPhone != null && !userPhone.isEmpty()) {
                // The leading plus is stripped, e.g. "+123456" becomes "123456", before the number
                // goes to the phone fragment.
                userPhone = userPhone.replace("+", "");
                // The phone fragment was only just committed and commit() is asynchronous, so the
                // number is posted 600 ms later instead of set immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        verifyPhoneFragment.setPhoneNumber(userPhone);
                    }
                }, 600);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        cbAgreeToTerms = (CheckBox) v.findViewById(R.id.cbAgreeToTerms);
        tvAcceptTermsError = (TextView) v.findViewById(R.id.tvAcceptTermsError);

        tvAgreeToTerms = (TextView) v.findViewById(R.id.tvAgreeToTerms);
        tvAgreeToTerms.setText(activity.getString(R.string.account_agree_terms));
        // Tapping the link part of the terms text replaces the main container with
        // TermsOfServiceFragment.
        new ClickableText() {
            @Override
            public void onTextClicked(View v) {
                Fragment termsOfServiceFragment = new TermsOfServiceFragment();
                FragmentsUtil.replaceFragment(activity, R.id.frame_container, termsOfServiceFragment);
            }
        }.clickableText(activity, tvAgreeToTerms, getString(R.string.account_terms_link), R.color.core_link);

        btnSignUp = (Button) v.findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        AnalyticsFactory.sendRegistrationPresented();
    }


    /**
     * Does nothing when offline. On success the server's reply is passed to LoginValidate, which
     * continues to PaymentChooserActivity; on a failed check the Facebook data goes to
     * VerifyAccountFragment to complete the account.
     */
    private void checkFacebookUser() {
        if (connectionDetector.isConnect()) {
            new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject volleyResponse) throws JSONException {
                    try {
                        dialogManager.dismissProgressDialog();

                        // The toast's inner TextView is reached through child 0 of its view to
                        // enlarge and centre the text; the try keeps a layout mismatch from
                        // stopping the login below.
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.account_fb_login_success), Toast.LENGTH_LONG);
                        ViewGroup group = (ViewGroup) toast.getView();
                        TextView messageTextView = (TextView) group.getChildAt(0);
                        messageTextView.setTextSize(15);
                        // Text alignment is only set above API level 17.
                        if (android.os.Build.VERSION.SDK_INT > 17)
                            messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Runs even if showing the toast failed, because it sits outside the try.
                    LoginValidate loginValidate = new LoginValidate(activity);
                    loginValidate.checkIsLoginSuccessFacebook(volleyResponse, email, PaymentChooserActivity.class, false, false);
                }

                @Override
                public void onProcessFailed(JSONObject volleyResponse) throws JSONException {
                    dialogManager.dismissProgressDialog();
                    Fragment verifyAccountFragment = new VerifyAccountFragment();
                    // Request code 3 here is the one onActivityResult checks for when
                    // VerifyAccountFragment reports back.
                    verifyAccountFragment.setTargetFragment(fragment, 3);
                    Bundle bundle = new Bundle();
                    bundle.putString("firstName", firstName);
                    bundle.putString("lastName", lastName);
                    bundle.putString("email", email);
                    bundle.putString("userID", userId);
                    bundle.putString("memberName", name);
                    bundle.putString("accessToken", token);
                    bundle.putString("urlPic", profile_pic);

                    verifyAccountFragment.setArguments(bundle);
                    FragmentsUtil.replaceFragment(activity, R.id.frame_container, verifyAccountFragment);
                }

                @Override
                public void onFailure() {
                    // A network failure re-enables the sign-up button, both links and the terms
                    // text, the same four controls register() disables.
                    Toast.makeText(getActivity(), getString(R.string.account_connection_failed), Toast.LENGTH_LONG).show();
                    dialogManager.getAlertDialog().dismiss();
                    btnSignUp.setEnabled(true);
                    tvRegisterWithFB.setEnabled(true);
                    tvLogin.setEnabled(true);
                    tvAgreeToTerms.setEnabled(true);
                }
            }.getNetworkRequest(activity, "/restapi/className/Member/methodName/checkFacebookStatus", producer.produceJsonObjTosetFacebookInfo(userId, email, token));
        }
    }

    /**
     * Must forward to callbackManager or the Facebook login callbacks never fire. Result code 3
     * from VerifyAccountFragment logs out of Facebook so the next attempt starts from a clean
     * session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
        tvRegisterWithFB.setEnabled(true);
        if (requestCode == 3) {
            if (resultCode == 3) {
                tvRegisterWithFB.setEnabled(false);
                FacebookSdk.sdkInitialize(getActivity());
                LoginManager.getInstance().logOut();
                tvRegisterWithFB.setEnabled(true);
            }
        }
    }

    /**
     * Progress dialog first, then validation, then the request. While the request is pending the
     * sign-up button, both links and the terms text are disabled, and every exit path re-enables
     * them.
     */
    public void register() {
        AnalyticsTracker.sendEvent( "App Registration", "JoinNow_Request", "Registration" );
        dialogManager.showProgressDialog();
        // A new validator is made on each attempt, so values from an earlier attempt are not
        // carried over.
        informationValidate = new InformationValidate(getActivity(), "1");

        if (connectionDetector.isConnect()) {
            btnSignUp.setEnabled(false);
            tvRegisterWithFB.setEnabled(false);
            tvLogin.setEnabled(false);
            tvAgreeToTerms.setEnabled(false);
            mobile = verifyPhoneFragment.getPhoneNumber();
            // The getX calls load the form values into the validator, with empty birth date,
            // country and gender (-1) since this form has no such fields.
            informationValidate.getMobile(mobile);
            informationValidate.getBirthDateTextView("");
            informationValidate.getFNameNew(etFirstName);
            informationValidate.getLNameNew(etLastName);
            informationValidate.getPasswordNew(etPassword, "");
            informationValidate.getEmail(etEmail);
            informationValidate.getGenderNew(-1);
            informationValidate.getCountryNew("");

            // All five checks run before the single isThereError() test below, rather than
            // stopping at the first failing field.
            informationValidate.isFNameEmptyNew(etFirstName, tilFirstName);
            informationValidate.isLNameEmptyNew(etLastName, tilLastName);
            informationValidate.isEmailEmpty(etEmail, tilEmail);
            informationValidate.isPasswordEntered(etPassword, tilPassword);
            informationValidate.isTermChecked(cbAgreeToTerms, tvAcceptTermsError);

            // Called for the phone fragment's own validation; the emptiness test below uses the
            // number read into mobile earlier.
            verifyPhoneFragment.getPhoneNumberWithValidate();
            if (mobile.isEmpty() || informationValidate.isThereError()) {
                btnSignUp.setEnabled(true);
                tvRegisterWithFB.setEnabled(true);
                tvLogin.setEnabled(true);
                tvAgreeToTerms.setEnabled(true);
                dialogManager.dismissProgressDialog();
            } else {
                new SelvivioNetworkRequest() {
                    @Override
                    public void onProcessSuccess(JSONObject jsonObjectResponse) throws JSONException {
                        // On success the server's msg is shown as a centred toast, then a login is
                        // sent with the same email and password, marked as coming from
                        // registration.
                        AnalyticsFactory.sendSuccessRegistration("Selvivio",informationValidate.getUser().getEmail(),mobile);
                        AnalyticsTracker.sendEvent( "App Registration", "JoinNow_Success", "Registration" );
                        msg = jsonObjectResponse.getString("msg");
                        final Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        ViewGroup group = (ViewGroup) toast.getView();
                        TextView messageTextView = (TextView) group.getChildAt(0);
                        messageTextView.setTextSize(15);
                        if (android.os.Build.VERSION.SDK_INT > 17)
                            messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        toast.show();

                        LoginValidate loginValidateObj = new LoginValidate(activity, etEmail, etPassword);
                        loginValidateObj.setIsRegistration(true);
                        loginValidateObj.loginRequest();
                    }

                    @Override
                    public void onProcessFailed(JSONObject jsonObjectResponse) throws JSONException {
                        AnalyticsFactory.sendFailureRegistration("Selvivio",informationValidate.getUser().getEmail(),mobile);
                        dialogManager.dismissProgressDialog();
                        msg = jsonObjectResponse.getString("msg");
                        Button okB = dialogManager.showAlertDialogAndReturnBtn("", msg);
                        okB.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogManager.getAlertDialog().dismiss();
                                btnSignUp.setEnabled(true);
                                tvRegisterWithFB.setEnabled(true);
                                tvLogin.setEnabled(true);
                                tvAgreeToTerms.setEnabled(true);
                                dialogManager.dismissProgressDialog();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        AnalyticsFactory.sendFailureRegistration("Selvivio",informationValidate.getUser().getEmail(),mobile);
                        Toast.makeText(getActivity(), getString(R.string.account_connection_failed), Toast.LENGTH_LONG).show();
                        dialogManager.getAlertDialog().dismiss();
                        btnSignUp.setEnabled(true);
                        tvRegisterWithFB.setEnabled(true);
                        tvLogin.setEnabled(true);
                        tvAgreeToTerms.setEnabled(true);
                    }
                }.getNetworkRequest(activity, "/restapi/className/Member/methodName/registrationNew", producer.produceJsonObjToMemberRegistration(informationValidate.getUser(), verifyPhoneFragment.getPhoneNumberWithSeparators()));
            }
        } else
            dialogManager.dismissProgressDialog();
    }

    /**
     * Sends a DELETE to the user's permissions and logs out when it completes, then sets
     * PaymentChooserActivity.firstRun. It runs from onCreate before the views exist, hence the
     * null check on tvRegisterWithFB.
     */
    public void disconnectFromFacebook() {
        FacebookSdk.sdkInitialize(getActivity());
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {

                LoginManager.getInstance().logOut();
                PaymentChooserActivity.firstRun = true;

                if (tvRegisterWithFB != null)
                    tvRegisterWithFB.setEnabled(true);
            }
        });
        graphRequest.executeAsync();
    }

    // Returns true if any field differs from the values prefilled from the device
    boolean checkTexts() {
        // Example: with profile name "Ann Lee", nameSplitter is ["Ann","Lee"]; typing "ann" into
        // first name matches case-insensitively and is no change, while "Anna" returns true. With
        // no profile read, userName is "" and nameSplitter[0] is "", so any first-name text counts
        // as a change.
        if (!etEmail.getText().toString().equalsIgnoreCase(userEmail))
            return true;
        else if (userName != null) {
            if (userName.contains(" ")) {
                // For a two-part name both halves are checked; a half that was an email only
                // counts as changed if the user typed something there.
                if (isEmailF && etFirstName.getText().length() > 0 || (!isEmailF && !etFirstName.getText().toString().equalsIgnoreCase(nameSplitter[0])))
                    return true;
                else if (isEmailL && etLastName.getText().length() > 0 || (!isEmailL && !etLastName.getText().toString().equalsIgnoreCase(nameSplitter[1])))
                    return true;
            } else {
                if (isEmailF && etFirstName.getText().length() > 0 || (!isEmailF && !etFirstName.getText().toString().equalsIgnoreCase(nameSplitter[0])))
                    return true;
            }
        } else {
            // Reached only when the profile read stored a null display name; then any name text is
            // a change.
            if (etFirstName.getText().length() > 0 || etLastName.getText().length() > 0)
                return true;
        }

        // A prefilled number must match exactly, ignoring case; without one, any typed phone text
        // counts.
        if (userPhone != null && userPhone.length() > 0) {
            if (!verifyPhoneFragment.getPhoneText().equalsIgnoreCase(userPhone)) {
                return true;
            }
        } else {
            if (verifyPhoneFragment.getPhoneText().length() > 0) {
                return true;
            }
        }

        // A country code that differs from the phone fragment's initial one also counts as an
        // edit.
        if (!verifyPhoneFragment.getInitialCountryCode().equalsIgnoreCase(verifyPhoneFragment.getPhoneCodeText()))
            return true;
        // The password is never prefilled, so any text in it is a change.
        if (etPassword.getText().length() > 0)
            return true;

        return false;
    }

    /**
     * Asks for confirmation only when checkTexts() finds edits and no alert is already showing;
     * otherwise it pops the back stack or, if that is empty, finishes the activity.
     */
    @Override
    public void doOnBackPressed() {
        AnalyticsTracker.sendEvent("App Registration", "Registration_Back"
                , "Registration");
        if (checkTexts()) {
            if (!dialogManager.getAlertDialog().isShowing()) {
                Button response = dialogManager.conferenceAlertDialog("", getString(R.string.account_leave_registration));
                response.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogManager.dismiss();
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getActivity().getSupportFragmentManager().popBackStack();
                        else
                            getActivity().finish();

                    }
                });
            }
        } else {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                getActivity().getSupportFragmentManager().popBackStack();
            else
                getActivity().finish();
        }
    }

    /**
     * Prefills email from the first device account whose name matches the email pattern, and the
     * name fields from the profile contact's display name, splitting on spaces.
     */
    private void readUserInfo(FragmentActivity activity) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Account names are read only if GET_ACCOUNTS is already granted; only READ_CONTACTS is
        // ever requested here. If no account matches, the email field is set to the empty string.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = AccountManager.get(activity).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    userEmail = account.name;
                    break;
                }
            }
            etEmail.setText(userEmail);
        }

        String[] columnNames = new String[]{ContactsContract.Profile.DISPLAY_NAME};
        // The display name is used only when the profile query returns exactly one row and the
        // cursor sits on it; the loop covers the single requested column and reads column 0.
        Cursor c = activity.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, columnNames, null, null, null);
        int count = c.getCount();
        c.moveToFirst();
        int position = c.getPosition();
        if (count == 1 && position == 0) {
            for (int i = 0; i < columnNames.length; i++) {
                userName = c.getString(0);
            }
        }

        c.close();

        if (userName != null) {
            if (userName.contains(" ")) {
                // Only the first two parts are used, e.g. "Ann Marie Lee" fills "Ann" and "Marie".
                // A part containing "@" such as "x@y Lee" leaves first name empty and sets only
                // last name.
                nameSplitter = userName.split(" ");
                if (nameSplitter[0].contains("@"))
                    isEmailF = true;
                if (isEmailF)
                    etFirstName.setText("");
                else
                    etFirstName.setText(nameSplitter[0]);

                if (nameSplitter[1].contains("@"))
                    isEmailL = true;
                if (isEmailL)
                    etLastName.setText("");
                else
                    etLastName.setText(nameSplitter[1]);
            } else {
                // A one-word name fills only the first name, or nothing if it contains "@".
                if (userName.contains("@"))
                    isEmailF = true;
                if (isEmailF)
                    etFirstName.setText("");
                else
                    etFirstName.setText(userName);
            }
        } else {
            etFirstName.setText("");
            etLastName.setText("");
        }
    }

    /**
     * Retries the contact read once the READ_CONTACTS prompt is granted; a denial leaves the name
     * fields empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REGISTRATION_PERMISSION_CALL_BACK) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                try {
                    readUserInfo(getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
