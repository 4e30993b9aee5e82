/*
 * Reads the phone, token and pin code from the fragment arguments, checks the two password fields,
 * and posts them with the trimmed new password. Success shows an alert whose OK leads to the log
 * in screen. Failures re-enable the button and show the server or general error. The save button
 * stays disabled while a request is in flight, so only one submission runs at a time.
 */
package com.selvivio.directory.app.fragments.Registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.EditTextHelper;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the forgot-password-by-phone flow: sets the new password with the phone, token and
 * pin code of the verified SMS, then returns to the log in screen.
 */
public class ResetPasswordFragment extends AbstractSelvivioFragment {

    private FragmentActivity activity;
    private DialogManager dialogManager;
    private EditTextHelper helper;
    private ConnectionDetector connectionDetector;
    private EditText etNewPassword, etConfirmPassword;
    private TextInputLayout tilNewPassword, tilConfirmPassword;
    private Button btnSave;
    /**
     * Set from the arguments in initComponents and sent unchanged with the request.
     */
    private String phone, token, pinCode;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void initComponents(View view, FragmentActivity activity) {
        this.activity = activity;
        setTitle(getString(R.string.reset_password));

        // Arguments are required: all three keys are read with no null check on the bundle, so the
        // fragment must be created with them.
        Bundle bundle = getArguments();
        phone = bundle.getString("phone");
        token = bundle.getString("token");
        pinCode = bundle.getString("pinCode");

        dialogManager = new DialogManager(activity);
        helper = new EditTextHelper(activity);
        connectionDetector = new ConnectionDetector(activity);

        etNewPassword = (EditText) view.findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) view.findViewById(R.id.etConfirmPassword);
        tilNewPassword = (TextInputLayout) view.findViewById(R.id.tilNewPassword);
        tilConfirmPassword = (TextInputLayout) view.findViewById(R.id.tilConfirmPassword);
        btnSave = (Button) view.findViewById(R.id.btnResetPassword);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && short-circuits: offline, validation is skipped and nothing is sent from here;
                // online, the request goes out only after every field check passes.
                if (connectionDetector.isConnect() && checkValidation())
                    resetPassword();
            }
        });
    }

    /**
     * Same rules as changing the password: more than 5 characters, and the confirmation must match.
     */
    private boolean checkValidation() {
        String newPassword = etNewPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();
        // Old errors are cleared first so that only the first failing rule below is shown.
        helper.resetEditText(etNewPassword, tilNewPassword);
        helper.resetEditText(etConfirmPassword, tilConfirmPassword);
        if (newPassword.isEmpty()) {
            helper.setErrorMessage(etNewPassword, tilNewPassword, getString(R.string.empty_password));
            return false;
        }
        // Example: trimmed abcde has length 5 and fails, while abcdef has length 6 and passes.
        // Surrounding spaces are trimmed before the length is counted, so abcde padded with spaces
        // also fails.
        if (newPassword.length() <= 5) {
            helper.setErrorMessage(etNewPassword, tilNewPassword, getString(R.string.passMustBe));
            return false;
        }
        if (confirmPassword.isEmpty()) {
            helper.setErrorMessage(etConfirmPassword, tilConfirmPassword, getString(R.string.rePassword));
            return false;
        }
        // Compared after trimming, so confirmations that differ only in surrounding spaces still
        // match.
        if (!newPassword.equals(confirmPassword)) {
            helper.setErrorMessage(etConfirmPassword, tilConfirmPassword, getString(R.string.passConfirmError));
            return false;
        }
        return true;
    }

    private void resetPassword() {
        // The analytics event is sent on every submit attempt, before the outcome is known.
        AnalyticsTracker.sendEvent("Mobile Forget Password", "ResetPassword_Submit", "Forgot_Password");
        // Disabled for the life of the request and re-enabled only on the failure paths; on
        // success it stays disabled while the alert leads away.
        btnSave.setEnabled(false);
        dialogManager.showProgressDialog();
        new SelvivioNetworkRequest() {
            @Override
            public void onProcessSuccess(JSONObject response) throws JSONException {
                dialogManager.dismissProgressDialog();
                Intent intent = new Intent(activity, EntryModuleActivity.class);
                // screenType 1 selects the log in screen in EntryModuleActivity.
                intent.putExtra("screenType", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // OK opens the log in screen, which replaces this whole flow.
                dialogManager.showAlertDialog(successMessage != null && !successMessage.isEmpty()
                        ? successMessage : getString(R.string.screens_password_reset_done), intent);
            }

            @Override
            public void onProcessFailed(JSONObject response) throws JSONException {
                dialogManager.dismissProgressDialog();
                btnSave.setEnabled(true);
                // Falls back to the general error when the server sends no message.
                dialogManager.showAlertDialog(errorMessage != null && !errorMessage.isEmpty()
                        ? errorMessage : getString(R.string.general_error));
            }

            @Override
            public void onFailure() {
                // Network-level failure: the progress dialog is closed and the button re-enabled
                // so the user can retry.
                dialogManager.dismissProgressDialog();
                btnSave.setEnabled(true);
                dialogManager.showAlertDialog(getString(R.string.general_error));
            }
        }.getNetworkRequest(activity, "/restapi/className/Member/methodName/resetPassword",
                new JsonProducer().produceJsonObjToResetPassword(etNewPassword.getText().toString().trim(), phone, token, pinCode));
    }
}
