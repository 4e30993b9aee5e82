/*
 * Lets a member finish signing up in one of two modes, chosen by the fragment arguments. When the
 * arguments carry an access token, the form is prefilled from the Facebook login data and
 * submitted to the facebookLogin endpoint. Otherwise the member's stored profile is fetched, shown
 * for completion with a password field, and saved through setMemberInfo. initComponents finds the
 * views, builds the response handlers and fills the form; saveMemberInformation validates the
 * input and passes on to setFacebookLoginCredentials, which sends the request. The mode flags,
 * field strings and argument bundle are state shared by every later step, and a child fragment
 * holds the phone entry.
 */
package com.selvivio.directory.app.fragments.Registration;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.Common;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.EditTextHelper;
import com.selvivio.directory.app.util.HashText;
import com.selvivio.directory.app.util.InformationValidate;
import com.selvivio.directory.app.util.LoginValidate;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.imageLoader.VolleySingleton;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.ProfileJsonReader;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.phone.VerifyPhoneFragment;
import com.selvivio.directory.app.util.view.RoundedImageView;
import com.android.volley.toolbox.ImageLoader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for completing or confirming an account, plugged into the base fragment's
 * InflaterView/initComponents lifecycle and into the activity's back handling through
 * IOnBackPressed.
 */
public class VerifyAccountFragment extends AbstractSelvivioFragment implements IOnBackPressed {
    private DataLoader dataloader;
    private TextInputLayout text_input_email, text_input_first_name, text_input_last_name, tilPassword;
    private EditText edit_text_email, edit_text_first_name, edit_text_last_name, etPassword;
    private RoundedImageView member_img;
    public String memberImagePath = "";
    private ImageLoader memberImageLoader;
    private Button btn_cancel;

