/*
 * Lets the logged-in member change their password. initComponents wires three password fields, a
 * cancel button and a save button, and builds the loader that receives the server reply. The save
 * handler checks the inputs in a fixed order: current password, new password, then confirmation.
 * It marks only the first failing field and stops there. When every check passes it sends the new
 * password through getter, and changePasswordActionDataLoader routes the reply to
 * checkIsPasswordChangeSuccess. The click handler sets the newPassword field, and the callback
 * reads it later to store the new hash in the session.
 */
package com.selvivio.directory.app.fragments.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.ProfileActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.EditTextHelper;
import com.selvivio.directory.app.util.HashText;
import com.selvivio.directory.app.util.InformationValidate;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.ProfileJsonReader;
import com.selvivio.directory.app.util.loaders.ActionDataLoader;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.view.AlttibiTextView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class have ability to make a change password for a member
 */

public class ChangePasswordFragment extends AbstractSelvivioFragment {

    private JsonGetter getter = null;
    private JsonProducer producer = null;
    private ProfileJsonReader reader = null;
    private ConnectionDetector connectionDetector = null;
    private DataLoader dataLoader = null, infoLoaderDataLoader = null;
    private ActionDataLoader changePasswordActionDataLoader = null;
    private DialogManager dialogManager = null;
    private Member member = new Member();
    private Context context;
    private EditTextHelper helper;
    private TextInputLayout tilNP, tilPP, tilCP;
    private ListView profileListView;
    private SelviVioAdapter<String> adapter;
    private ArrayList<String> profileList = new ArrayList<>();
    private InformationValidate validate = null;
    private Typeface type;
    private EditText prevPassET = null,  newPassET = null, confirmPassET = null;
    /**
     * currentPassword starts as an empty string rather than null; newPassword is written in the
     * save handler and read again in checkIsPasswordChangeSuccess, so it must still hold the
     * submitted value when the reply arrives.
     */
    private String currentPassword = "", newPassword, confirmedPassword;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_change_password,container,false);
    }

    @Override
    public void initComponents(View view, final FragmentActivity activity) {

        setTitle(getString(R.string.ProfileInfo));
        ((ProfileActivity) activity).setSelectedMenuItem(0);
        getter = new JsonGetter(activity);
        producer = new JsonProducer();
        reader = new ProfileJsonReader();
        connectionDetector = new ConnectionDetector(activity);
        dialogManager = new DialogManager(activity);
        helper = new EditTextHelper(activity);
        // Replaces the Member created in the field initializer with the one kept by
        // sessionManager.
        member = sessionManager.getMemberDetails();
        type = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "new_thin.otf");
        tilNP = (TextInputLayout) view.findViewById(R.id.tilNP);
        // Turns on the error area of each TextInputLayout, so the helper.setErrorMessage calls
        // below have somewhere to show their messages.
        tilNP.setErrorEnabled(true);
        tilNP.setGravity(Gravity.RIGHT);
        tilPP = (TextInputLayout) view.findViewById(R.id.tilPP);
        tilPP.setErrorEnabled(true);
        tilPP.setGravity(Gravity.RIGHT);
        tilCP = (TextInputLayout) view.findViewById(R.id.tilCP);
        tilCP.setErrorEnabled(true);
        tilCP.setGravity(Gravity.RIGHT);
        TextView header_bottom = (TextView)view.findViewById(R.id.header_bottom);
        header_bottom.setTypeface(type);
        prevPassET = (EditText)view.findViewById(R.id.password);
        newPassET = (EditText)view.findViewById(R.id.newPassword);
        confirmPassET = (EditText)view.findViewById(R.id.passwordConfirmation);
        prevPassET.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + "new_light.otf"));
        newPassET.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + "new_light.otf"));
        confirmPassET.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + "new_light.otf"));
        tilCP.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + "new_light.otf"));
        tilNP.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + "new_light.otf"));
        tilPP.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + "new_light.otf"));
        final Button cancelPass = (Button)view.findViewById(R.id.cancel);

        cancelPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Back-stack pop and keyboard hiding happen only while a fragment manager is
                    // available.
                    if(getActivity().getSupportFragmentManager()!=null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // getCurrentFocus returns null when no view has focus; the exception this
                        // causes lands in the catch below, after popBackStack has already been
                        // requested.
                        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        AlttibiTextView.overrideFonts(activity, cancelPass);

        final Button save = (Button)view.findViewById(R.id.save);
        AlttibiTextView.overrideFonts(activity, save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs before memberLogin is read by the hash comparison further down.
                getMemberLoggedData();
                validate = new InformationValidate(activity);
                // All three inputs are trimmed, so leading or trailing spaces never count toward a
                // password or its length.
                currentPassword = prevPassET.getText().toString().trim();
                newPassword = newPassET.getText().toString().trim();
                confirmedPassword = confirmPassET.getText().toString().trim();

                // An empty current password shows prevPassMsg on the first field and clears the
                // other two (the else branch at the end).
                if (!currentPassword.isEmpty()){
                    // if check hashPassword =  true
                    try {
                        // The typed current password is hashed with HashText.sha1 and compared
                        // with the password held by memberLogin. memberLogin must therefore hold
                        // the hashed form, which checkIsPasswordChangeSuccess also writes on
                        // success. A mismatch shows rightPassword and clears the new and
                        // confirmation fields.
                        if ( HashText.sha1(currentPassword).equals(memberLogin.getPassword())){
                            helper.resetEditText(prevPassET, tilPP);
                            helper.setValidation(prevPassET, true);
                            if (!newPassword.isEmpty()){
                                // Compares raw text, not hashes; reusing the current password is
                                // refused with samePass, and the confirmation field is cleared.
                                if (currentPassword.equals(newPassword)){
                                    helper.setValidation(newPassET, false);
                                    helper.setErrorMessage(newPassET, tilNP, getString(R.string.samePass));
                                    helper.resetEditText(confirmPassET, tilCP);
                                    helper.resetEditText(confirmPassET);

                                }
                                else if (newPassword.length() > 5) {
                                    helper.resetEditText(newPassET, tilNP);
                                    helper.setValidation(newPassET, true);
                                    if (!confirmedPassword.isEmpty()) {

                                        // The confirmation must match the new password exactly,
                                        // case included; otherwise passConfirmError is shown on
                                        // the confirmation field.
                                        if (newPassword.equals(confirmedPassword)) {

                                            helper.resetEditText(confirmPassET, tilCP);
                                            helper.setValidation(confirmPassET, true);

                                            // Sends the new password, the member id and the
                                            // registration id to the setPassword endpoint.
                                            // changePasswordActionDataLoader is assigned later in
                                            // this method, but a click can only come after
                                            // initComponents has finished, so the field is set by
                                            // then. The inputs stay filled while the request runs.
                                            getter.getData(producer.produceJsonObjToSendPassword(newPassword,memberLogin.getId(),sessionManager.getRegistrationId()), "/restapi/className/Member/methodName/setPassword", changePasswordActionDataLoader);

                                        } else {
                                            helper.setValidation(confirmPassET, false);
                                            helper.setErrorMessage(confirmPassET, tilCP, getString(R.string.passConfirmError));
                                        }
                                    }
                                    else if (confirmedPassword.isEmpty()) {
                                        helper.setValidation(confirmPassET, false);
                                        helper.setErrorMessage(confirmPassET, tilCP, getString(R.string.rePassword));
                                    }
                                }
                                else {
                                    helper.setValidation(newPassET, false);
                                    helper.setErrorMessage(newPassET, tilNP, getString(R.string.passMustBe));
                                }
                            }
                            else {
                                helper.setValidation(newPassET, false);
                                helper.setErrorMessage(newPassET, tilNP, getString(R.string.rePassword));
                                helper.resetEditText(confirmPassET, tilCP);
                                helper.resetEditText(confirmPassET);
                            }
                        }
                        else {
                            helper.setValidation(prevPassET, false);
                            helper.setErrorMessage(prevPassET, tilPP, getString(R.string.rightPassword));
                            helper.resetEditText(newPassET, tilNP);
                            helper.resetEditText(confirmPassET, tilCP);
                            helper.resetEditText(newPassET);
                            helper.resetEditText(confirmPassET);
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    helper.setValidation(prevPassET, false);
                    helper.setErrorMessage(prevPassET, tilPP, getString(R.string.prevPassMsg));
                    helper.resetEditText(newPassET, tilNP);
                    helper.resetEditText(confirmPassET, tilCP);
                    helper.resetEditText(newPassET);
                    helper.resetEditText(confirmPassET);
                }
            }
        });

        // The reply from this loader is passed to reader.getMemberInfo; stopTask does nothing.
        infoLoaderDataLoader = new DataLoader(null, activity) {
            @Override
            public void stopTask() {

            }

            @Override
            public void readJson(JSONObject jsonObj) throws JSONException {
                reader.getMemberInfo(jsonObj);
            }
        };

        // Handles the setPassword reply; readJson passes the whole JSON object to
        // checkIsPasswordChangeSuccess.
        changePasswordActionDataLoader = new ActionDataLoader(activity) {
            @Override
            public void stopTask() {

            }

            @Override
            public void readJson(JSONObject jsonObj) throws JSONException {
                checkIsPasswordChangeSuccess(jsonObj);
            }
        };

    }
