/*
 * Loads the member passed in the "member" argument into the form, lets the user change it, and
 * sends the result to the server. initComponents fills the fields and wires the date picker, the
 * embedded VerifyPhoneFragment and the buttons. onDateSet writes the chosen date into birthDate,
 * which saveProfile later reads along with the fields. saveProfile feeds every value into one
 * InformationValidate, runs the checks, and only when none fails sends the User and copies the
 * saved values into the session member.
 */
package com.selvivio.directory.app.fragments.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.model.member.User;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.InformationValidate;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.phone.VerifyPhoneFragment;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the member's names, email, mobile, gender, birth date and city, and saves them with
 * setMemberInfo. The country is kept as it is. After a save the host screen is opened anew, so
 * the profile is loaded again with the new values.
 */
public class EditProfileFragment extends AbstractSelvivioFragment implements CalendarDatePickerDialogFragment.OnDateSetListener {

    /**
     * Spinner position used when the stored gender is neither 0 nor 1; saveProfile turns any
     * position other than 0 or 1 back into -1.
     */
    private static final int GENDER_HINT = 2;
    private FragmentActivity activity;
    private Member member;
    private DialogManager dialogManager;
    private ConnectionDetector connectionDetector;
    private EditText etFirstName, etLastName, etEmail, etCity;
    private TextInputLayout tilFirstName, tilLastName, tilEmail;
    private Spinner genderS;
    private TextView tvBirthDate, tvBirthDateError;
    private Button btnSave;
    private VerifyPhoneFragment verifyPhoneFragment;
    /**
     * Empty means no birth date; otherwise the value is year-month-day with a 1-based month and no
     * zero padding, built the same way here and in onDateSet.
     */
    private String birthDate = "";

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void initComponents(View view, FragmentActivity activity) {
        this.activity = activity;
        setTitle(getString(R.string.screens_edit_profile_title));
        // The screen needs this argument; without it the field filling below fails on a null
        // member.
        member = (Member) getArguments().getSerializable("member");
        dialogManager = new DialogManager(activity);
        connectionDetector = new ConnectionDetector(activity);

        etFirstName = (EditText) view.findViewById(R.id.etEditFirstName);
        etLastName = (EditText) view.findViewById(R.id.etEditLastName);
        etEmail = (EditText) view.findViewById(R.id.etEditEmail);
        etCity = (EditText) view.findViewById(R.id.etEditCity);
        tilFirstName = (TextInputLayout) view.findViewById(R.id.tilEditFirstName);
        tilLastName = (TextInputLayout) view.findViewById(R.id.tilEditLastName);
        tilEmail = (TextInputLayout) view.findViewById(R.id.tilEditEmail);
        genderS = (Spinner) view.findViewById(R.id.spEditGender);
        tvBirthDate = (TextView) view.findViewById(R.id.tvEditBirthDate);
        tvBirthDateError = (TextView) view.findViewById(R.id.tvEditBirthDateError);
        btnSave = (Button) view.findViewById(R.id.btnEditSave);

        etFirstName.setText(member.getFirstName());
        etLastName.setText(member.getLastName());
        etEmail.setText(member.getEmail());
        // Relies on the member's city being an object, which Member provides by default.
        etCity.setText(member.getCity().getName());

        genderS.setAdapter(new ArrayAdapter<String>(activity, R.layout.spinner_item, R.id.spinnerText,
                getResources().getStringArray(R.array.genders)));
        // Example: a stored gender of -1 selects position GENDER_HINT, which is 2.
        genderS.setSelection(member.getGender() == 0 || member.getGender() == 1 ? member.getGender() : GENDER_HINT);

        // A birth year of 0 means no date is stored; otherwise year 1990, month 3 and day 7 give
        // "1990-3-7".
        if (member.getBirthYear() != 0)
            birthDate = member.getBirthYear() + "-" + member.getBirthMonth() + "-" + member.getBirthDay();
        tvBirthDate.setText(birthDate.isEmpty() ? getString(R.string.chooseBirthday) : birthDate);
        tvBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // After a recreation the child manager has already restored the phone fragment, so it is
        // reused instead of adding a second one to the container.
        Fragment phoneFragment = getChildFragmentManager().findFragmentById(R.id.editProfilePhoneContainer);
        if (phoneFragment instanceof VerifyPhoneFragment) {
            verifyPhoneFragment = (VerifyPhoneFragment) phoneFragment;
        } else {
            verifyPhoneFragment = new VerifyPhoneFragment();
            getChildFragmentManager().beginTransaction().add(R.id.editProfilePhoneContainer, verifyPhoneFragment).commit();
            // The child builds its views and country list after this page, so it gets the number then.
            final String mobile = member.getMobile().replaceAll("[^0-9]", "");
            if (!mobile.isEmpty()) {
                // false limits the callback to direct children of this fragment's child manager.
                getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                        // Unregistering on the first call matters because the date picker is shown
                        // in the same child manager; a second call would overwrite the user's
                        // edited number with the stored one.
                        fm.unregisterFragmentLifecycleCallbacks(this);
                        verifyPhoneFragment.setPhoneNumber(mobile);
                    }
                }, false);
            }
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the tap does nothing here.
                if (connectionDetector.isConnect())
                    saveProfile();
            }
        });
        view.findViewById(R.id.btnEditCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back stack drops unsaved edits, and nothing is sent.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void showDatePicker() {
        // The newest selectable year is 13 before the current one, so any picked date already
        // meets the age rule; the range opens on 1 January 1900.
        int latestYear = Calendar.getInstance().get(Calendar.YEAR) - 13;
        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(this)
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setDateRange(new MonthAdapter.CalendarDay(1900, 0, 1), new MonthAdapter.CalendarDay(latestYear, Calendar.DECEMBER, 31))
                .setDoneText(getString(R.string.done))
                .setCancelText(getString(R.string.cancel))
                .setThemeLight();
        // The stored month is 1-based and the picker's month is 0-based, hence the minus one. A
        // stored date outside the range, or no date, starts the picker on 1 January of latestYear.
        if (member.getBirthYear() != 0 && member.getBirthYear() <= latestYear)
            cdp.setPreselectedDate(member.getBirthYear(), member.getBirthMonth() - 1, member.getBirthDay());
        else
            cdp.setPreselectedDate(latestYear, 0, 1);
        cdp.show(getChildFragmentManager(), "edit_profile_date_picker");
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is 0-based, so year 1990, month 2, day 7 becomes "1990-3-7"; the old error
        // is hidden because a new date was chosen.
        birthDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        tvBirthDate.setText(birthDate);
        tvBirthDateError.setVisibility(View.GONE);
    }

    /**
     * Every value is collected before any check runs, so the checks see the complete set, and the
     * request is sent only when none fails.
     */
    private void saveProfile() {
        final InformationValidate informationValidate = new InformationValidate(activity, "1");
        informationValidate.getFNameNew(etFirstName);
        informationValidate.getLNameNew(etLastName);
        informationValidate.getEmail(etEmail);
        informationValidate.getCity(etCity);
        informationValidate.getEditCountry(0, member.getCountry());
        int genderPosition = genderS.getSelectedItemPosition();
        // Position 0 or 1 is sent as that gender; the hint position 2 is sent as -1.
        informationValidate.getGenderNew(genderPosition == 0 || genderPosition == 1 ? genderPosition : -1);
        informationValidate.getBirthDateTextView(birthDate);
        // An empty number field keeps the mobile the member already has.
        informationValidate.getMobile(verifyPhoneFragment.getPhoneText().isEmpty()
                ? member.getMobile() : verifyPhoneFragment.getPhoneNumberWithSeparators());

        // These checks, together with the birth date check below, set the state that isThereError
        // reports.
        informationValidate.isFNameEmptyNew(etFirstName, tilFirstName);
        informationValidate.isLNameEmptyNew(etLastName, tilLastName);
        informationValidate.isEmailEmpty(etEmail, tilEmail);
        // The birth date is optional; a chosen one must be at least 13 years ago.
        if (!birthDate.isEmpty())
            informationValidate.checkBithDay(tvBirthDate, tvBirthDateError);
        // A typed number must be complete.
        boolean phoneInvalid = !verifyPhoneFragment.getPhoneText().isEmpty()
                && verifyPhoneFragment.getPhoneNumberWithValidate().isEmpty();
        // On an error the method returns before the button is disabled, so the user can correct
        // the form and retry.
        if (informationValidate.isThereError() || phoneInvalid)
            return;

        // Disabling stops repeated taps from sending duplicate saves; the failure callbacks enable
        // it again, and success restarts the screen.
        btnSave.setEnabled(false);
        dialogManager.showProgressDialog();
        // Captured once so the success callback copies exactly the values that were sent.
        final User user = informationValidate.getUser();
        new SelvivioNetworkRequest() {
            @Override
            public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                dialogManager.dismissProgressDialog();
                // Only the edited fields are copied into the stored member, so fields such as the
                // id and country stay as they were.
                Member sessionMember = sessionManager.getMemberDetails();
                sessionMember.setFirstName(user.getFirstName());
                sessionMember.setLastName(user.getLastName());
                sessionMember.setEmail(user.getEmail());
                sessionMember.setMobile(user.getMobile());
                sessionMember.setGender(user.getGender());
                sessionMember.setBirthYear(user.getBirthYear());
                sessionMember.setBirthMonth(user.getBirthMonth());
                sessionMember.setBirthDay(user.getBirthDay());
                sessionMember.setCity(user.getCity());
                // The full name is rebuilt from its parts, e.g. "Ann" and "Lee" give "Ann Lee".
                sessionMember.setName(user.getFirstName() + " " + user.getLastName());
                sessionManager.createLoginSession(sessionMember);
                // A non-empty server message wins over the local text.
                Toast.makeText(activity, successMessage != null && !successMessage.isEmpty()
                        ? successMessage : getString(R.string.screens_profile_saved), Toast.LENGTH_LONG).show();
                // Restarting with the same intent reloads the profile; the intent is read before
                // finish so the new activity gets the same extras.
                Intent intent = activity.getIntent();
                activity.finish();
                activity.startActivity(intent);
            }

            @Override
            public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                dialogManager.dismissProgressDialog();
                // Re-enabled so the same form can be sent again.
                btnSave.setEnabled(true);
                Toast.makeText(activity, errorMessage != null && !errorMessage.isEmpty()
                        ? errorMessage : getString(R.string.request_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                dialogManager.dismissProgressDialog();
                btnSave.setEnabled(true);
                Toast.makeText(activity, getString(R.string.request_error), Toast.LENGTH_LONG).show();
            }
        }.getNetworkRequest(activity, "/restapi/className/Member/methodName/setMemberInfo",
                new JsonProducer().produceJsonObjToSetMemberInfo(memberLogin.getId(), user, false));
    }
}
