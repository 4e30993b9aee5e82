/*
 * Collects a question's text, plus the user's birth date and gender when the arguments lack them,
 * checks them and passes everything to WaitingRoomsFragment in a Bundle. initComponents wires the
 * views and may first show a rate-the-app dialog driven by RatingDoctorFragment's shared counter.
 * It then reads the arguments and takes one of three paths: resubmit a question held in
 * DataHolder, forward a retry straight to the waiting rooms, or show the form. From the form,
 * submitConsultation moves to the next screen, and the showEnterData flag decides whether birth
 * date and gender are checked first. The chosen birth date lives in birthDP's text as
 * year-month-day, which checkBithDay later parses.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DataHolder;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.EditTextHelper;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.InformationValidate;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;

import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as one of the question field's text watchers, where it keeps the character
 * counter current, and as the calendar picker's date listener. IOnBackPressed sends back presses
 * to doOnBackPressed.
 */
public class SendQuestionConferenceFragment extends AbstractSelvivioFragment implements TextWatcher, IOnMenuClick, IOnBackPressed, CalendarDatePickerDialogFragment.OnDateSetListener{

    /**
     * Shows and clears the error state of askQuestionET inside til.
     */
    private EditTextHelper helper;
    Context context;
    private TextInputLayout til;
    private EditText askQuestionET;
    private ViewGroup db1_root;
    private TextView textView, numberTV;
    private Button submitQuestionB;
    private String messageBody, mobile;
    /**
     * Sent as consultation_id to WaitingRoomsFragment and logged with the submit event.
     */
    private String consultationID;
    private RelativeLayout myRelativeLayout;

