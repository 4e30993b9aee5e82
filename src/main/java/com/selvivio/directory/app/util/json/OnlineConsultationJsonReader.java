/*
 * Turns server JSON responses into model objects for consultations, payment history, post-call
 * recommendations, subscription offers and referral codes. Some readers copy fields one by one
 * with org.json, and others hand the whole JSON text to a freshly built Gson that maps it by field
 * names. The class holds no state, so methods can be called in any order. In the hand-written
 * readers, a missing required key throws JSONException and no partial list is returned.
 */
package com.selvivio.directory.app.util.json;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.model.OnlineConsultation;
import com.selvivio.directory.app.model.onlineconsultationview.OnlineConsultationServiceQuestion;
import com.selvivio.directory.app.model.onlineconsultationview.OnlineConsultationView;
import com.selvivio.directory.app.model.onlineconsultationview.PostCallAnswerContents;
import com.selvivio.directory.app.model.subscription.NotSubscribedObject;
import com.selvivio.directory.app.model.subscription.ReferralCodeObject;
import com.selvivio.directory.app.model.subscription.TransactionObject;
import com.selvivio.directory.app.util.payment.CreditCard;
import com.selvivio.directory.app.util.payment.Partnership;
import com.selvivio.directory.app.util.payment.PaymentMethod;
import com.selvivio.directory.app.util.payment.TPay;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConsultationJsonReader {

    /**
     * Builds one OnlineConsultation per entry of the "consultations" array. "question" is the only
     * optional key; a missing key among the others aborts the whole list.
     */
    public ArrayList<OnlineConsultation> getAllConsultations(
	    JSONObject jsonResponseObj) throws JSONException {
	ArrayList<OnlineConsultation> consultationList = new ArrayList<OnlineConsultation>();
	JSONArray jsonArray = jsonResponseObj.getJSONArray("consultations");

	OnlineConsultation consultationObj = null;
	JSONObject jsonObj = null;
	consultationList.clear();
	for (int index = 0; index < jsonArray.length(); index++) {
	    consultationObj = new OnlineConsultation();
	    jsonObj = jsonArray.getJSONObject(index);
	    consultationObj.setId(jsonObj
		    .getString("consultation_id"));
	    // The doctor name is taken from the entry's "location" value.
	    consultationObj.setDoctorName(jsonObj
		    .getString("location"));
	    consultationObj.setStauts(jsonObj.getString("status"));

	    if (jsonObj.has("question")) {
		consultationObj.setQuestion(jsonObj.getString("question"));
	    }

	    consultationObj.setDate(jsonObj
		    .getString("date_added"));
	    consultationObj.setImage(jsonObj.getString("image"));
	    consultationObj.setAcceptedDate(jsonObj
		    .getString("accepted_date"));
	    consultationObj.setDuration(jsonObj
		    .getString("duration"));
	    consultationObj.setLocation_specialty(jsonObj
		    .getString("location_specialty"));
	    consultationObj.setRecommendationRead(jsonObj.getString("recommendationRead"));
	    consultationList.add(consultationObj);
	}
	return consultationList;
    }

    public ArrayList<TransactionObject> getAllTransactions(
            JSONObject jsonResponseObj) throws JSONException {
        ArrayList<TransactionObject> transactionsList = new ArrayList<TransactionObject>();
        GsonBuilder gson = new GsonBuilder();
        Gson g = gson.create();
        // Gson maps each element of "paymentHistory" onto TransactionObject by field names. The
        // TypeToken keeps the generic element type, which a raw ArrayList.class would lose. The
        // list created above is simply replaced.
        transactionsList = g.fromJson(jsonResponseObj.getJSONArray("paymentHistory").toString(),new TypeToken<ArrayList<TransactionObject>>() {}.getType());
        return transactionsList;
    }

    /**
     * Each "answers" entry yields a question with its nested "PostCallAnswer" object attached. An
     * entry without that nested object throws.
     */
    public ArrayList<OnlineConsultationServiceQuestion> getRecommendations(
        JSONObject jsonResponseObj) throws JSONException {
    ArrayList<OnlineConsultationServiceQuestion> questionList = new ArrayList<OnlineConsultationServiceQuestion>();
    JSONArray jsonArray = jsonResponseObj.getJSONArray("answers");

    OnlineConsultationServiceQuestion questionObj = null;
    PostCallAnswerContents answer = null;
    JSONObject jsonObj = null;
    for (int index = 0; index < jsonArray.length(); index++) {
        questionObj = new OnlineConsultationServiceQuestion();
        jsonObj = jsonArray.getJSONObject(index);

        questionObj.setPostCallQuestionID(jsonObj.getString("post_call_question_id"));
        questionObj.setQuestionBody(jsonObj.getString("question_body"));
        questionObj.setQuestionType(jsonObj.getString("question_type"));
        questionObj.setServiceTypeID(jsonObj.getString("service_type_id"));
        questionObj.setDateModified(jsonObj.getString("date_modified"));
        questionObj.setDateAdded(jsonObj.getString("date_added"));
        questionObj.setStatus(jsonObj.getString("status"));

        answer = new PostCallAnswerContents();
        JSONObject jsonObjAnswer = jsonObj.getJSONObject("PostCallAnswer");

        answer.setPostCallAnswerID(jsonObjAnswer.getString("post_call_answer_id"));
        answer.setAnswerBody(jsonObjAnswer.getString("answer_body"));
        answer.setPostCallQuestionID(jsonObjAnswer.getString("post_call_question_id"));
        answer.setDateModified(jsonObjAnswer.getString("date_modified"));
        answer.setDateAdded(jsonObjAnswer.getString("date_added"));
        answer.setStatus(jsonObjAnswer.getString("status"));
        answer.setServiceID(jsonObjAnswer.getString("service_id"));

        questionObj.setPostCallAnswerContent(answer);

        questionList.add(questionObj);
    }
    return questionList;
}

    /**
     * Only a response with success equal to 1 is mapped with Gson. Any other value returns an
     * empty OnlineConsultationView, and a missing "success" key throws.
     */
    public OnlineConsultationView getConsultationDetails1(
	    JSONObject jsonResponseObj) throws JSONException {
	OnlineConsultationView consultation = new OnlineConsultationView();
	if (jsonResponseObj.getInt("success") == 1) {

	    GsonBuilder gson = new GsonBuilder();
	    Gson g = gson.create();
	    consultation = g.fromJson(jsonResponseObj.toString(),
		    OnlineConsultationView.class);
	}

	return consultation;
    }

    /**
     * Maps the whole response with Gson alone, with none of the per-type payment-method handling
     * that getNotSubscribed does.
     */
    public NotSubscribedObject getNotSubscribedObject(
            JSONObject jsonResponseObj) throws JSONException {
        GsonBuilder gson = new GsonBuilder();
        Gson g = gson.create();
        NotSubscribedObject notSubscribedObject = g.fromJson(jsonResponseObj.toString(), NotSubscribedObject.class);
        return notSubscribedObject;
    }

    /**
     * Turns each value under "payment_methods" into a typed PaymentMethod based on its "type"
     * field. It then maps the rest of the response with Gson and swaps the typed, sorted list in.
     */
    public NotSubscribedObject getNotSubscribed(
            JSONObject jsonResponseObj) throws JSONException {
        JSONObject paymentMethods = jsonResponseObj.getJSONObject("payment_methods");
        List<PaymentMethod> paymentMethodList = new ArrayList<PaymentMethod>();
        GsonBuilder gson = new GsonBuilder();
        Gson g = gson.create();

        // Keys of "payment_methods" are only used to reach each value. Each value must be a JSON
        // object, or getJSONObject throws.
        Iterator<String> iterator = paymentMethods.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            JSONObject method = paymentMethods.getJSONObject(key);
            System.out.println("methodddd"+method.toString());
            System.out.println("promotion"+method.optString("type"));

            // optString returns an empty string when "type" is absent, so such entries, and any
            // unlisted type, match no branch and are dropped.
            if (method.optString("type").equals("mobile_number")){
                TPay tpay = g.fromJson(method.toString(),TPay.class);
                tpay.setImage(tpay.getImage());
                tpay.setImageResource(R.drawable.consultation_pay_mobile);
                paymentMethodList.add(tpay);
            }else if (method.optString("type").equals("credit_card")){
                CreditCard credit = g.fromJson(method.toString(),CreditCard.class);
                credit.setImage(credit.getImage());
                credit.setImageResource(R.drawable.consultation_pay_credit_card);
                paymentMethodList.add(credit);
            }else if (method.optString("type").equals("partner_mobile")){
                Partnership partner = g.fromJson(method.toString(),Partnership.class);
                partner.setImage(partner.getImage());
                partner.setImageResource(R.drawable.consultation_pay_partner);
                paymentMethodList.add(partner);
            }else if (method.optString("type").equals("partner_coupon")){
                Partnership coupon = g.fromJson(method.toString(),Partnership.class);
                coupon.setImage(coupon.getImage());
                coupon.setImageResource(R.drawable.consultation_pay_partner);
                paymentMethodList.add(coupon);
            }
        }
        // Gson's own payment-method field is overwritten just below by the hand-built list. That
        // list carries the subclass types and drawable ids.
        NotSubscribedObject notSubscribedObject = g.fromJson(jsonResponseObj.toString(), NotSubscribedObject.class);
        // Sorting uses PaymentMethod's natural ordering, so the displayed order does not depend on
        // the key order of "payment_methods".
        Collections.sort(paymentMethodList);
        notSubscribedObject.setPaymentMethods(paymentMethodList);
        return notSubscribedObject;
    }

    /**
     * The object created first is discarded; Gson returns a new ReferralCodeObject built from the
     * whole response.
     */
    public ReferralCodeObject getReferralCodeObject(
            JSONObject jsonResponseObj) throws JSONException {
        ReferralCodeObject referralCodeObject = new ReferralCodeObject();
        GsonBuilder gson = new GsonBuilder();
        Gson g = gson.create();
        referralCodeObject = g.fromJson(jsonResponseObj.toString(), ReferralCodeObject.class);
        return referralCodeObject;
    }



}
