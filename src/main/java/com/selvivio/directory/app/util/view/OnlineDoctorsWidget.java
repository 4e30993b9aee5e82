/*
 * A LinearLayout that inflates the online_doctors layout into itself and, once at construction,
 * fills two TextViews with the same random number.
 */
package com.selvivio.directory.app.util.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivio.directory.R;

import java.util.Random;

public class OnlineDoctorsWidget extends LinearLayout {
    public OnlineDoctorsWidget(Context context,AttributeSet atr) {
        super(context, atr);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.online_doctors, this, true);
        Random r = new Random();
        // nextInt(71) gives 0 to 70, so the number shown is 80 to 150 inclusive; for example, a
        // draw of 12 shows 92.
        int randomNum = 80 + r.nextInt(71);
        TextView online_doctors =(TextView) v.findViewById(R.id.online_doctors);
        TextView online_doctors_number =(TextView) v.findViewById(R.id.online_doctors_number);

        Rect bounds = new Rect();

        online_doctors_number.setText(""+randomNum);
        online_doctors.setText(""+randomNum);
    }
}