    /**
     * Created once by changeDate and then reused, so later calls keep the first dialog's starting
     * date.
     */
    private DatePickerDialog dateDialog;
    private TextView birthDP, tvBdateError;
    private static final int MY_PERMISSIONS_REQUEST_READ_SMS = 101;
    private final int SELECT_GENDER = 2;
    private final int COUNTER = 4;
    private final int DISPLAYING_COUNTER = 2;
    /**
     * Kept equal to the 150 used by the length filter, numberTV and submitConsultation, so the
     * error shows exactly when the field is full.
     */
    private int maxNumberOfChar = 150;
    private TextView charCounterTV = null;
    private DialogManager dialogManager = null;
    private JsonGetter getter = null;
    private JsonProducer producer = null;
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    private Spinner genderS = null;
    private int position = -1;
    private InformationValidate informationValidate = null;
    private ConnectionDetector connectionDetector = null;
    /**
     * True when the arguments lack a birth date or a known gender. The extra inputs are then
     * shown, and submitConsultation must validate them before moving on.
     */
    private Boolean showEnterData = false;
    /**
     * Set by the first back press and reset 2000 ms later by a posted Runnable. A second press
     * inside that window closes the app.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    /*
     * (non-Javadoc)
     *
     * @see com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment#
     * onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        // The host must be an SelvivioActivity, because the casts below fail otherwise.
        super.onAttach(activity);

        // The menu icon is shown and the cancel and back buttons are hidden. Back presses reach
        // this screen only through doOnBackPressed.
        setTitle(getString(R.string.ask_questions));
        ((SelvivioActivity) activity).showMenuIcon();
        ((SelvivioActivity) activity).hideCancelBtn();
        ((SelvivioActivity) activity).hideBackBtn();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment#
     * InflaterView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before the view is returned, because initComponents uses context for assets,
        // services and strings.
        context = getActivity();
        return inflater.inflate(R.layout.send_question_conference_fragment_layout, container, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment#
     * initComponents(android.view.View,
     * android.support.v4.app.FragmentActivity)
     */
    @Override
    public void initComponents(View v, final FragmentActivity activity) {

        // The dialog manager must exist before the rating dialog below, whose click handlers call
        // dismiss on this same instance.
        dialogManager = new DialogManager(getContext());
        // Overwrites COUPON_KEY each time the screen is built, so a value from an earlier flow
        // does not carry over.
        GenericDataHolder.getInstance().save("COUPON_KEY", "");
        // COUNTER - 3 is 1. With a stored counter of 1 that is not yet activated, the prompt is
        // shown once and marked activated before the user responds. Rate now stores (4, false) and
        // opens the store. Later stores (1, true), which sets up the second branch once the
        // counter elsewhere reaches 4.
        if ((RatingDoctorFragment.getRatingAppInfo(getContext()).getCounter() == COUNTER - 3) && (!RatingDoctorFragment.getRatingAppInfo(getContext()).isCounterActivated())) {
            RatingDoctorFragment.setRatingAppShared(getContext(), COUNTER - 3, true);
            dialogManager.conferenceAlertDialog(R.layout.rating_app_doctor_fragment_layout,
                    getString(R.string.title_rate_app), getString(R.string.sub_title_rate_app),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogManager.dismiss();
                            RatingDoctorFragment.setRatingAppShared(getContext(), COUNTER, false);
                            AnalyticsTracker.sendEvent(
                                    "Rating SelvivioUserApp Reminder",
                                    "RatingSelvivioUserAppReminder_RateNow",
                                    "Rating_SelvivioUserApp_Reminder"
                            );
                            rateApp();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RatingDoctorFragment.setRatingAppShared(getContext(), COUNTER - 3, true);
                            dialogManager.dismiss();
                            AnalyticsTracker.sendEvent(
                                    "Rating SelvivioUserApp Reminder",
                                    "RatingSelvivioUserAppReminder_RateLater",
                                    "Rating_SelvivioUserApp_Reminder"
                            );
                        }
                    });
        } else if ((RatingDoctorFragment.getRatingAppInfo(getContext()).getCounter() == COUNTER) && (RatingDoctorFragment.getRatingAppInfo(getContext()).isCounterActivated())) {
            RatingDoctorFragment.setRatingAppShared(getContext(), COUNTER, false);
            dialogManager.conferenceAlertDialog(R.layout.rating_app_doctor_fragment_layout,
                    getString(R.string.title_rate_app), getString(R.string.sub_title_rate_app_back_pressd),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogManager.dismiss();
                            RatingDoctorFragment.setRatingAppShared(getContext(), COUNTER, false);
                            AnalyticsTracker.sendEvent(
                                    "Rating SelvivioUserApp Reminder",
                                    "RatingSelvivioUserAppReminder_RateNow",
                                    "Rating_SelvivioUserApp_Reminder"
                            );
                            rateApp();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogManager.dismiss();
                            RatingDoctorFragment.setRatingAppShared(getContext(), COUNTER, false);
                            AnalyticsTracker.sendEvent(
                                    "Rating SelvivioUserApp Reminder",
                                    "RatingSelvivioUserAppReminder_NoThanks",
                                    "Rating_SelvivioUserApp_Reminder"
                            );
                        }
                    });

        }

        // Arguments are required. mBundle is dereferenced below without a null check.
        Bundle mBundle = this.getArguments();
        // Only logs the menu analytics event on each build of the view.
        setOnMenuClickListener();
        connectionDetector = new ConnectionDetector(context);
        myRelativeLayout = (RelativeLayout) v.findViewById(R.id.send_question_conference_fragment_layout_root);
        textView = (TextView) v.findViewById(R.id.textView);
        db1_root = (ViewGroup) v.findViewById(R.id.db1_root);
        submitQuestionB = (Button) v.findViewById(R.id.submitQuestionB);
        askQuestionET = (AppCompatEditText) v.findViewById(R.id.askQuestionET);
        askQuestionET.setVerticalScrollBarEnabled(true);
        AlttibiTextView.overrideFonts(activity, askQuestionET);
        til = (TextInputLayout) v.findViewById(R.id.til);
        til.setErrorEnabled(true);
        til.setGravity(Gravity.RIGHT);
        // Applies the light font to the floating label and error text of til. askQuestionET gets
        // its font through overrideFonts.
        til.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/new_light.otf"));
        askQuestionET.setTextColor(Color.parseColor("#000000"));
        helper = new EditTextHelper(context);

        // Both branches set the same background. Only the text alignment changes: left for
        // English, right for every other saved language.
        if (AppInit.getLanguageShared(context).equalsIgnoreCase("en")) {
            askQuestionET.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_message_box));
            askQuestionET.setGravity(Gravity.LEFT);
        } else {
            askQuestionET.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_message_box));
            askQuestionET.setGravity(Gravity.RIGHT);
        }

        AlttibiTextView.overrideFonts(activity, askQuestionET);

        charCounterTV = (TextView) v.findViewById(R.id.charCounterTV);

        numberTV = (TextView) v.findViewById(R.id.numberTV);
        // Shows the fixed limit next to charCounterTV, which holds the live count.
        numberTV.setText(150 + "/");


        //Gender
        birthDP = (TextView) v.findViewById(R.id.birthDatePicker);
        tvBdateError = (TextView) v.findViewById(R.id.tvBdateError);
        genderS = (Spinner) v.findViewById(R.id.genderS);
        genderS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Index 2 of the gender array is the hint entry. A real choice is painted
                    // black, while the hint keeps the requirement colour. Exceptions are swallowed
                    // so a view that is not a TextView does not crash selection.
                    String gender = getResources().getStringArray(R.array.gender)[2];
                    if (!parent.getItemAtPosition(position).toString().equals(gender)) {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.textBlack));
                    } else {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.doctor_appointment_tv_password_req));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        birthDP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Latest selectable day is the last day of the year that is 13 years back,
                // matching the age rule in checkBithDay. onDateSet adds 1 to the month, so months
                // here are zero-based and 11 is the final month. The picker opens preselected on
                // that same year.
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(SendQuestionConferenceFragment.this)
                        .setFirstDayOfWeek(1)
                        .setPreselectedDate(Calendar.getInstance().get(Calendar.YEAR) - 13, 1, 1)
                        .setDateRange(new MonthAdapter.CalendarDay(1900, 1, 1),
                                new MonthAdapter.CalendarDay(Calendar.getInstance().get(Calendar.YEAR) - 13, 11, 31))
                        .setDoneText(getString(R.string.ok))
                        .setCancelText(getString(R.string.cancel_question))
                        .setThemeLight();
                cdp.show(getActivity().getSupportFragmentManager(), FRAG_TAG_DATE_PICKER);
            }
        });


        // Both values default to empty so missing keys fall through to the prompt text and the
        // hint gender below.
        String bdate = "", gender = "";
        if (mBundle.containsKey("gender")) {
            gender = mBundle.getString("gender");
        }

        if (mBundle.containsKey("date_of_birth")) {
            bdate = mBundle.getString("date_of_birth");
        }

        mobile = getArguments().getString("member_mobile");

        // No birth date in the arguments puts the prompt string into birthDP and requires the user
        // to enter data. submitConsultation detects the unset state by comparing against that same
        // string.
        if (bdate.isEmpty()) {
            bdate = getString(R.string.select_birth_date);
            showEnterData = true;
        }

        birthDP.setText(bdate);
        final Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/font_new.otf");
        // Every row starts in the hint colour on white, and the selection listener turns real
        // choices black. getCount drops the final entry, so the dropdown lists only the real
        // genders while setSelection(2) can still show the hint.
        ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text_view, R.id.time,
                getResources().getStringArray(R.array.gender)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(type);
                ((TextView) v).setTextColor(getResources().getColor(R.color.doctor_appointment_tv_password_req));
                v.setBackgroundColor(Color.parseColor("#ffffff"));
                return v;
            }

            // the last entry is the hint and is left out of the dropdown
            @Override
            public int getCount() {
                int count = super.getCount();
                if (count > 0) {
                    return count - 1;
                } else {
                    return count;
                }
            }
        };
        genderS.setAdapter(autoCompleteAdapter);


        // Maps the stored code to a spinner position: "0" to 0 and "1" to 1. Anything else,
        // including empty, selects the hint at 2 and requires input. Later the position is sent
        // back as the gender string, so the codes round-trip.
        if (gender.equals("0")) {
            genderS.setSelection(0);
        } else if (gender.equals("1")) {
            genderS.setSelection(1);
        } else {
            genderS.setSelection(2);
            showEnterData = true;
        }

        // Known data is reported to analytics at once, using the bundle values.
        if (showEnterData) {
            v.findViewById(R.id.registerLL).setVisibility(View.VISIBLE);
        } else {
            AnalyticsFactory.initializeUserGender(memberLogin.getUserId()
                    , gender
                    , bdate
                    , mobile
            );
        }


        // hide soft keyboard
        final View view = activity.getCurrentFocus();
        // Hides the keyboard for whichever view currently has focus, so it does not cover the
        // form.
        if (view != null || view == genderS) {
            final InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        /* limit the length and allow only Arabic and Latin letters, digits and common punctuation */
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.LengthFilter(150);

        filterArray[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                // A typed or pasted chunk is kept only if every character belongs to the allowed
                // class. Otherwise the whole chunk is replaced with nothing rather than trimmed.
                // Empty input, such as a deletion, is returned unchanged.
                if (!src.equals("") && !src.toString().matches("^[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z0-9$ %.@#&*!$%&*()=+/-<>?|؟:;,'\"{}\\^]+[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z0-9$ %.@#&*!$%&*()=+/-<>?|؟:;,'\"{}\\^]*$")) {
                    return "";
                }
                return src;
            }
        };


        askQuestionET.setFilters(filterArray);

        // Two watchers run on each change. This fragment updates the counter, and the anonymous
        // one below shows or clears the length error.
        askQuestionET.addTextChangedListener(this);
        askQuestionET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Trimmed length is compared, so with the 150-character filter the error appears
                // only when the field is full of non-space text. Any shorter length clears the
                // error.
                if (s.toString().trim().length() >= maxNumberOfChar) {
                    helper.setErrorMessage(askQuestionET, til, context.getString(R.string.max_chars_error_msg));
                } else {
                    askQuestionET.setFocusableInTouchMode(true);
                    helper.resetEditText(askQuestionET, til);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submitQuestionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitConsultation();
            }
        });
        getter = new JsonGetter(context);
        producer = new JsonProducer();
        // getString with a default avoids a null when the key is absent. A prefilled question is
        // put in the field before the path is chosen below.
        if (!mBundle.getString("question_body", "").isEmpty()) {

            askQuestionET.setText(mBundle.getString("question_body"));

        }
        // A consultation kept in DataHolder restores its text, gender and birth date, then submits
        // at once. Setting showEnterData false makes submitConsultation skip the birth date and
        // gender checks, though the question length is still checked. The stored gender must parse
        // as an integer.
        if (DataHolder.getInstance().getData().containsKey("publicConsultationId")) {

            askQuestionET.setText(DataHolder.getInstance().retrieve("publicConsultationId").getQuestionBody());
            genderS.setSelection(Integer.parseInt(DataHolder.getInstance().retrieve("publicConsultationId").getGender()));
            birthDP.setText(DataHolder.getInstance().retrieve("publicConsultationId").getDateOfBirth());
            v.findViewById(R.id.registerLL).setVisibility(View.VISIBLE);
            showEnterData = false;
            submitConsultation();
        } else if (!mBundle.getString("parentId", "").isEmpty()) { // go to the waiting rooms with the parent question
            loadRetryQuestion(mBundle.getString("parentId"), mBundle.getString("parentQuestionBody", ""));
        } else {
            v.findViewById(R.id.db1_root).setVisibility(View.VISIBLE);
        }

        // Resize mode lets the layout shrink above the keyboard. Failures are only logged so the
        // screen still opens.
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the button that submitConsultation disables. This lets the user submit again
        // after coming back to this screen.
        submitQuestionB.setEnabled(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
     * int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
     * int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // The counter shows the trimmed length, so leading and trailing spaces are not counted.
        charCounterTV.setText(String.valueOf(s.toString().trim().length()));
        if (s.toString().trim().length() == maxNumberOfChar) {
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see com.selvivio.directory.app.util.IOnMenuClick#setOnMenuClickListener
     * ()
     */
    @Override
    public void setOnMenuClickListener() {
        AnalyticsTracker.sendEvent(
                "Submit Question",
                "CallDoctor_AskDoctor_Menu",
                "CallDoctor_AskDoctor"
        );
    }

    /**
     * Opens the platform date dialog. It falls back to a start date 13 years before today when
     * birthDP holds the prompt or has no dash. Otherwise it splits the text on dashes, reading the
     * first token as day and the third as year, and subtracts 1 from the month for the zero-based
     * dialog. The dialog is built only when dateDialog is null.
     */
    public void changeDate(View v) {
        String preExistingDate = birthDP.getText().toString();
        if (birthDP.getText().equals(getString(R.string.select_birth_date))) {
            Time calender = new Time();
            calender.setToNow();
            if (dateDialog == null) {
                dateDialog = new DatePickerDialog(v.getContext(), new PickDate(),
                        calender.year - 13, calender.month,
                        calender.monthDay);//year - 13, month, date
            }
        } else if ((preExistingDate == null) || (preExistingDate.equals("")) || (!preExistingDate.contains("-"))) {
            Time calender = new Time();
            calender.setToNow();
            if (dateDialog == null) {
                dateDialog = new DatePickerDialog(v.getContext(), new PickDate(),
                        calender.year - 13, calender.month,
                        calender.monthDay);//year - 13, month, date
            }
        } else {
            try {
                StringTokenizer st = new StringTokenizer(preExistingDate, "-");
                String initialDate = st.nextToken();
                String initialMonth = st.nextToken();
                String initialYear = st.nextToken();
                if (dateDialog == null) {
                    dateDialog = new DatePickerDialog(v.getContext(), new PickDate(),
                            Integer.parseInt(initialYear) , Integer.parseInt(initialMonth)-1,
                            Integer.parseInt(initialDate));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (!dateDialog.isShowing()) {
            // With a French default locale, the application resources are switched to English
            // before showing. This change stays on the application context after the dialog
            // closes.
            if(Locale.getDefault().getLanguage().toString().equals("fr")){
                Configuration config = new Configuration();
                config.locale = new Locale("en");
                context.getApplicationContext().getResources().updateConfiguration(config, null);

            }
            dateDialog.show();
        }
    }

    /**
     * The analytics event is sent before validation, so rejected attempts are logged too.
     */
    private void submitConsultation() {
        messageBody = askQuestionET.getText().toString().trim();
        JSONObject params = new JSONObject();
        try {
            params.put("consultationId", consultationID);
            params.put("questionBody", messageBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEventWithParams(
                "Submit Question",
                "CallDoctor_AskDoctor_SubmitQuestion",
                "CallDoctor_AskDoctor",
                params
        );
        // Accepted questions are 10 to 149 trimmed characters. For example, 9 characters gives the
        // validation message, and 150 gives the maximum-length message.
        if (messageBody.length() >= 150) {
            helper.setErrorMessage(askQuestionET, til, context.getString(R.string.max_chars_error_msg));
        } else if (messageBody.isEmpty() || messageBody.length() < 10 || messageBody.length() > 150) {
            helper.setErrorMessage(askQuestionET, til, context.getString(R.string.question_body_validate));

        } else {
            // Disabling first blocks a second tap from opening another waiting room. Each failed
            // check below turns it back on and shows db1_root again.
            submitQuestionB.setEnabled(false);
            tvBdateError.setVisibility(View.GONE);
            if (showEnterData) {
                if (birthDP.getText().toString().equals(getString(R.string.select_birth_date))) {
                        dialogManager.showAlertDialog(getString(R.string.select_birth_date_only));
                    submitQuestionB.setEnabled(true);
                    db1_root.setVisibility(View.VISIBLE);
                } else if (!checkBithDay(birthDP)) {
                            tvBdateError.setVisibility(View.VISIBLE);
                    submitQuestionB.setEnabled(true);
                    db1_root.setVisibility(View.VISIBLE);
                } else if (genderS.getSelectedItemPosition() == 2) {
                    dialogManager.showAlertDialog(getString(R.string.select_gender_only));
                    submitQuestionB.setEnabled(true);
                    db1_root.setVisibility(View.VISIBLE);
                } else {


                    // Valid user input is reported before the connection check, so analytics gets
                    // it even when offline.
                    AnalyticsFactory.initializeUserGender(
                            memberLogin.getUserId(),
                            genderS.getSelectedItemPosition() + "",
                            birthDP.getText().toString(),
                            mobile
                    );

                    // When offline, nothing further runs here, and the button stays disabled until
                    // onResume.
                    if (connectionDetector.isConnect()) { // only continue while online

                            AnalyticsFactory.sendConsultationInitiated(genderS.getSelectedItemPosition(), birthDP.getText().toString(), false);
                            Fragment lookingForAvailableDoctorsFragment = new WaitingRoomsFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString("question_body", messageBody);
                            arguments.putString("consultation_id", consultationID);
                            arguments.putString("gp_flag", "0");
                            arguments.putString("member_mobile", getArguments().getString("member_mobile"));
                            arguments.putBoolean("video_enabled", true);
                            arguments.putString("date_of_birth", birthDP.getText().toString());
                            arguments.putString("mobileNumber", mobile);
                            arguments.putString("gender", genderS.getSelectedItemPosition() + "");
                            AppConstants.PENDING_CONSULTATION = true;
                            lookingForAvailableDoctorsFragment.setArguments(arguments);
                            FragmentsUtil.replaceFragment(getActivity(), R.id.container, lookingForAvailableDoctorsFragment);

                    }
                }

            } else {
                // Data came from the arguments or DataHolder, so it goes straight to the waiting
                // rooms with the same arguments as the checked path.
                AnalyticsFactory.sendConsultationInitiated(genderS.getSelectedItemPosition(), birthDP.getText().toString(), false);
                Fragment lookingForAvailableDoctorsFragment = new WaitingRoomsFragment();
                Bundle arguments = new Bundle();
                arguments.putString("question_body", messageBody);
                arguments.putString("consultation_id", consultationID);
                arguments.putString("gp_flag", "0");
                arguments.putString("member_mobile", getArguments().getString("member_mobile"));
                arguments.putBoolean("video_enabled", true);
                arguments.putString("date_of_birth", birthDP.getText().toString());
                arguments.putString("mobileNumber", mobile);
                arguments.putString("gender", genderS.getSelectedItemPosition() + "");
                lookingForAvailableDoctorsFragment.setArguments(arguments);
                AppConstants.PENDING_CONSULTATION = true;
                FragmentsUtil.replaceFragment(getActivity(), R.id.container, lookingForAvailableDoctorsFragment);
            }
        }

    }
    /**
     * Reads the first dash-separated token as the year and compares whole years only. If the
     * current year is Y, any date in year Y - 13 passes, while Y - 12 fails. A first token that is
     * not a number throws NumberFormatException.
     */
    public Boolean checkBithDay(TextView dateOfBirth) {
        StringTokenizer st = new StringTokenizer(dateOfBirth.getText().toString(), "-");
        int selectedYear = Integer.parseInt(st.nextToken());
        Calendar cal = Calendar.getInstance();
        int YEAR = cal.get(Calendar.YEAR);
        return (YEAR - selectedYear) >= 13;
    }

    /**
     * Listener for the platform dialog built in changeDate. It writes the same year-month-day text
     * as the calendar picker.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener {

        public PickDate() {
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            view.updateDate(year, month, day);
            // No zero padding is added. Month index 0 and day 7 of year Y become "Y-1-7".
            birthDP.setText(year +
                    "-" + (month + 1) + "-" + day);
            birthDP.setTextColor(getResources()
                    .getColor(R.color.textBlack));
        }
    }

    private Intent rateIntentForUrl(String url) {
        // Appends the installed package name as the id query parameter to the given store URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getActivity().getPackageName())));
        // NO_HISTORY keeps the store page out of the back stack. NEW_DOCUMENT on API 21 and above,
        // or CLEAR_WHEN_TASK_RESET below it, opens the store in its own task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= 21) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Tries the market scheme first. If no app handles it, it falls back to the web address of the
     * same store page.
     */
    public void rateApp() {
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("http://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    /**
     * Builds the same arguments as submitConsultation, plus parentId and parentQuestionBody. It
     * runs from initComponents after the views exist, so birthDP and genderS supply their initial
     * values.
     */
    private void loadRetryQuestion(String parentId, String questionBody) {
        Fragment lookingForAvailableDoctorsFragment = new WaitingRoomsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("question_body", messageBody);
        arguments.putString("consultation_id", consultationID);
        arguments.putString("gp_flag", "0");
        arguments.putString("member_mobile", getArguments().getString("member_mobile"));
        arguments.putBoolean("video_enabled", true);
        arguments.putString("date_of_birth", birthDP.getText().toString());
        arguments.putString("mobileNumber", mobile);
        arguments.putString("gender", genderS.getSelectedItemPosition() + "");
        arguments.putString("parentId", parentId);
        arguments.putString("parentQuestionBody", questionBody);
        AppConstants.PENDING_CONSULTATION = true;
        lookingForAvailableDoctorsFragment.setArguments(arguments);
        FragmentsUtil.replaceFragment(getActivity(), R.id.container, lookingForAvailableDoctorsFragment);

    }


    @Override
    public void doOnBackPressed() {
        implementBackBtn();
    }

    /**
     * Two presses within 2000 ms are needed to leave. The second press opens the home screen,
     * finishes the activity and ends the process with System.exit.
     */
    public void implementBackBtn() {
        if (!doubleBackToExitPressedOnce) {
            doubleBackToExitPressedOnce = true;

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory( Intent.CATEGORY_HOME );
            homeIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( homeIntent );
            getActivity().finish();
            System.exit(0);
            super.onDestroy();
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // Same year-month-day format as PickDate, with the zero-based month shifted by 1. Turning
        // the text black marks the date as set.
        birthDP.setText(year +
                "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        birthDP.setTextColor(getResources()
                .getColor(R.color.textBlack));
    }
}
