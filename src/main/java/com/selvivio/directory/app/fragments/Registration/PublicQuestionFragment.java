/*
 * Shows a screen where the user writes a public question, picks a birth date and a gender, and
 * submits them to start a public consultation. initComponents wires the views: a length-capped
 * text field with live warnings, a calendar date picker that writes a year-month-day string into
 * the birth date label, and a gender spinner that hides its last entry as a hint. Submitting
 * checks length, birth date and gender in that order, then sends the request through JsonGetter
 * with the ResponseLoader built earlier. On success the consultation is stored in DataHolder and
 * the screen is replaced by MemberRegistrationFragment; on refusal the submit button is enabled
 * again.
 */
package com.selvivio.directory.app.fragments.Registration;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.PublicConsultation;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.DataHolder;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.EditTextHelper;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnFocusListenable;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.ResponseLoader;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;

import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicQuestionFragment extends AbstractSelvivioFragment implements TextWatcher, IOnMenuClick, IOnFocusListenable, CalendarDatePickerDialogFragment.OnDateSetListener {

    /**
     * Spinner position treated as "no gender chosen": submit refuses it, and the genders entry at
     * this index is drawn gray.
     */
    private final int SELECT_GENDER = 2;
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    TextView textView;
    /**
     * Cap used by the LengthFilter and by both warnings; a trimmed text of exactly 150 characters
     * already counts as too long.
     */
    private int maxNumberOfChar = 150;
    private EditText askQuestionET;
    private Button submitQuestionB;
    private String messageBody;
    private DialogManager dialogManager = null;
    private Boolean showEnterData = false;
    private ResponseLoader createConsultationdDataLoader = null;
    private JsonGetter getter = null;
    private JsonProducer producer = null;
    private String publicConsultationId;
    private TextInputLayout til;
    private Spinner genderS = null;
    private DatePickerDialog dateDialog;
    private TextView birthDP;
    /**
     * Last picked date, kept on the fragment so that when initComponents runs again for a new view
     * the label shows it instead of the prompt.
     */
    private String currentDate = "";
    private TextView tvBdateError;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setTitle(getString(R.string.title_askPeopleQuestionFragment));
    }


    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alttibi_doctor_inform, container, false);
    }

    @Override
    public void initComponents(View v, final FragmentActivity activity) {

        textView = (TextView) v.findViewById(R.id.headerTV);

        v.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
        setOnMenuClickListener();


        submitQuestionB = (Button) v.findViewById(R.id.submitQuestionB);
        AlttibiTextView.overrideFonts(activity, submitQuestionB);


        askQuestionET = (EditText) v.findViewById(R.id.askQuestionET);
        askQuestionET.setTextColor(Color.parseColor("#000000"));


        final EditTextHelper helper = new EditTextHelper(activity);
        // The question text aligns left only when the stored app language is "en"; every other
        // language aligns right.
        if (AppInit.getLanguageShared(activity).equalsIgnoreCase("en")) {
            askQuestionET.setGravity(Gravity.LEFT);
        } else {
            askQuestionET.setGravity(Gravity.RIGHT);

        }


        til = (TextInputLayout) v.findViewById(R.id.questionTp);
        til.setErrorEnabled(true);
        til.setGravity(Gravity.RIGHT);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf");
        til.setTypeface(typeface);

        // Handles the create-consultation reply; its callbacks run only after getter.getData is
        // called from the submit button.
        createConsultationdDataLoader = new ResponseLoader(activity) {

            @Override
            public void readJson(JSONObject data) throws JSONException {
                askQuestionET.setEnabled(false);
                // getString throws JSONException when the reply has no "publicConsultation" key,
                // so nothing is stored and no screen change happens in that case.
                publicConsultationId = data.getString("publicConsultation");

                // Stores the new id with the question text, the gender spinner position as a
                // string and the birth date text under the key "publicConsultationId", before the
                // screen is replaced.
                DataHolder.getInstance().save("publicConsultationId", new PublicConsultation(publicConsultationId, messageBody, genderS.getSelectedItemPosition() + "", birthDP.getText().toString()));
                Fragment memberRegistrationFragment = new MemberRegistrationFragment();
                FragmentsUtil.replaceFragment(activity, R.id.mainFrame, memberRegistrationFragment);
            }

            @Override
            public void onProcessFailed(JSONObject data) throws JSONException {
                // The server refused the request, so the button disabled at submit is made usable
                // again.
                submitQuestionB.setEnabled(true);
            }

            @Override
            public void stopTask() {
            }

        };


        dialogManager = new DialogManager(activity);

        // A single LengthFilter stops typing beyond 150 characters; it is attached to the field
        // further down.
        InputFilter[] filterArray;
        filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxNumberOfChar);


        birthDP = (TextView) v.findViewById(R.id.bdayP1);
        tvBdateError = (TextView) v.findViewById(R.id.tvBdateError1);

        genderS = (Spinner) v.findViewById(R.id.genderS1);


        genderS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                try {
                    // Compares the chosen item with the genders entry at SELECT_GENDER: that entry
                    // is drawn gray as a hint, any other in black. Exceptions, such as a null
                    // view, are only printed.
                    String genderToBeCompared = getResources().getStringArray(
                            R.array.genders)[SELECT_GENDER];

                    if (!parent.getItemAtPosition(position).toString()
                            .equals(genderToBeCompared)) {
                        ((TextView) view).setTextColor(getResources()
                                .getColor(R.color.blackColor));
                    } else {
                        ((TextView) view).setTextColor(getResources()
                                .getColor(R.color.gray));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


        birthDP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preselects day 1 of month index 1, thirteen years before the current year, and
                // caps the range at 31 December of that year. So any picked year passes
                // checkBithDay: with current year Y the latest allowed year is Y-13, and a
                // difference of 13 is not below 13.
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(PublicQuestionFragment.this)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setPreselectedDate(Calendar.getInstance().get(Calendar.YEAR) - 13, 1, 1)
                        .setDateRange(new MonthAdapter.CalendarDay(1900, 1, 1), new MonthAdapter.CalendarDay(Calendar.getInstance().get(Calendar.YEAR) - 13, Calendar.DECEMBER, 31))
                        .setDoneText(getString(R.string.done))
                        .setCancelText(getString(R.string.cancel))
                        .setThemeLight();

                cdp.show(getActivity().getSupportFragmentManager(), FRAG_TAG_DATE_PICKER);

            }
        });


        // An empty currentDate means no date was picked yet, so the label shows the chooseBirthday
        // prompt, which submit detects by comparing text.
        if(currentDate.isEmpty())
        {
            birthDP.setText(getString(R.string.chooseBirthday));
        }
        else
        {
            birthDP.setText(currentDate);
        }


        v.findViewById(R.id.imageViewGender).setVisibility(View.VISIBLE);
        final Typeface type = Typeface.createFromAsset(activity.getAssets(),
                "fonts/font_new.otf");
        ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(
                activity, R.layout.spinner_item, R.id.spinnerText,
                getResources().getStringArray(R.array.genders)) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(type);
                ((TextView) v).setTextColor(getResources().getColor(R.color.gray));
                v.setBackgroundColor(Color.parseColor("#ffffff"));
                return v;
            }

            // The last entry is the hint and is not offered as a choice
            @Override
            public int getCount() {
                int count = super.getCount();
                // A count of zero stays zero instead of going negative; with three genders the
                // spinner offers two.
                return count > 0 ? count - 1 : count;
            }

        };
        genderS.setAdapter(autoCompleteAdapter);
        // Selects the index just past the visible items, which is the hidden last entry. With
        // three genders getCount returns 2, so the selection lands on index 2, which equals
        // SELECT_GENDER, and the spinner starts in the unchosen state.
        genderS.setSelection(autoCompleteAdapter.getCount());
        InputMethodManager imm;
        // Hides the soft keyboard whenever some view in the activity currently holds focus.
        View view = activity.getCurrentFocus();

        if (view != null || view == genderS) {

            imm = (InputMethodManager) activity
                    .getSystemService(activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


        askQuestionET.setFilters(filterArray);

        askQuestionET.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The warning appears once the trimmed text reaches 150 characters; below that
                // resetEditText clears it, so the error follows each edit.
                if (s.toString().trim().length() >= maxNumberOfChar) {
                    helper.setErrorMessage(askQuestionET, til, activity.getString(R.string.max_warning_message));


                } else {
                    askQuestionET.setFocusableInTouchMode(true);
                    helper.resetEditText(askQuestionET, til);

                }
            }

        });


        submitQuestionB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The trimmed text is what gets validated, sent and later stored.
                messageBody = askQuestionET.getText().toString().trim();

                JSONObject params = new JSONObject();

                try {
                    params.put("questionBody", messageBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This event is sent on every click before validation, so rejected attempts are
                // tracked too.
                AnalyticsTracker.sendEventWithParams("Submit Question", "CallDoctor_AskDoctor_SubmitQuestion", "CallDoctor_AskDoctor", params);


                // Length checks run first. At 150 or more characters the max warning shows; fewer
                // than 10, including empty, shows the min warning. For example "Hi there" has 8
                // characters and is rejected, while 10 to 149 characters move on to the date and
                // gender checks.
                if (messageBody.length() >= maxNumberOfChar) {
                    helper.setErrorMessage(askQuestionET, til, activity.getString(R.string.max_warning_message));
                    askQuestionET.setEnabled(true);
                } else if (messageBody.isEmpty() || messageBody.length() < 10 || messageBody.length() > maxNumberOfChar) {
                    helper.setErrorMessage(askQuestionET, til, activity.getString(R.string.min_warning_message));
                    askQuestionET.setEnabled(true);
                } else {
                    // The button is disabled before validation. Every rejecting branch enables it
                    // again. After a request is sent it stays disabled until the server refuses it or onResume.
                    submitQuestionB.setEnabled(false);
                    // The label still showing the prompt text means no date was chosen.
                    if (birthDP.getText().toString().equals(getString(R.string.chooseBirthday))) {
                        dialogManager.showAlertDialog(getString(R.string.dBirthDayError));
                        submitQuestionB.setEnabled(true);
                    } else if (!checkBithDay(birthDP)) {
                        tvBdateError.setVisibility(View.VISIBLE);
                        submitQuestionB.setEnabled(true);
                    } else if (genderS.getSelectedItemPosition() == SELECT_GENDER) {
                        dialogManager.showAlertDialog(getString(R.string.gender));
                        submitQuestionB.setEnabled(true);
                    } else {
                        AnalyticsFactory.sendConsultationInitiated(genderS.getSelectedItemPosition(), birthDP.getText().toString(), true);
                        // Sends the question, the gender spinner position and the date text in
                        // "year-month-day" form; the reply goes to createConsultationdDataLoader.
                        getter.getData(producer.produceJsonObjToCreatePublicConsultation(messageBody, genderS.getSelectedItemPosition(), birthDP.getText().toString()), "/Consultation/methodName/setPublicConsultation", createConsultationdDataLoader);
                    }
                }

            }
        });

        // Created after the click listener is set, which works because they are only used on a
        // click, and a click can only happen after this method returns.
        getter = new JsonGetter(activity);
        producer = new JsonProducer();

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.toString().trim().length() == maxNumberOfChar) {

        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Opens a platform DatePickerDialog seeded from the label, or from today minus 13 years. The
     * dialog is built only while dateDialog is null, so later calls reuse the first start date.
     */
    public void changeDate(View v) {

        // Try to parse selected date
        String preExistingDate = birthDP.getText().toString();

        if (birthDP.getText().equals(getString(R.string.chooseBirthday))) {
            final Time calender = new Time();
            calender.setToNow();

            if (dateDialog == null) {
                dateDialog = new DatePickerDialog(v.getContext(), new PickDate(), calender.year - 13,
                        calender.month, calender.monthDay);
            }

        } else if (preExistingDate != null && !preExistingDate.equals("") && preExistingDate.contains("-")) {

            try {
                String initialDate, initialMonth, initialYear;
                // Splits "year-month-day"; the month is lowered by one because DatePickerDialog
                // counts months from 0, e.g. "Y-3-7" opens on month index 2, day 7.
                StringTokenizer st = new StringTokenizer(preExistingDate, "-");
                initialYear = st.nextToken();
                initialMonth = st.nextToken();
                initialDate = st.nextToken();

                if (dateDialog == null) {
                    dateDialog = new DatePickerDialog(v.getContext(),
                            new PickDate(), Integer.parseInt(initialYear),
                            Integer.parseInt(initialMonth) - 1, Integer.parseInt(initialDate));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // default to today minus 13 years
            final Time calender = new Time();
            calender.setToNow();

            if (dateDialog == null) {
                dateDialog = new DatePickerDialog(v.getContext(), new PickDate(), calender.year - 13,
                        calender.month, calender.monthDay);
            }

        }

        if (!dateDialog.isShowing()) {
            // When the default language is French, the application resources are switched to an
            // English configuration before the dialog is shown.
            if (Locale.getDefault().getLanguage().toString().equals("fr")) {

                Configuration config = new Configuration();
                config.locale = new Locale("en");
                getActivity().getApplicationContext().getResources().updateConfiguration(config, null);

            }

            dateDialog.show();
        }


    }


    @Override
    public void setOnMenuClickListener() {

        // Called from initComponents, so this event is sent each time the view is set up.
        AnalyticsTracker.sendEvent("Submit Question", "CallDoctor_AskDoctor_Menu", "CallDoctor_AskDoctor");

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // On gaining focus, the question field's height becomes 197 scaled by xdpi over
        // DENSITY_DEFAULT (160) and rounded; e.g. an xdpi of 320 gives 394 pixels. The header
        // measurements do not change the result.
        if (hasFocus) {

            int fivePixelsInDP, fiftyDP, textViewHeight, textViewWidth;

            textView.measure(0, 0);

            textViewHeight = textView.getMeasuredHeight();

            textViewWidth = textView.getMeasuredWidth();

            fiftyDP = 230 - 33;

            fivePixelsInDP = Math.round(fiftyDP * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));

            askQuestionET.getLayoutParams().height = fivePixelsInDP;

        }
    }


    @Override
    public void onResume() {

        super.onResume();
       // Each resume re-enables the button, including after it was left disabled by a sent
       // request.
       submitQuestionB.setEnabled(true);

    }

    /**
     * Reads only the year, taken as the first "-" token, and passes when the current year minus it
     * is 13 or more. With current year Y, a year of Y-12 gives 12 and fails. Any parse failure,
     * such as on the prompt text, returns false.
     */
    public Boolean checkBithDay(TextView v) {
        Boolean state = true;
        int dSelectedYear;
        StringTokenizer st = new StringTokenizer(v.getText().toString(), "-");
        try {
            dSelectedYear = Integer.parseInt(st.nextToken());
            int current = Calendar.getInstance().get(Calendar.YEAR);
            state = ((current - dSelectedYear) < 13) ? false : true;
        } catch (Exception e) {
            state = false;
        }
        return state;
    }


    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

        // The month is stored 1-based and unpadded: year Y, monthOfYear 0 and day 5 give "Y-1-5",
        // the form that checkBithDay and changeDate parse.
        if(birthDP != null)
            birthDP.setText((year + "-" +
                    (monthOfYear + 1) + "-" + dayOfMonth) );

        currentDate = (year + "-" +
                (monthOfYear + 1) + "-" + dayOfMonth);
        // Black text marks that a real date replaced the prompt.
        birthDP.setTextColor(getResources().getColor(R.color.blackColor));
    }

    /**
     * Listener for the dialog built in changeDate; it writes the label and currentDate in the same
     * format as onDateSet.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener {
        public PickDate() {
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {


            // Moves the picker to the chosen values before the label is updated.
            view.updateDate(year, monthOfYear, dayOfMonth);
            if (birthDP != null)
                birthDP.setText((year + "-" +
                        (monthOfYear + 1) + "-" + dayOfMonth));

            currentDate = (year + "-" +
                    (monthOfYear + 1) + "-" + dayOfMonth);
            birthDP.setTextColor(getResources().getColor(R.color.blackColor));
        }


    }

}
