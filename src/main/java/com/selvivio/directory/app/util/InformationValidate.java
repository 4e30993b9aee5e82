/*
 * Collects sign-up or profile form input into a member model and checks it, counting failures in
 * one shared counter. The get* methods copy widget values into doctor (a Location) when memberType
 * is "2", and into user otherwise. Several is* and check methods then read back from that model
 * rather than from the widget, so the copy call for a field must run before its check. Each
 * failing check adds one to error and marks the field through setValidation, helper error messages
 * or a visible error TextView. isThereError then reports whether any check failed since the last
 * constructor call.
 */
package com.selvivio.directory.app.util;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.model.city.City;
import com.selvivio.directory.app.model.country.Country;
import com.selvivio.directory.app.model.member.Location;
import com.selvivio.directory.app.model.member.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class InformationValidate {
    /**
     * Used for drawables, strings and the language lookup in setValidation.
     */
    private Context context = null;
    /**
     * Shows and clears TextInputLayout error messages for the check methods that take a layout.
     */
    EditTextHelper helper;
    // Count of failed checks; static, so shared by all instances and reset by the constructors
    private static int error = 0;
    /**
     * Scratch copies of the value under check; each check overwrites them, so they carry no
     * meaning between calls.
     */
    private String emile;
    private String mobile;
    private String password;
    private String confirmPassword;
    private String memberType;
    /**
     * Birth year read from the model by checkBithDay.
     */
    private int memberBirthYear;
    /**
     * Receives the copied values when memberType is "2"; user receives them otherwise.
     */
    private Location doctor;
    private User user;

    /**
     * memberType stays null, so every branch that tests it takes the user side; doctor and user
     * stay null until set through the setters.
     */
    public InformationValidate(Context context) {
        this.context = context;
        helper = new EditTextHelper(context);
        error = 0;
    }
    /**
     * Starts with empty doctor and user models, which the get* methods then fill.
     */
    public InformationValidate(Context context,String memberType)
    {
        error = 0;
        this.context = context;
        helper = new EditTextHelper(context);
        this.memberType=memberType;
        doctor=new Location();
        user=new User();

    }

  public Location getDoctor() {
    return doctor;
  }

  public void setDoctor(Location doctor) {
    this.doctor = doctor;
  }

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  /**
   * The password is trimmed, but the confirm value is stored exactly as passed.
   */
  public void getPasswordNew(EditText passwordET, String confirmedPasswordET){
        if ("2".equals(memberType)) {
            doctor.setPassword(passwordET.getText().toString().trim());
            doctor.setConfirmPassword(confirmedPasswordET);
        }else {
            user.setPassword(passwordET.getText().toString().trim());
            user.setConfirmPassword(confirmedPasswordET);
        }
    }

    /**
     * Writes only to doctor, whatever memberType is.
     */
    public void getName(EditText arabicNameET ,EditText englishNameET){
        doctor.setFullArabicName(arabicNameET.getText().toString().trim().trim());
        doctor.setFullEnglishName(englishNameET.getText().toString().trim());
    }
    /**
     * Writes only to user, whatever memberType is.
     */
    public void getName(EditText firstNameET ,EditText lastNameET,EditText nickNameET){
        user.setFirstName(firstNameET.getText().toString().trim().trim());
        user.setLastName(lastNameET.getText().toString().trim().trim());
        user.setNickName(nickNameET.getText().toString().trim().trim());
    }

    public void getNameNew(String nickName ){
        user.setNickName(nickName);
    }
    public void getFNameNew(EditText firstNameET ){
        user.setFirstName(firstNameET.getText().toString().trim().trim());
    }
    public void getLNameNew(EditText lastNameET){
        user.setLastName(lastNameET.getText().toString().trim().trim());
    }

    public void getEmail(EditText emailET){
        if ("2".equals(memberType))
            doctor.setEmail(emailET.getText().toString().trim().trim());
        else
            user.setEmail(emailET.getText().toString().trim().trim());
    }
    /**
     * Same parsing as getBirthDateTextView, applied to the text shown in the TextView.
     */
    public void getBirthDateTextView1(TextView birthDP){
        try {
            StringTokenizer st = new StringTokenizer(birthDP.getText().toString(), "-");
            String initialYear = st.nextToken();
            String initialMonth = st.nextToken();
            String initialDay = st.nextToken();
            if ("2".equals(memberType)) {
                doctor.setBirthDay(Integer.parseInt(initialDay));
                doctor.setBirthMonth(Integer.parseInt(initialMonth));
                doctor.setBirthYear(Integer.parseInt(initialYear));
            }
            else {
                user.setBirthDay(Integer.parseInt(initialDay));
                user.setBirthMonth(Integer.parseInt(initialMonth));
                user.setBirthYear(Integer.parseInt(initialYear));
            }
        }
        catch(Exception e){}
    }


    /**
     * Expects year, month and day separated by "-", e.g. "1990-05-21" gives year 1990, month 5,
     * day 21. Any failure is swallowed. Fewer than three tokens throws before any setter runs. A
     * bad number stops at its own setter, so "19x0-05-21" stores day and month but keeps the old
     * year. Nothing here adds to error.
     */
    public void getBirthDateTextView(String birthDP){
        try {
            StringTokenizer st = new StringTokenizer(birthDP, "-");
            String initialYear = st.nextToken();
            String initialMonth = st.nextToken();
            String initialDay = st.nextToken();
            if ("2".equals(memberType)) {
                doctor.setBirthDay(Integer.parseInt(initialDay));
                doctor.setBirthMonth(Integer.parseInt(initialMonth));
                doctor.setBirthYear(Integer.parseInt(initialYear));
            }
            else {
                user.setBirthDay(Integer.parseInt(initialDay));
                user.setBirthMonth(Integer.parseInt(initialMonth));
                user.setBirthYear(Integer.parseInt(initialYear));
            }
        }
        catch(Exception e){}

    }
    /**
     * Builds a new City holding only the typed name; other City fields keep whatever the
     * constructor gives them.
     */
    public void getCity(EditText cityET){
        City city =new City();
        city.setName(cityET.getText().toString().trim().trim());
        user.setCity(city);
    }
    public void getMobile(String mobile){
        user.setMobile(mobile);
    }
    /**
     * A country with id 0 at the selected position counts as a failure and is not stored. An
     * out-of-range position throws inside the try, is printed, and counts no failure.
     */
    public void getCountry(Spinner countryS, ArrayList<Country> countriesList){
        int pos = countryS.getSelectedItemPosition();

        try {
            if (countriesList.get(pos).getId()!=0) {
                if ("2".equals(memberType))
                    doctor.setCountry(countriesList.get(pos));
                else
                    user.setCountry(countriesList.get(pos));
            }else {
                error++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new Country holding only the name, with no id check.
     */
    public void getCountryNew(String  country){
        try {
                Country c = new Country();
                c.setName(country);
                if ("2".equals(memberType)) {
                    doctor.setCountry(c);
                }else{
                    user.setCountry(c);
                }
        } catch (Exception e) {
            e.printStackTrace();                }
    }
    public void getGenderNew(int position ){
        if ("2".equals(memberType)) {
            doctor.setGender(position);
        }else {
            user.setGender(position);
        }
    }

    /**
     * Only positions 0 and 1 pass; any other, e.g. -1 or 2, shows genderError and counts a
     * failure.
     */
    public void isGenderSelected( int position,TextView genderError) {

        if (position == 0 || position == 1) {
            genderError.setVisibility(View.GONE);
        } else {
            genderError.setVisibility(View.VISIBLE);
            error++;
        }
    }
    /**
     * Needs more than five characters after trimming: "abc12" fails, "abc123" passes. Empty and
     * too short each count one failure and mark the field with the error look.
     */
    public void isPasswordEmpty(EditText passwordET){
        password = passwordET.getText().toString().trim();
        resetValidation(passwordET);

        if (!password.isEmpty()) {
            resetValidation(passwordET);
            if (password.length() > 5) {
                setValidation(passwordET, true);
            } else {
                error++;
                setValidation(passwordET, false);

            }
        } else {
            error++;
            setValidation(passwordET, false);
        }
    }
    /**
     * Tests in order: not empty, longer than five characters, equal to the confirm value. Both
     * fields start from the plain background, so earlier marks are cleared. An empty or short
     * password puts the error background on the password field; a mismatch puts it only on the
     * confirm field.
     */
    public void isPasswordConfirm(EditText passwordET,EditText confirmPasswordET) {
        password = passwordET.getText().toString().trim();
        confirmPassword = confirmPasswordET.getText().toString().trim();
        passwordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));
        confirmPasswordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));

        if (!password.isEmpty()) {
            passwordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));
            confirmPasswordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));
            if (password.length() > 5) {
                passwordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));
                confirmPasswordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));
                if (password.equals(confirmPassword)) {
                    passwordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));
                    confirmPasswordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));
                } else {
                    error++;
                    passwordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));
                    confirmPasswordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field_error));
                }
            } else {
                error++;
                passwordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field_error));
                confirmPasswordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));
            }
        } else {
            error++;
            passwordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field_error));
            confirmPasswordET.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_field));

        }
    }

    /**
     * Tests in order: password empty, confirm empty, password length, equality. It stops at the
     * first failure and adds one error. A mismatch only marks the confirm field, with no message;
     * the other failures also put a message in tilP or tilCP. Nothing here clears marks left from
     * an earlier run.
     */
    public void isPasswordMatch(EditText passwordET,EditText confirmPasswordET,TextInputLayout tilCP,TextInputLayout tilP) {
        password = passwordET.getText().toString().trim();
        confirmPassword = confirmPasswordET.getText().toString().trim();
        if (!password.isEmpty()) {
            if (!confirmPassword.isEmpty()) {
                if (password.length() > 5) {
                    helper.setValidation(passwordET,true);
                    if (password.equals(confirmPassword)) {
                        helper.setValidation(passwordET,true);
                        helper.setValidation(confirmPasswordET,true);

                    } else {
                        error++;
                     helper.setValidation(confirmPasswordET,false);


                    }
                } else {
                    error++;
                    helper.setValidation(passwordET,false);
                    helper.setErrorMessage(passwordET,tilP,context.getString(R.string.Password_tooShort));

                }
            } else {
                error++;
                helper.setValidation(confirmPasswordET,false);
                helper.setErrorMessage(confirmPasswordET,tilCP,context.getString(R.string.revamp_password_match_error));
            }
        } else {
            error++;
            helper.setValidation(passwordET,false);
            helper.setErrorMessage(passwordET,tilP,context.getString(R.string.empty_password));
        }
    }
    /**
     * Clears both layouts first, then shows a message on the field that failed the first failing
     * test; the other field stays cleared. The order and length rule match isPasswordMatch, except
     * an empty confirm value falls through to the equality test.
     */
    public void isPasswordConfirm(EditText passwordET,EditText confirmPasswordET,TextInputLayout tilCP,TextInputLayout tilP) {
        password = passwordET.getText().toString().trim();
        confirmPassword = confirmPasswordET.getText().toString().trim();
        helper.resetEditText(passwordET,tilP);
        helper.resetEditText(confirmPasswordET,tilCP);
        if (!password.isEmpty()) {
            helper.resetEditText(passwordET,tilP);
            helper.resetEditText(confirmPasswordET,tilCP);
            if (password.length() > 5) {
                helper.resetEditText(passwordET,tilP);
                helper.resetEditText(confirmPasswordET,tilCP);
                if (password.equals(confirmPassword)) {
                    helper.resetEditText(passwordET,tilP);
                    helper.resetEditText(confirmPasswordET,tilCP);

                } else {
                    error++;
                    helper.setErrorMessage(confirmPasswordET,tilCP,context.getString(R.string.revamp_password_match_error));
                    helper.resetEditText(passwordET,tilP);

                }
            } else {
                error++;
                helper.setErrorMessage(passwordET,tilP,context.getString(R.string.Password_tooShort));
                helper.resetEditText(confirmPasswordET,tilCP);
            }
        } else {
            error++;
            helper.setErrorMessage(passwordET,tilP,context.getString(R.string.empty_password));
            helper.resetEditText(confirmPasswordET,tilCP);
        }
    }

 /**
  * Combines the helper message in tilP with the setValidation icon and background. It passes at
  * six or more trimmed characters.
  */
 public void isPasswordEntered(EditText passwordET, TextInputLayout tilP) {
      password = passwordET.getText().toString().trim();
     helper.resetEditText(passwordET,tilP);
      if (!password.isEmpty()) {
          helper.resetEditText(passwordET,tilP);
          if (password.length() > 5) {
              helper.resetEditText(passwordET,tilP);
              setValidation(passwordET, true);
          } else {
              error++;
              helper.setErrorMessage(passwordET,tilP,context.getString(R.string.Password_tooShort));
              setValidation(passwordET, false);
          }
      } else {
          error++;
          helper.setErrorMessage(passwordET,tilP,context.getString(R.string.empty_password));
          setValidation(passwordET, false);
      }
  }





    public void isFNameEmptyNew(EditText firstNameET,TextInputLayout tilFN){
        helper.resetEditText(firstNameET,tilFN);
        if (user.getFirstName().isEmpty()) {
            error++;
            helper.setErrorMessage(firstNameET, tilFN, context.getString(R.string.revamp_nameErrorEmpty));
            setValidation(firstNameET, false);
        }else if(!(firstNameET.getText().toString().trim().matches("^[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z]+[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z ]*$"))) {
            error++;
            helper.setErrorMessage(firstNameET, tilFN, context.getString(R.string.nameErrorNotValid));
            setValidation(firstNameET, false);
        }
        else {
            helper.resetEditText(firstNameET,tilFN);
            setValidation(firstNameET, true);
        }
    }
    /**
     * Same rules as the layout overload, but marks only the icon and background, with no message.
     */
    public void isFNameEmptyNew(EditText firstNameET){
        resetValidation(firstNameET);
        if (user.getFirstName().isEmpty()) {
            error++;
            setValidation(firstNameET, false);
        }else if(!(firstNameET.getText().toString().trim().matches("^[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z]+[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z ]*$"))) {
            error++;
            setValidation(firstNameET, false);
        }
        else {
            setValidation(firstNameET, true);
        }
    }
 /**
  * Same checks as isFNameEmptyNew with a layout, but it clears with resetValidation instead of the
  * helper. A stale layout message is therefore removed only when the name passes.
  */
 public void isFNameEmptyNewRevamp(EditText firstNameET,TextInputLayout tilFN){
        resetValidation(firstNameET);
        if (user.getFirstName().isEmpty()) {
            error++;
            setValidation(firstNameET, false);
            helper.setErrorMessage(firstNameET,tilFN,context.getString(R.string.revamp_nameErrorEmpty));
        }else if(!(firstNameET.getText().toString().trim().matches("^[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z]+[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z ]*$"))) {
            error++;
            setValidation(firstNameET, false);
            helper.setErrorMessage(firstNameET,tilFN,context.getString(R.string.nameErrorNotValid));
        }
        else {
            helper.resetEditText(firstNameET,tilFN);
            setValidation(firstNameET, true);
        }
    }
    /**
     * Checks user's last name with the same rules and messages as isLNameEmptyNew.
     */
    public void isLNameEmptyNewRevamp(EditText firstNameET, TextInputLayout tilFN){
        resetValidation(firstNameET);
        if (user.getLastName().isEmpty()) {
            error++;
            setValidation(firstNameET, false);
            helper.setErrorMessage(firstNameET,tilFN,context.getString(R.string.revamp_lnameErrorEmpty));
        }else if(!(firstNameET.getText().toString().trim().matches("^[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z]+[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z ]*$"))) {
            error++;
            setValidation(firstNameET, false);
            helper.setErrorMessage(firstNameET,tilFN,context.getString(R.string.nameErrorNotValid));
        }
        else {
            helper.resetEditText(firstNameET,tilFN);
            setValidation(firstNameET, true);
        }
    }
    /**
     * Reads the last name from user, so getName or getLNameNew must run first.
     */
    public void isLNameEmptyNew(EditText lastNameET,TextInputLayout tilLN){
        helper.resetEditText(lastNameET,tilLN);
        if (user.getLastName().isEmpty()) {
            error++;
            helper.setErrorMessage(lastNameET,tilLN,context.getString(R.string.revamp_lnameErrorEmpty));
            setValidation(lastNameET, false);
        }else if(!(lastNameET.getText().toString().trim().matches("^[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z]+[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z ]*$"))) {
            error++;
            helper.setErrorMessage(lastNameET,tilLN,context.getString(R.string.nameErrorNotValid));
            setValidation(lastNameET, false);
        }
        else {
            helper.resetEditText(lastNameET,tilLN);
            setValidation(lastNameET, true);
        }
    }
    /**
     * Icon and background only; no message is set.
     */
    public void isLNameEmptyNew(EditText lastNameET){
        resetValidation(lastNameET);
        if (user.getLastName().isEmpty()) {
            error++;
            setValidation(lastNameET, false);
        }else if(!(lastNameET.getText().toString().trim().matches("^[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z]+[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z ]*$"))) {
            error++;
            setValidation(lastNameET, false);
        }
        else {
            setValidation(lastNameET, true);
        }
    }
    public void isEmailEmpty(EditText  emailET,TextInputLayout tilE){
        if ("2".equals(memberType))
            emile=doctor.getEmail();
        else
            emile=user.getEmail();
        if (emile.length() >= 5) {
            if (!checkValidateEmail(emile)) {
                error++;
                helper.setErrorMessage(emailET,tilE,context.getString(R.string.error_invlaid_email));
                setValidation(emailET, false);
            } else {
                helper.resetEditText(emailET,tilE);
                setValidation(emailET, true);
            }
        } else {
            error++;
            helper.setErrorMessage(emailET,tilE,context.getString(R.string.empty_email));
            setValidation(emailET, false);
        }

    }
    /**
     * Same rules as isEmailEmpty with a layout, but a pass never clears tilE, so a message from an
     * earlier failure stays.
     */
    public void isEmailEmptyRevamp(EditText  emailET,TextInputLayout tilE){
        resetValidation(emailET);
        if ("2".equals(memberType))
            emile=doctor.getEmail();
        else
            emile=user.getEmail();
        if (emile.length() >= 5) {
            if (!checkValidateEmail(emile)) {
                error++;
                setValidation(emailET, false);
                helper.setErrorMessage(emailET,tilE,context.getString(R.string.error_invlaid_email));
            } else {
                setValidation(emailET, true);
            }
        } else {
            error++;
            setValidation(emailET, false);
            helper.setErrorMessage(emailET,tilE,context.getString(R.string.empty_email));
        }

    }
    /**
     * Icon and background only; no message is set.
     */
    public void isEmailEmpty(EditText  emailET){
        resetValidation(emailET);
        if ("2".equals(memberType))
            emile=doctor.getEmail();
        else
            emile=user.getEmail();
        if (emile.length() >= 5) {
            if (!checkValidateEmail(emile)) {
                error++;
                setValidation(emailET, false);
            } else {
                setValidation(emailET, true);
            }
        } else {
            error++;
            setValidation(emailET, false);
        }

    }

    /**
     * Trims before matching, so surrounding spaces do not cause a failure.
     */
    public Boolean checkValidateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
    /**
     * Length is taken before trimming, so leading or trailing spaces count toward the 8 to 14
     * limit, while the pattern sees the trimmed text.
     */
    public Boolean checkValidateNumber(String email) {
        return Patterns.PHONE.matcher(email.trim()).matches() && email.length() >= 8 && email.length() <= 14;
    }
    /**
     * Age is only the difference between years, so month and day are ignored: a member born 13
     * years before the current year passes even before the birthday. Empty picker text counts a
     * failure with birthday_not_selected; otherwise an age under 13 counts a failure with
     * min_user_age_error. The birth year comes from the model, so a birth date method must run
     * first.
     */
    public void checkBithDay(TextView memberBirthDatePickerTVNEr,TextView errorLayout){
        if ("2".equals(memberType))
            memberBirthYear=doctor.getBirthYear();
        else
            memberBirthYear=user.getBirthYear();
        int age = getCurrentYear() - memberBirthYear;
            if (memberBirthDatePickerTVNEr.getText().length() > 0) {
                if (age < 13){
                    error++;
                    memberBirthDatePickerTVNEr.setVisibility(View.VISIBLE);
                   errorLayout.setText(R.string.min_user_age_error);
                   errorLayout.setVisibility(View.VISIBLE);
                }else{
                    errorLayout.setVisibility(View.GONE);
                }

            } else {
                error++;
                errorLayout.setText(R.string.birthday_not_selected);
                errorLayout.setVisibility(View.VISIBLE);
            }
    }
    /**
     * An unchecked box counts one failure and shows the terms notice.
     */
    public void isTermChecked( CheckBox termCB,TextView accept_terms_text) {
        if (termCB.isChecked()) {
         accept_terms_text.setVisibility(View.GONE);
        } else {
            error++;
           accept_terms_text.setVisibility(View.VISIBLE);
               }
    }

    /**
     * True once any check since the last constructor call has failed; the count only ever rises.
     */
    public boolean isThereError() {
        if (error > 0)
            return true;
        else
            return false;

    }
    /**
     * Takes the year from Calendar.getInstance(), which uses the default time zone and locale.
     */
    public int getCurrentYear() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return year;
    }
    /**
     * Stores selectedCountry on the model chosen by memberType, with no id check, unlike
     * getCountry.
     */
    public void getEditCountry( int countryPosiotion,Country selectedCountry){
            try {
            if ("2".equals(memberType))
                doctor.setCountry(selectedCountry);
            else
                user.setCountry(selectedCountry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the stored mobile, so getMobile must run first. Fewer than nine characters gets
     * empty_mobile. Nine or more must also pass checkValidateNumber, so the accepted length is 9
     * to 14: "0501234567" (10) passes, "05012345" (8) fails here.
     */
    public void isMobileEmpty(EditText mobileET,TextInputLayout tilE) {
        resetValidation(mobileET);
        if ("2".equals(memberType))
            mobile = user.getMobile();
        else
            mobile = user.getMobile();
        if (mobile.length() >= 9) {
            if (!checkValidateNumber(mobile)) {
                error++;
                setValidation(mobileET, false);
                helper.setErrorMessage(mobileET,tilE,context.getString(R.string.error_invlaid_email));
            } else {
                setValidation(mobileET, true);
            }
        } else {
            error++;
            setValidation(mobileET, false);
            helper.setErrorMessage(mobileET,tilE,context.getString(R.string.empty_mobile));
        }

    }
    /**
     * A valid field gets the valid background and a check icon; an invalid one gets the error
     * background and the error icon. The icon goes in the start slot when the stored language is
     * "ar", and in the end slot otherwise. Any exception, such as one from the language lookup, is
     * printed, and the field keeps whatever was applied before it.
     */
    public void setValidation(EditText et,boolean isValid){
        try {
        if(isValid){
                et.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.input_field_valid, null));
            if(AppInit.getLanguageShared(context).equalsIgnoreCase("ar") ){
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_correct_field_24dp, 0, 0, 0);
            }else {
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_correct_field_24dp, 0);
            }
            }else{
                et.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.input_field_error, null));
            if(AppInit.getLanguageShared(context).equalsIgnoreCase("ar") ){
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_error_octagon_24dp, 0, 0, 0);
            }else {
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_error_octagon_24dp, 0);
            }
        }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Restores the plain background and removes all icons; a later setValidation replaces both.
     */
    public void resetValidation(EditText et){
        et.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.input_field, null));
            et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }
}