    private String name;
    private ProfileJsonReader reader = null;
    private VerifyPhoneFragment verifyPhoneFragment;
    private ConnectionDetector connectionDetector;
    /**
     * dataLoder handles the facebookLogin response; it and actionDataLoader are built once in
     * initComponents.
     */
    private DataLoader verifyDataloader, dataLoder, actionDataLoader;
    private DialogManager dialogManager;
    static final int REQUEST_CAMERA = 300, SELECT_FILE = 301;
    private final int FILE_SELECT_CODE = 0;
    private Uri uri;
    private Bundle savedInstanceState, bundle;
    private InformationValidate informationValidate;
    private FragmentActivity activity;
    private Button btn_verify;
    private JsonGetter getter;
    private JsonProducer producer;
    private Member member;
    private DataLoader dataLoader;
    // params from facebook login
    private String email = "", firstName = "", lastName = "", userID = "", urlPic = "", token, mobile = "";
    /**
     * isFacebookLogin starts true and is cleared only when the arguments lack an access token;
     * isFacebookEmail is set only when the arguments supply a non-empty email.
     */
    private Boolean isFacebookLogin = true, isFacebookEmail = false;
    /**
     * Set by the first back press in the no-arguments case and cleared again two seconds later by
     * a posted Runnable.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    private static final String PREF_NAME = "SelvivioPref";

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initComponents can tell a fresh start from a restore when deciding whether to
        // attach the phone child fragment.
        this.savedInstanceState = savedInstanceState;
        return inflater.inflate(R.layout.fragment_verify_account, container, false);
    }

    @Override
    public void initComponents(View view, FragmentActivity activity) {
        this.activity = activity;
        //Add actionbarToggle and title
        setTitleForActionBarActivity(getString(R.string.facebook_connect));

        // A new child instance is created on every initComponents call, but it is attached only on
        // a fresh start; after a restore the attached child is looked up instead.
        verifyPhoneFragment = new VerifyPhoneFragment();

        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.phone_verify, verifyPhoneFragment).commit();
        } else {
            verifyPhoneFragment = (VerifyPhoneFragment) getChildFragmentManager().findFragmentById(R.id.phone_verify);
        }

        bundle = getArguments();
        // The mode depends only on the "accessToken" key: with it, every form value comes from the
        // arguments; without it, the member is taken from the session and the form is filled later
        // by the getMemberInfo response.
        if (bundle != null && bundle.containsKey("accessToken")) {
            email = bundle.getString("email");
            // An email of null or "" leaves isFacebookEmail false, so the email input stays
            // visible and the member must type one.
            if (!(email == null) && !(email.isEmpty())) {
                isFacebookEmail = true;
            }
            firstName = bundle.getString("firstName");
            lastName = bundle.getString("lastName");
            userID = bundle.getString("userID");
            name = bundle.getString("memberName");
            token = bundle.getString("accessToken");
            urlPic = bundle.getString("urlPic");
        } else {
            isFacebookLogin = false;
            // Any exception from reading the session or starting the request is only printed,
            // leaving the form empty but usable.
            try {
                memberLogin = sessionManager.getMemberDetails();
                getMemberInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        producer = new JsonProducer();
        getter = new JsonGetter(activity);

        reader = new ProfileJsonReader();
        connectionDetector = new ConnectionDetector(activity);

        memberImageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        ImageView imageView = (ImageView) view.findViewById(R.id.member_image_frame);
        dialogManager = new DialogManager(activity);
        text_input_email = (TextInputLayout) view.findViewById(R.id.text_input_email);
        text_input_email.setErrorEnabled(true);
        text_input_first_name = (TextInputLayout) view.findViewById(R.id.text_input_first_name);
        text_input_first_name.setErrorEnabled(true);
        text_input_last_name = (TextInputLayout) view.findViewById(R.id.text_input_last_name);
        text_input_last_name.setErrorEnabled(true);
        edit_text_last_name = (EditText) view.findViewById(R.id.edit_text_last_name);
        edit_text_first_name = (EditText) view.findViewById(R.id.edit_text_first_name);
        edit_text_email = (EditText) view.findViewById(R.id.edit_text_email);
        edit_text_last_name.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        edit_text_first_name.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        edit_text_email.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        text_input_email.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        text_input_first_name.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        text_input_last_name.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etPassword.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        etPassword.setTransformationMethod(new Common.AsteriskPasswordTransformationMethod());
        tilPassword = (TextInputLayout) view.findViewById(R.id.tilPassword);
        tilPassword.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));

        btn_verify = (Button) view.findViewById(R.id.btn_verify);
        btn_verify.setEnabled(true);
        member_img = (RoundedImageView) view.findViewById(R.id.member_image);
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMemberInformation(v);
            }
        });
        memberImageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        // In profile mode the password input and cancel button are shown and the phone
        // verification section is hidden. In Facebook mode with a supplied email, both the
        // password and email inputs are hidden. In Facebook mode without an email, the layout's
        // own visibility applies.
        if (!isFacebookLogin) {
            tilPassword.setVisibility(View.VISIBLE);
            view.findViewById(R.id.forPhoneVerification).setVisibility(View.GONE);
            btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel logs the current session member out instead of going back.
                    sessionManager
                            .logoutMember(sessionManager.getMemberDetails(), true);
                }
            });
            AnalyticsTracker.sendEvent("Complete Profile", "CompleteProfile", "CompleteProfile");
        } else if (isFacebookEmail) {
            tilPassword.setVisibility(View.GONE);
            text_input_email.setVisibility(View.GONE);
        }
        // Starts PaymentChooserActivity only when the response's "success" string is exactly "1";
        // any other value does nothing.
        actionDataLoader = new DataLoader(null, activity) {
            @Override
            public void stopTask() {
            }

            @Override
            public void readJson(JSONObject json) throws JSONException {
                // getString throws JSONException if the response has no "success" key, so a
                // malformed reply reaches neither branch.
                if (json.getString("success").equals("1")) {
                    Intent goToMemberRigesterActivity = new Intent(activity, PaymentChooserActivity.class);
                    startActivity(goToMemberRigesterActivity);
                }
            }
        };
        dataLoder = new DataLoader(null, activity) {
            @Override
            public void stopTask() {
            }

            @Override
            public void readJson(JSONObject json) throws JSONException {

                // Only the failure branch closes the progress dialog and re-enables the verify
                // button, because success hands control to LoginValidate.
                if (json.getString("success").equals("1")) {
                    AnalyticsTracker.sendEvent("Facebook Verify Account", "FacebookVerifyAccount_Success", "FacebookVerifyAccount");
                    LoginValidate loginValidate = new LoginValidate(activity);
                    loginValidate.setIsRegistration(true);
                    loginValidate.checkIsLoginSuccessFacebook(json, email, PaymentChooserActivity.class, false, true);
                } else {
                    AnalyticsTracker.sendEvent("Facebook Verify Account", "FacebookVerifyAccount_Submit_Failure", "FacebookVerifyAccount");
                    dialogManager.dismissProgressDialog();
                    btn_verify.setEnabled(true);
                }
            }
        };
        // Only Facebook mode fills the form here; in profile mode showInfo runs from
        // getMemberInfo's success callback once the member data arrives.
        if (isFacebookLogin) {
            showInfo();
        }
    }

    /**
     * Requests the logged-in member's data by id and copies it into the shared field strings
     * before rendering them through showInfo. On a failed process the server's errorMessage is
     * shown if non-empty, else a generic error; on a transport failure only the generic error is
     * shown.
     */
    private void getMemberInfo() {
        SelvivioNetworkRequest networkRequest = new SelvivioNetworkRequest() {
            @Override
            public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                member = reader.getMemberInfo(jsonObject);
                // The member's password is taken from the session's stored login and not from the
                // response.
                member.setPassword(memberLogin.getPassword());
                lastName = member.getLastName();
                firstName = member.getFirstName();
                email = member.getEmail();
                urlPic = member.getImagePathSmall();
                mobile = member.getMobile();
                showInfo();
            }

            @Override
            public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                Toast.makeText(getActivity(), errorMessage.isEmpty() ? getString(R.string.request_error) : errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_LONG).show();
            }
        };
        networkRequest.getNetworkRequest(activity, "/restapi/className/Member/methodName/getMemberInfo", new JsonProducer().produceJsonObjToGetMemberData(memberLogin.getId()));
    }

    /**
     * Writes the shared field strings into the form; it must run after initComponents has found
     * the edit texts and created verifyPhoneFragment.
     */
    private void showInfo() {

        edit_text_last_name.setText(lastName);
        edit_text_first_name.setText(firstName);
        // The stored mobile keeps its dial code, e.g. "962 123456": the phone entry selects the
        // country of that code and shows the rest, so the number is sent back with its own code.
        if (!mobile.isEmpty()) {
            // In Facebook mode mobile is still "", so the phone entry is left untouched.
            verifyPhoneFragment.setPhoneNumber(mobile);
        }
        // The email text and the profile picture are set only in Facebook mode, so the picture is
        // loaded only for Facebook logins.
        if (isFacebookLogin) {
            edit_text_email.setText(email);
            new ShowImage().execute();
        }

    }


    /**
     * Button handler that validates the form and submits it. The verify button is disabled first
     * to block double submits, and every branch that does not send a request re-enables it. The
     * request path leaves it disabled until the response handler re-enables it on failure.
     */
    public void saveMemberInformation(View view) {
        btn_verify.setEnabled(false);
        if (connectionDetector.isConnect()) {
            EditTextHelper editTextHelper = new EditTextHelper(activity);
            // Two phone forms are kept: the plain number goes into mobile for the Facebook request
            // and the emptiness check, while the separated form goes into the validated user model
            // used by setMemberInfo.
            mobile = verifyPhoneFragment.getPhoneNumber();
            informationValidate = new InformationValidate(activity, "1");
            informationValidate.getUser().setMobile(verifyPhoneFragment.getPhoneNumberWithSeparators());

            // Get Values of EditText
            email = edit_text_email.getText().toString().trim();
            firstName = edit_text_first_name.getText().toString().trim();
            lastName = edit_text_last_name.getText().toString().trim();

            // send raw data to user model
            informationValidate.getLNameNew(edit_text_last_name);
            informationValidate.getFNameNew(edit_text_first_name);

            informationValidate.getEmail(edit_text_email);

            // Begin check form
            informationValidate.isFNameEmptyNew(edit_text_first_name, text_input_first_name);
            informationValidate.isLNameEmptyNew(edit_text_last_name, text_input_last_name);
            informationValidate.isEmailEmpty(edit_text_email, text_input_email);
            // The password is validated only in profile mode, because its input is hidden or
            // unused for Facebook logins.
            if (!isFacebookLogin) {
                informationValidate.getPasswordNew(etPassword, "");
                informationValidate.isPasswordEntered(etPassword, tilPassword);
            }
            // An empty phone number stops the submit without any message of its own; only the
            // button is re-enabled.
            if (mobile.isEmpty()) {
                btn_verify.setEnabled(true);
            } else if (!informationValidate.isThereError()) {
                if (connectionDetector.isConnect()) {
                    AnalyticsTracker.sendEvent("Facebook Verify Account", "FacebookVerifyAccount_Submit", "FacebookVerifyAccount");
                    // The full name is the trimmed first and last names joined by one space, e.g.
                    // "Ana" and "Lee" give "Ana Lee".
                    name = firstName + " " + lastName;
                    setFacebookLoginCredentials();
                } else {
                    btn_verify.setEnabled(true);
                }
            } else {
                btn_verify.setEnabled(true);
            }
        } else {
            btn_verify.setEnabled(true);
        }
    }

    /**
     * Sends the collected data to the server for the current mode after showing the progress
     * dialog. It does nothing when offline; saveMemberInformation has already checked the
     * connection, so this is a second check.
     */
    private void setFacebookLoginCredentials() {
        if (connectionDetector.isConnect()) {
            dialogManager.showProgressDialog();
            if (isFacebookLogin) {
                // When Facebook supplied the email, the email is cleared before sending and
                // isFacebookEmail is passed as true, so the request carries the flag instead of an
                // address. The email field therefore stays "" after the call.
                if (isFacebookEmail)
                    email = "";
                getter.getData(producer.setFacebookLoginCredentials(userID, name, email, "0", mobile, token, isFacebookEmail), "/restapi/className/Member/methodName/facebookLogin", dataLoder);
            } else {
                AnalyticsTracker.sendEvent("Complete Profile", "CompleteProfile_Submit", "CompleteProfile");
                SelvivioNetworkRequest networkRequest = new SelvivioNetworkRequest() {
                    @Override
                    public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                        // The session is updated from the validated form before the member moves
                        // on, so the stored login matches what was just saved; the password is kept
                        // hashed, as a log in keeps it.
                        memberLogin.setEmail(informationValidate.getUser().getEmail());
                        try {
                            memberLogin.setPassword(HashText.sha1(informationValidate.getUser().getPassword()));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        memberLogin.setName(informationValidate.getUser().getFirstName() + " " + informationValidate.getUser().getLastName());
                        memberLogin.setMobile(informationValidate.getUser().getMobile());
                        memberLogin.setIsComplete("1");
                        sessionManager.createLoginSession(memberLogin);
                        Intent goToAskDoctorQuestion = new Intent(activity, PaymentChooserActivity.class);
                        // NEW_TASK with CLEAR_TASK replaces the whole task, so the payment chooser
                        // becomes its root and back cannot return to this form; finish() also ends
                        // the current activity.
                        goToAskDoctorQuestion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(goToAskDoctorQuestion);
                        activity.finish();
                    }

                    @Override
                    public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                        // Both failure callbacks undo the submit state (dialog closed, button
                        // enabled) so the member can correct the form and retry.
                        dialogManager.dismissProgressDialog();
                        btn_verify.setEnabled(true);
                        Toast.makeText(getActivity(), errorMessage.isEmpty() ? getString(R.string.request_error) : errorMessage, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure() {
                        dialogManager.dismissProgressDialog();
                        btn_verify.setEnabled(true);
                        Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_LONG).show();
                    }
                };
                // The request body is built from the validated user model, not from the raw field
                // strings, and is keyed by the session member's id.
                networkRequest.getNetworkRequest(activity, "/restapi/className/Member/methodName/setMemberInfo", new JsonProducer().produceJsonObjToSetMemberInfo(memberLogin.getId(), informationValidate.getUser(), true));
            }
        }
    }

    /**
     * Resolves the Facebook picture URL through one redirect on a background thread, then loads it
     * into the round image view on the UI thread.
     */
    private class ShowImage extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                URL url = new URL(urlPic);
                HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                // Redirects are not followed, so the response's Location header can be read and
                // used as the final picture address.
                ucon.setInstanceFollowRedirects(false);
                String location = ucon.getHeaderField("Location");
                ucon.disconnect();
                URL secondURL = new URL(location);
                secondURL.openConnection();
                // urlPic is overwritten only when both URLs parse; if any step throws, it keeps
                // the address from the arguments and that address is loaded instead.
                urlPic = secondURL.toString();
                Log.i("image::> ", "" + urlPic);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String bitmap) {
            // The result string is always null; the image is loaded from the shared urlPic field
            // instead.
            member_img.setImageUrl(urlPic, memberImageLoader);
        }
    }

    /**
     * In Facebook mode the target fragment is first given request and result code 3 with the
     * activity's intent. With arguments present, the member is asked to confirm leaving if the
     * form was changed, otherwise the fragment's back stack is popped. Without arguments the
     * double-press exit applies.
     */
    @Override
    public void doOnBackPressed() {
        if (isFacebookLogin) {
            AnalyticsTracker.sendEvent("Facebook Verify Account", "FacebookVerifyAccount_Submit_Back", "FacebookVerifyAccount");
            getTargetFragment().onActivityResult(3, 3, activity.getIntent());
        }
        if (bundle != null) {
            if (checkTexts()) {
                // A confirm dialog that is already showing is not opened a second time on repeated
                // back presses.
                if (!dialogManager.getAlertDialog().isShowing()) {
                    Button confirmBtn = dialogManager.conferenceAlertDialog("", getString(R.string.confirm_back_press));
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogManager.dismiss();
                            if (!isFacebookLogin)
                                AnalyticsTracker.sendEvent("Complete Profile", "CompleteProfile_Cancel", "CompleteProfile");
                            // Only the dialog's confirm button pops the fragment back stack;
                            // dismissing the dialog in any other way keeps the member on the form.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    });
                }
            } else
                getActivity().getSupportFragmentManager().popBackStack();
        } else {
            implementBackBtn();
        }
    }

    /**
     * The first press arms a two-second window; a second press inside it sends the device to the
     * home screen, finishes the activity and ends the process. A press after the window has
     * expired just arms it again.
     */
    public void implementBackBtn() {
        if (doubleBackToExitPressedOnce) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            getActivity().finish();
            System.exit(0);
            super.onDestroy();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Reports whether the member changed the form: true when email, first name or last name
     * differs from its argument value ignoring case, or when any phone text was typed. For
     * example, an argument "Sam" against a typed "sam" counts as unchanged, but "Sami" counts as
     * changed. A missing argument key compares as "". bundle must be non-null, which
     * doOnBackPressed checks before calling.
     */
    boolean checkTexts() {
        return !(edit_text_email.getText().toString().equalsIgnoreCase(bundle.getString("email", "")) &&
                edit_text_first_name.getText().toString().equalsIgnoreCase(bundle.getString("firstName", "")) &&
                edit_text_last_name.getText().toString().equalsIgnoreCase(bundle.getString("lastName", ""))) || verifyPhoneFragment.getPhoneText().length() > 0;
    }

}
