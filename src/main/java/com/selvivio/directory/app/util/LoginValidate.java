/*
 * Validates login form fields and carries out the login round trip for one screen. Each field
 * check gives an EditText either a normal or a red-border background, and the TextInputLayout
 * variants also show an error message through EditTextHelper. loginRequest sends the credentials
 * to the member mobile login endpoint. Its callbacks, like the two checkIsLoginSuccess entry
 * points, end in handleSuccess or handleFailure. handleSuccess builds a Member from the response's
 * "member" object and stores it as the session, then either opens the next activity or logs the
 * member out again with an alert; both paths dismiss the progress dialog and re-enable the button
 * that login() stored.
 */
package com.selvivio.directory.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.SymptomCheckerRedirect;
import com.selvivio.directory.app.fragments.Registration.LoginFragment;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.phone.MobileUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginValidate {
    public final static int LOGIN = 1;
    public final static int LOGOUT = 2;
    private View loginButton;
    private Context context;
    private SessionManager sessionManager;
    /**
     * userLoginDialog holds only the dialog passed to login(); dialogManager is created in the
     * constructor and is used for the specialist alert and for the dismiss at the start of
     * handleFailure.
     */
    private DialogManager dialogManager, userLoginDialog = null;
    private JsonProducer producer = null;
    private Member memberObj = null;
    private EditText emailET = null, passwordET = null;
    private String memberType = "";
    private Boolean autoLogin = false;
    private EditTextHelper helper;
    /**
     * Set only by checkIsLoginSuccessFacebook; handleSuccess uses it as the third fallback for the
     * member's email.
     */
    private String userEmail = "";
    private Boolean isRegistration = false;
    /**
     * Becomes true only in login(), and it gates the success and failure analytics in the
     * loginRequest callbacks.
     */
    private Boolean isLoginFragment = false;
    private TextView  errorLogin;

    /**
     * Leaves emailET and passwordET null, so callers of this constructor must use
     * loginRequest(String, String) and not the no-argument form or login(), which read those
     * fields.
     */
    public LoginValidate(Context context) {
        this.context = context;
        producer = new JsonProducer();
        sessionManager = new SessionManager(this.context);
        dialogManager =new DialogManager(this.context);
        helper = new EditTextHelper(context);

    }


    public LoginValidate(Context context, EditText emailET, EditText passwordET){
        this.context = context;
        this.emailET = emailET;
        this.passwordET = passwordET;
        producer = new JsonProducer();
        sessionManager = new SessionManager(this.context);
        dialogManager = new DialogManager(this.context);
        helper = new EditTextHelper(context);

    }

    public boolean isEmailValid(EditText email){
        boolean result = true;
        resetValidation(email);
        if (!isEmptyText(email)) {
            final boolean isMatch = android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches();
            if (isMatch) {
                setValidation(email, true);
            } else {
                setValidation(email, false);
                result = false;
            }
        } else {
            setValidation(email, false);
            result = false;
        }
        return result;
    }

    //region Authentication
    public boolean isEmailValid(EditText email, TextInputLayout tilEmail){
        // Same rule as the one-argument form, but the TextInputLayout error is cleared and set
        // through helper, with one message for empty input and another for malformed input.
        boolean result = true;
        helper.resetEditText(email, tilEmail);
        if (isEmptyText(email) == false) {
            final boolean isMatch = Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches();
            if (isMatch) {
                helper.resetEditText(email, tilEmail);
                setValidation(email, true);
            } else {
                setValidation(email, false);
                helper.setErrorMessage(email,tilEmail,context.getString(R.string.edittext_helpers_email));
                result = false;
            }
        }else {
            setValidation(email, false);
            helper.setErrorMessage(email,tilEmail,context.getString(R.string.edittext_helpers_email_empty));
            result = false;
        }
        return result;

    }

    /**
     * Accepts an email or a phone number. Text containing "@" is trimmed and matched as an email,
     * and anything else must match Patterns.PHONE; all three failure cases show the same message.
     */
    public boolean isEmailOrPasswordValid(EditText email, TextInputLayout tilEmail){
        boolean result = true;
        helper.resetEditText(email, tilEmail);
        if (isEmptyText(email) == false) {
            if(email.getText().toString().trim().contains("@")){
                final boolean isMatch = Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches();
                if (isMatch) {
                    helper.resetEditText(email, tilEmail);
                    setValidation(email, true);
                } else {
                    setValidation(email, false);
                    helper.setErrorMessage(email,tilEmail,context.getString(R.string.enter_vaild_emailOrPass));
                    result = false;
                }
            }else {
                final boolean isMatch = Patterns.PHONE.matcher(email.getText().toString().trim()).matches();
                // email.length() counts the untrimmed text, so surrounding spaces count toward the
                // 8 to 14 range; "12345678" (8 chars) passes, while "1234567" fails even though it
                // matches PHONE.
                if (isMatch && email.length() >= 8 && email.length() <=14 ) {
                    helper.resetEditText(email, tilEmail);
                    setValidation(email, true);
                } else {
                    setValidation(email, false);
                    helper.setErrorMessage(email,tilEmail,context.getString(R.string.enter_vaild_emailOrPass));
                    result = false;
                }
            }
        }else {
            setValidation(email, false);
            helper.setErrorMessage(email,tilEmail,context.getString(R.string.enter_vaild_emailOrPass));
            result = false;
        }
        return result;
    }

    /**
     * A password needs at least 6 characters, counted on the raw text, so "abcde " passes.
     * Whitespace-only input is rejected first by the empty check.
     */
    public boolean isPasswordValid(EditText password){
        boolean result = true;
        resetValidation(password);
        if (isEmptyText(password) == false) {
            if (password.length() > 5) {
                setValidation(password, true);
            } else {
                setValidation(password, false);
                result = false;
            }
        }else{
            setValidation(password, false);
            result = false;
        }
        return result;
    }

    /**
     * Same 6-character minimum as above, with separate helper messages for empty and for too
     * short.
     */
    public boolean isPasswordValid(EditText password, TextInputLayout tilPassword){
        boolean result = true;
        helper.resetEditText(password, tilPassword);
        if (!isEmptyText(password)) {
            if (password.length() > 5) {
                helper.resetEditText(password, tilPassword);
                setValidation(password, true);
            } else {
                helper.setErrorMessage(password, tilPassword, context.getString(R.string.edittext_helpers_password_min));
                setValidation(password, false);
                result = false;
            }
        } else {
            helper.setErrorMessage(password, tilPassword, context.getString(R.string.edittext_helpers_password_empty));
            setValidation(password, false);
            result = false;
        }
        return result;
    }

    private boolean isEmptyText(EditText editText) {
        // Trims before testing, so text made only of spaces counts as empty in every validator.
        return TextUtils.isEmpty(editText.getText().toString().trim());

    }

    //endregion

    private boolean isAgeValid(int year)
    {
        final boolean result;
        Calendar calendar =  Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Only calendar years are compared: a difference of 13 fails and 14 passes, whatever the
        // month or day.
        result = (currentYear - year) > 13;
        return result;
    }

    /**
     * The server reports success as the string "1"; any other value, including "0", goes to
     * handleFailure. A missing "success" key throws JSONException to the caller.
     */
    public void checkIsLoginSuccess(JSONObject jsonSendLoginData, Boolean autoLoginFlag) throws JSONException {
        autoLogin = autoLoginFlag;
        if (jsonSendLoginData.getString("success").equals("1")) {
            handleSuccess(jsonSendLoginData);
        }
        else
        {
            handleFailure();
        }
    }

    /**
     * Same dispatch as checkIsLoginSuccess, but first logs a registration or a login event under
     * "Facebook", chosen by isNewUser. A JSONException is printed and swallowed here, so in that
     * case neither handleSuccess nor handleFailure runs.
     */
    public void checkIsLoginSuccessFacebook(JSONObject jsonSendLoginData, String email,Class<? extends Activity> ActivityToOpen, Boolean autoLoginFlag, Boolean isNewUser)
    {
        autoLogin = autoLoginFlag;
        userEmail = email;
        try
        {
            if (jsonSendLoginData.getString("success").equals("1"))
            {
                if(isNewUser)
                {
                    AnalyticsFactory.sendSuccessRegistration("Facebook",userEmail,"");
                }else
                    {
                        AnalyticsFactory.sendSuccessLogin("Facebook","Email",userEmail);
                    }

                handleSuccess(jsonSendLoginData);
            }
            else
            {
                if(isNewUser)
                {
                    AnalyticsFactory.sendFailureRegistration("Facebook",userEmail,"");
                }else
                    {
                        AnalyticsFactory.sendFailureLogin("Facebook","Email",userEmail);
                    }
                handleFailure();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Entry point from the login screen. It sets isLoginFragment so the callbacks log analytics,
     * keeps the dialog and button so every outcome can dismiss one and re-enable the other, and
     * disables the button while the request is in flight. It needs the three-argument constructor,
     * because loginRequest() reads emailET and passwordET.
     */
    public void login(View v, DialogManager dialogManager, TextView errorLogin) {
        isLoginFragment = true;
        userLoginDialog = dialogManager;
        userLoginDialog.showProgressDialog();
        loginButton = v;
        this.errorLogin = errorLogin ;
        if(loginButton != null)
            loginButton.setEnabled(false);
        loginRequest();
    }
    public void loginRequest() {
        loginRequest(emailET.getText().toString(),passwordET.getText().toString());
    }

    public void loginRequest(String email, String pass) {

         // Input without "@" is treated as a mobile number and normalised by MobileUtil.
         // finalEmail is assigned exactly once on each branch, so the anonymous callbacks can
         // capture it, and the same value labels analytics as "Email" or "Phone".
         String finalEmail;
        if(!email.contains("@"))
         {
             finalEmail =  MobileUtil.prepareMobileNumber(email);
         }
         else {
             finalEmail=email;
         }

        new SelvivioNetworkRequest(){
            @Override
            public void onProcessSuccess(JSONObject jsonSendLoginData) throws JSONException {
                if(isLoginFragment)
                {
                    if(finalEmail.contains("@")) {
                        AnalyticsFactory.sendSuccessLogin("Selvivio", "Email", finalEmail);
                    }
                    else {
                        AnalyticsFactory.sendSuccessLogin("Selvivio", "Phone", finalEmail);

                    }
                }
                handleSuccess(jsonSendLoginData);
            }

            @Override
            public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                if(isLoginFragment)
                {
                    if(finalEmail.contains("@")) {
                        AnalyticsFactory.sendFailureLogin("Selvivio", "Email", finalEmail);
                    }
                    else {
                        AnalyticsFactory.sendFailureLogin("Selvivio", "Phone", finalEmail);

                    }
                }
                handleFailure();
            }

            @Override
            public void onFailure() {
                Toast.makeText(context,context.getString(R.string.network_failed),Toast.LENGTH_LONG).show();
                if (userLoginDialog != null)
                    userLoginDialog.dismissProgressDialog();
                if (loginButton != null)
                    loginButton.setEnabled(true);
            }
        }.getNetworkRequest(context,"/restapi/className/Member/methodName/membermobilelogin",producer.produceJsonObjToLoginRequest(finalEmail, pass,sessionManager.getRegistrationId()));
    }

    /**
     * Expects a "member" object holding memberType, memberId, memberName, imagePathSmall, gender
     * and loginCounter. loginCounter is read only after the session has been created and the
     * dialog dismissed, so a missing key throws at that point with the session already stored.
     */
    public void handleSuccess(JSONObject jsonSendLoginData) throws JSONException {

        AnalyticsTracker.sendEvent("Login","RequestLogin_Success","Login");
        if(errorLogin!= null)
        {
            errorLogin.setVisibility(View.GONE);
        }

        JSONObject jsonObj = jsonSendLoginData.getJSONObject("member");
        memberType = jsonObj.getString("memberType");
        memberObj = new Member();
        memberObj.setMemberType(memberType);
        memberObj.setAuthType(0);
        // Email priority: the typed text if it contains "@", then the response's "email", then the
        // Facebook email, else an empty string. A phone-number login therefore stores the server's
        // email.
        if(emailET != null && emailET.getText().toString().contains("@"))
        {
            memberObj.setEmail(emailET.getText().toString());
        }
        else if(jsonObj.has("email"))
        {
            memberObj.setEmail(jsonObj.getString("email"));
        }
        else if(!userEmail.isEmpty())
        {
            memberObj.setEmail(userEmail);
        }
        else
        {
            memberObj.setEmail("");
        }

        if(passwordET!=null) {
            try {
                // Stores the SHA-1 hash of the typed password, not the plain text. A hashing error
                // is printed and leaves the password unset.
                memberObj.setPassword(HashText.sha1(passwordET.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        memberObj.setId(jsonObj.getString("memberId"));
        memberObj.setName(jsonObj.getString("memberName"));
        memberObj.setImagePathSmall(jsonObj.getString("imagePathSmall"));
        memberObj.setGender(jsonObj.getInt("gender"));
        memberObj.setRegId(AppConstants.regId);
        // Only an explicit "0" marks the profile incomplete; a missing key or any other value
        // counts as complete.
        if(jsonObj.has("isComplete") && jsonObj.getString("isComplete").equalsIgnoreCase("0")) {
            memberObj.setIsComplete("0");
        }
        else
        {
            memberObj.setIsComplete("1");
        }
        if(jsonObj.has("userId") && !jsonObj.getString("userId").isEmpty())
        {
            memberObj.setUserId(jsonObj.getString("userId"));
        }

        // The session is created before the memberType checks, which is why the rejecting branches
        // below call logoutMember.
        sessionManager.createLoginSession(memberObj);

        // The Adjust registration event fires only after setIsRegistration(true). It adds
        // countryCode when one is known and a flag when the user arrived through the symptom
        // checker redirect.
        if(isRegistration)
        {

            AdjustEvent event = new AdjustEvent(AppInit.eventRegistrationKey);
            event.addCallbackParameter(AppInit.eventMemberIdKey,memberObj.getId());
            if(AppInit.countryCode != null && !AppInit.countryCode.isEmpty())
            {
                event.addCallbackParameter("countryCode", AppInit.countryCode);
            }

            if(SymptomCheckerRedirect.isSymptomRedirect) {
                event.addCallbackParameter("isSymptomChekerRedirect","yes");
            }
           Adjust.trackEvent(event);
        }


        // Dismissing and re-enabling happen before any navigation or alert, so the button is
        // usable again if the alert is closed.
        if (userLoginDialog != null)
            userLoginDialog.dismissProgressDialog();
        if (loginButton != null)
            loginButton.setEnabled(true);

        // memberType "2" on its first login ("loginCounter" "1") is logged out with the specialist
        // message. Type "1" proceeds, and every other type, including "2" on later logins, is
        // logged out the same way by the final else, so only "1" stays signed in.
        if (jsonObj.getString("loginCounter").equals("1") && memberType.equals(String.valueOf("2"))) {
            sessionManager.logoutMember();
            String message = context.getString(R.string.login_as_specialist);
            dialogManager.showOnlyMembersAlertDialog(message);
        }

        else if (memberType.equals(String.valueOf("1"))) {
            // An incomplete profile opens EntryModuleActivity with screenType 4. A complete one
            // opens PaymentChooserActivity in a fresh task that clears the back stack. Both
            // branches cast context to Activity to finish it, so context must be an Activity here.
            if(memberObj.getIsComplete().equalsIgnoreCase("0")) {
                Intent gotToEntryModuleActivity = new Intent(context, EntryModuleActivity.class);
                gotToEntryModuleActivity.putExtra("screenType", 4);
                context.startActivity(gotToEntryModuleActivity);

                ((Activity) context).finish();
            }
            else {
                Intent goToAskDoctorQuestion = new Intent(context, PaymentChooserActivity.class);
                goToAskDoctorQuestion.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(goToAskDoctorQuestion);

                ((Activity) context).finish();
            }
        }
        else {
            sessionManager.logoutMember();
            String message = context.getString(R.string.login_as_specialist);
            dialogManager.showOnlyMembersAlertDialog(message);
        }
    }

    /**
     * Dismisses both dialog managers and logs the failure with the typed email; if emailET is
     * null, the exception is caught and printed. It shows the error label held statically by
     * LoginFragment, not the errorLogin field set in login().
     */
    public void handleFailure() {

        dialogManager.dismissProgressDialog();
        try {
            JSONObject param = new JSONObject();
            param.put("email",emailET.getText().toString());
            AnalyticsTracker.sendEventWithParams("Login", "RequestLogin_Failure","Login",param);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(LoginFragment.errorLogin!= null)
        {
            LoginFragment.errorLogin.setVisibility(View.VISIBLE);
        }
        if (userLoginDialog != null) {
            userLoginDialog.dismissProgressDialog();
        }

        if (loginButton != null) {
            loginButton.setEnabled(true);
        }
    }

    /**
     * Must be called before the login response is handled for the Adjust registration event to be
     * sent.
     */
    public void setIsRegistration(Boolean isValidateRegistration)
    {
        isRegistration = isValidateRegistration;
    }


    /**
     * Swaps the background between the normal and the red-border selector. Any exception is
     * printed, so the validator still returns its result.
     */
    public void setValidation(EditText et, boolean isValid){
        try {
            if (isValid) {
                et.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.edittext_selector,null));

            }
            else {
                et.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.red_border_edittext_selector,null));

            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the neutral border and removes compound drawables. The one-argument validators call
     * it first, so a mark from an earlier check does not linger.
     */
    public void resetValidation(EditText et){
        et.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.edittext_border_selector,null));
        et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

    }
}
