/*
 * Shows a doctor's profile by taking an id from the fragment arguments, requesting location info
 * for it from a REST path, and copying the returned JSON into the image, rating, name, specialty
 * and description views. The views and the anonymous loader must exist before the request goes
 * out, because the loader's readJson writes straight into those fields. If the connection detector
 * reports no connection, no request is made and the views keep their layout defaults.
 */
package com.selvivio.directory.app.fragments.inbox;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.UIApplication;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.ResponseLoader;
import com.selvivio.directory.app.util.view.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to show the doctor's profile.
 */

public class DoctorProfileFragment extends AbstractSelvivioFragment{
    private JsonProducer producer;
    private String doctorId;
    private RoundedImageView ivDoctorImage;
    private JsonGetter getter;
    private ResponseLoader loader;
    private RatingBar rbDoctorScore;
    private TextView tvDoctorName;
    private TextView tvDoctorSpeciality;
    private TextView tvDescription;
    private ConnectionDetector connectionDetector;





    /**
     * Inflates without attaching to the container (false), as a fragment's view must be.
     */
    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.doctor_profile_layout, container, false);
    }

    @Override
    public void initComponents(View v, FragmentActivity activity) {
        setTitle(getString(R.string.doctor_profile_title));
        // Throws a NullPointerException if the fragment was created without an arguments Bundle.
        doctorId = getArguments().getString("location_id");
        ivDoctorImage = (RoundedImageView)v.findViewById(R.id.iv_doctor);
        rbDoctorScore = (RatingBar)v.findViewById(R.id.rb_doctor_score);
        tvDoctorName = (TextView)v.findViewById(R.id.tv_call_from);
        tvDoctorSpeciality = (TextView)v.findViewById(R.id.tv_doctor_specialty);
        tvDescription = (TextView)v.findViewById(R.id.tv_doctors_descrption);
        producer = new JsonProducer();
        getter = new JsonGetter(activity);
        connectionDetector = new ConnectionDetector(activity);
        // Only readJson changes the views; a failed or stopped request leaves them as inflated.
        loader = new ResponseLoader(activity) {
            @Override
            public void onProcessFailed(JSONObject data) throws JSONException {

            }

            @Override
            public void readJson(JSONObject data) throws JSONException {
                // Each getString throws JSONException when its key is missing, so all four fields
                // are required and a missing one aborts before any view is updated.
                String doctorName = data.getString("doctorName");
                String description = data.getString("description");
                String locationSpecialty = data.getString("locationSpecialty");
                String imgUrl = data.getString("doctorImage");
                ivDoctorImage.setImageUrl(imgUrl, UIApplication.getInstance().getImageLoader());

                // The rating is optional: if it is absent, JSON null or an empty string, the bar
                // is left unchanged, and a value such as "3.5" shows 3.5 stars.
                if(data.has("ratingBarNew") && !data.isNull("ratingBarNew")) {
                    String ratingValue = data.getString("ratingBarNew");
                    if (!ratingValue.isEmpty()) {
                        rbDoctorScore.setRating(Float.parseFloat(ratingValue));
                    }
                }

                tvDoctorSpeciality.setText(locationSpecialty);
                tvDoctorName.setText(doctorName);
                tvDescription.setText(description);
            }

            @Override
            public void stopTask() {

            }
        };
        // Called last because the request hands over the loader assigned just above.
        getLocationInfo(doctorId);
    }

    private void getLocationInfo(String locationMemberId) {
        if (connectionDetector.isConnect()) {
            // The request body is built from the id read from "location_id".
            getter.getData(producer.produceJsonObjTosetLocationInfo(locationMemberId) , "/restapi/className/Member/methodName/getLocationInfo", loader);
        }
    }
}
