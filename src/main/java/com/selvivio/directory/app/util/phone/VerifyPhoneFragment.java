/*
 * Phone-entry screen built on the mSpinner country list and mPhoneEdit field inherited from
 * BaseFlagFragment. The getters read the typed number through validate() and drop a leading zero.
 * They pass it with the selected country's code to truncateAdditionalNumbers, which removes the
 * code if the user typed it again, and then put that code in front. The truncation helpers follow
 * MobileUtil's logic but keep their match in this fragment's own truncatedNumber, so the two do
 * not share state.
 */
package com.selvivio.directory.app.util.phone;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.util.AppInit;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class VerifyPhoneFragment extends BaseFlagFragment {

    /**
     * Written by checkAdditionalNumber on a match and cleared at the start of each
     * truncateAdditionalNumbers call.
     */
    String truncatedNumber = "";

    public VerifyPhoneFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.flags_chooser_layout, container, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, since initCodes is given getActivity().
        initCodes(getActivity());
    }

    /**
     * Hides the keyboard and clears any old error before checking. A null from validate() puts
     * focus and the enter-number error on the field; any other result just clears focus.
     */
    protected void send() {
        hideKeyboard(mPhoneEdit);
        mPhoneEdit.setError(null);

        String phone = validate();

        if (phone == null) {
            // focus on EditText
            mPhoneEdit.requestFocus();
            mPhoneEdit.setError(getString(R.string.flags_enter_mobile_number_str));
        } else {
            mPhoneEdit.clearFocus();
        }
    }

    public String getPhoneNumber() {
        String phone = "";
        if (mSpinner != null) {
            Country c = (Country) mSpinner.getSelectedItem();
            String phoneNumber = validate();
            // The 8 to 14 range is checked before the leading zero is removed, so 09123456 (8
            // characters) passes and continues as 9123456. Outside the range, or with no selected
            // country, the result stays empty.
            if(phoneNumber.length() >= 8 && phoneNumber.length() <= 14) {
                if(phoneNumber.charAt(0) == '0') {
                    //first digit is 0 so remove it
                    StringBuilder sb = new StringBuilder(phoneNumber);
                    phoneNumber = sb.deleteCharAt(0).toString();
                }
                if (c != null) {
                    // The code is joined without a space, e.g. "+44" and a truncated 7700900123
                    // give "+447700900123".
                    phone = c.getCountryCodeStr() + truncateAdditionalNumbers(c.getCountryCodeStr().replace("+",""),
                            phoneNumber, 1).trim();
                }
            }
            if (phone.isEmpty() && phoneNumber.isEmpty()) {
                phone = "";
            }
        }
        return phone;
    }

    /**
     * Expects digits without a plus: a plus is added to find the region, and that region's calling
     * code moves the spinner. The code is removed only where mobile contains "+" followed by the
     * code, so a bare 447700900123 keeps its 44. When no region is found the code is 0 and only
     * plus signs are stripped.
     */
    public void setPhoneNumber(String mobile) {

        PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
        String mobileCountry = "+"+mobile;

        PhoneUtils pUtils = new PhoneUtils();
        String countryRegion = pUtils.parseNumber(mobileCountry);

        int code = mPhoneNumberUtil.getCountryCodeForRegion(countryRegion);
        String number = "";
        if (code == 0) {
           number = mobile.replace("+", "");
        } else {
            number = mobile.replace("+" + code, "");
        }
        setSpinnerPosition(code, number);

    }

    /**
     * Composes the number as getPhoneNumber does, and also styles the field. When nothing was
     * composed and fewer than 9 or more than 14 digits were entered, it shows a red background and an error icon
     * and returns "". Otherwise it shows the normal background and a check icon.
     */
    public String getPhoneNumberWithValidate() {
        String phone = "";
        if (mSpinner != null) {
            Country c = (Country) mSpinner.getSelectedItem();
            String phoneNumber = validate();

            if(phoneNumber.length() >= 8 && phoneNumber.length() <= 14) {
                if(phoneNumber.charAt(0) == '0') {
                    //first digit is 0 so remove it
                    StringBuilder sb = new StringBuilder(phoneNumber);
                    phoneNumber = sb.deleteCharAt(0).toString();
                }
                if (c != null) {
                    phone = c.getCountryCodeStr() + truncateAdditionalNumbers(c.getCountryCodeStr().replace("+",""),
                            phoneNumber, 1).trim();
                }
            }
            // For example, 7 digits leave phone empty with a length under 9, so the field turns
            // red and "" comes back. With no spinner at all, this block is skipped, the check
            // styling below is applied and "" is returned.
            if (phone.isEmpty() && (phoneNumber.isEmpty() || phoneNumber.length() < 9 || phoneNumber.length() > 14)) {
                try {
                    mPhoneEdit.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_red, null));
                    // For "ar", the icon goes in the start slot of the relative drawables; other
                    // languages put it in the end slot.
                    if (AppInit.getLanguageShared(getContext()).equalsIgnoreCase("ar"))
                        mPhoneEdit.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.input_field_error_icon_on, 0, 0, 0);
                    else
                        mPhoneEdit.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.input_field_error_icon_on, 0);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                return "";
            }
        }
        try {
            mPhoneEdit.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_selector, null));
            if (AppInit.getLanguageShared(getContext()).equalsIgnoreCase("ar"))
                mPhoneEdit.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.check_box_selected_on_blue, 0, 0, 0);
            else
                mPhoneEdit.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.check_box_selected_on_blue, 0);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return phone;
    }

    /**
     * Sets the text 150 ms later through a Handler on the calling thread's looper. The field is
     * checked for null when the task runs, and errors while setting are printed, not thrown.
     */
    public void setPhoneNumberRegistration(final String mobile) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (mPhoneEdit != null) {
                        mPhoneEdit.setText(mobile);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }, 150);
    }

    /**
     * Same composition as getPhoneNumber, with a space between code and number, e.g. "+44
     * 7700900123"; a length outside 8 to 14 gives "".
     */
    public String getPhoneNumberWithSeparators() {
        String phone = "";
        if (mSpinner != null) {
            Country c = (Country) mSpinner.getSelectedItem();
            String phoneNumber = validate();
            if(phoneNumber.length() >= 8 && phoneNumber.length() <= 14) {
                if(phoneNumber.charAt(0) == '0') {
                    //first digit is 0 so remove it
                    StringBuilder sb = new StringBuilder(phoneNumber);
                    phoneNumber = sb.deleteCharAt(0).toString();
                }
                if (c != null) {
                    phone = c.getCountryCodeStr() + " " + truncateAdditionalNumbers(c.getCountryCodeStr().replace("+",""), phoneNumber, 1).trim();
                }
            } else {
                phone = "";
            }
        }

        return phone;
    }

    public void clearPhoneNumber() {
        if (mPhoneEdit != null) {
            mPhoneEdit.setText("");
        }
    }

    public EditText getPhoneEditText() {
        return mPhoneEdit;
    }

    public String getPhoneText() {
        if (mPhoneEdit == null)
            return "";
        return mPhoneEdit.getText().toString();
    }

    /**
     * The selected country's code string, or "" when there is no spinner or no selection.
     */
    public String getPhoneCodeText() {
        Country c = null;
        if (mSpinner != null)
            c = (Country) mSpinner.getSelectedItem();
        String text = "";
        if (c != null) {
            text = c.getCountryCodeStr();
        }
        return text;
    }

    public String getInitialCountryCode() {
        return initialCountryCode;
    }

    /**
     * The comparison is numeric, so "44" and "044" both match code 44, and non-digit input fails
     * to parse and returns false. A match stores the rest of fullNumber in truncatedNumber.
     */
    public boolean checkAdditionalNumber(String countryCode, String number, String fullNumber){
        boolean ret = false;
        try {
            countryCode = countryCode.replace("+","");
            number = number.replace("+","");
            int countryC = Integer.parseInt(countryCode);
            long numberValue = Long.parseLong(number);
            if (countryC == numberValue){
                truncatedNumber = fullNumber.substring(number.length(), fullNumber.length());
                ret = true;
            }
        } catch (Exception exp){
            exp.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true on every path, so callers detect a match only by a non-empty truncatedNumber.
     * It checks prefixes of 1, 2, 3 digits and so on, and stops at the first whose numeric value
     * equals the code; with code 1, any number starting with 1 loses that digit. to must lie
     * within fullNumber, since the substring call is outside any catch.
     */
    public  boolean clearAdditionalNumbers(String countryCode, String fullNumber, int to){
        while(true){
            if (checkAdditionalNumber(countryCode, fullNumber.substring(0, to), fullNumber)){
                return true;
            }
            if (to < fullNumber.length()){
                to++;
                checkAdditionalNumber(countryCode, fullNumber.substring(0, to), fullNumber);
            } else {
                break;
            }
        }
        return true;
    }

    /**
     * For code 91 and 919812345678, when the library rejects the number behind 91, the loop
     * matches the prefix 91 and 9812345678 is returned. With no matching prefix, the number comes
     * back unchanged.
     */
    public String truncateAdditionalNumbers(String countryCode, String fullNumber, int to){
        // Cleared first, as MobileUtil does, so a number matched earlier is not returned for this one.
        truncatedNumber = "";
        // A number that is valid as it stands behind the code starts with no code of its own.
        if (MobileUtil.isValidBehindCode(countryCode, fullNumber))
            return fullNumber;
        if (clearAdditionalNumbers(countryCode, fullNumber, to)){
            if (!getTruncatedNumber().isEmpty()){
                return getTruncatedNumber();
            } else {
                return fullNumber;
            }
        } else {
            return fullNumber;
        }
    }

    public String getTruncatedNumber(){
        return truncatedNumber;
    }

}
