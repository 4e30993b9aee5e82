package com.selvivio.directory.app.util.phone;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.util.AppInit;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Phone entry: a spinner of countries with their dial codes (from libphonenumber) and the number
 * field. The spinner starts on the device's country.
 */
public abstract class BaseFlagFragment extends Fragment {

    protected EditText mPhoneEdit;
    protected Spinner mSpinner;
    /**
     * Dial code of the country first selected, e.g. "+962"; "" until the codes are loaded.
     */
    protected String initialCountryCode = "";

    protected void initUI(View rootView) {
        mPhoneEdit = (EditText) rootView.findViewById(R.id.account_flags_phone);
        mSpinner = (Spinner) rootView.findViewById(R.id.account_flags_spinner);
    }

    protected void initCodes(Activity activity) {
        if (activity == null || mSpinner == null)
            return;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        ArrayList<Country> countries = new ArrayList<>();
        for (String region : phoneUtil.getSupportedRegions()) {
            countries.add(new Country(region, new Locale("", region).getDisplayCountry(), phoneUtil.getCountryCodeForRegion(region)));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country c1, Country c2) {
                return c1.getName().compareToIgnoreCase(c2.getName());
            }
        });

        // The closed spinner shows only the dial code; the drop-down shows the names too.
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(activity, android.R.layout.simple_spinner_item, countries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getCountryCodeStr());
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        String region = AppInit.countryCode;
        if (region == null || region.isEmpty())
            region = PhoneUtils.getCountryRegionFromPhone(activity);
        if (region == null || region.isEmpty())
            region = Locale.getDefault().getCountry();
        int position = 0;
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getRegion().equalsIgnoreCase(region)) {
                position = i;
                break;
            }
        }
        mSpinner.setSelection(position);
        if (!countries.isEmpty())
            initialCountryCode = countries.get(position).getCountryCodeStr();
    }

    /**
     * The typed number as ASCII digits (Arabic-Indic digits converted, other characters dropped),
     * "" when nothing usable was typed; null only before the view exists. Callers check the
     * length and strip a leading 0 or dial code themselves.
     */
    protected String validate() {
        if (mPhoneEdit == null)
            return null;
        return PhoneNumberUtil.normalizeDigitsOnly(mPhoneEdit.getText().toString());
    }

    protected void hideKeyboard(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Selects the country of the dial code (unless the selected one already has it) and puts the
     * number into the field, without the dial code when it was written in front of it, e.g.
     * (962, "962791234567") shows "791234567". A code of 0 leaves the selection as it is.
     */
    protected void setSpinnerPosition(int dialCode, String number) {
        String code = String.valueOf(dialCode);
        if (dialCode > 0 && number != null && number.startsWith(code) && number.length() - code.length() >= 6
                && !MobileUtil.isValidBehindCode(code, number))
            number = number.substring(code.length());
        if (mSpinner != null && mSpinner.getAdapter() != null && dialCode > 0) {
            Country selected = (Country) mSpinner.getSelectedItem();
            if (selected == null || selected.getCountryCode() != dialCode) {
                String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(dialCode);
                for (int i = 0; i < mSpinner.getAdapter().getCount(); i++) {
                    if (((Country) mSpinner.getAdapter().getItem(i)).getRegion().equals(region)) {
                        mSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
        if (mPhoneEdit != null)
            mPhoneEdit.setText(number);
    }
}