/**************************************************************************************************/

    private void checkIsPasswordChangeSuccess(JSONObject jsonObj) throws Resources.NotFoundException, JSONException {

        // getString throws JSONException when "success" is absent, and that exception propagates
        // out of readJson.
        String isSucc = jsonObj.getString("success");

        // Success is the string "1"; any other value is ignored, so there is no toast and the
        // fragment stays open.
        if (isSucc.equals("1")) {
            String retMsg = jsonObj.getString("msg");
            Member newMemProps = sessionManager.getMemberDetails();
            try {
                // Hashes the same newPassword value that the save handler sent.
                String HashedPass = HashText.sha1(newPassword);
                newMemProps.setPassword(HashedPass);
                memberLogin.setPassword(HashedPass);
                // Saves memberLogin with the new hash, so the next check of the current password
                // compares against the new password.
                sessionManager.createLoginSession(memberLogin);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            Toast.makeText(getActivity(), retMsg, Toast.LENGTH_LONG).show();
            // After the server message is shown as a long toast, the fragment pops itself and
            // returns to the previous screen.
            if(getActivity().getSupportFragmentManager()!=null)
                getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Transformation that masks every character as '*': getTransformation wraps the source in
     * PasswordCharSequence.
     */
    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            /**
             * Keeps a reference to the source, so the masked view follows later edits to the
             * underlying text.
             */
            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence

            }
            /**
             * The index is ignored, so every position reads as an asterisk.
             */
            public char charAt(int index) {
                return '*'; // This is the important part
            }
            /**
             * Length matches the source, so "secret" is displayed as six asterisks.
             */
            public int length() {
                return mSource.length(); // Return default
            }
            /**
             * Delegates to the source, so subSequence returns the real characters, not asterisks.
             */
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }
}
