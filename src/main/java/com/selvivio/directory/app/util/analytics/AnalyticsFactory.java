/*
 * Wraps one Mixpanel client behind static methods that turn app activity into Mixpanel data:
 * events such as registration, login, payment, coupon, PIN and call events, people-profile
 * properties, or super properties. The client is fetched from the application object on each call.
 * Most send methods build a fresh JSONObject and fill it with keys from AnalyticsFactoryTracker,
 * adding optional values only when they are non-null and non-empty. They pass it to trackEvent and
 * catch and print JSONException, so a bad value drops that event instead of reaching the caller.
 * Successful registration and login take two steps: sendSuccessRegistration and sendSuccessLogin
 * only store their properties in static fields, and the matching sendLoggedIn method later tracks
 * and clears them. Profile updates call identify with the member id before any set.
 */
package com.selvivio.directory.app.util.analytics;

import android.content.Context;

import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.UIApplication;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsFactory {
    /**
     * Returns a new empty object on each call, so properties built by one send method never carry
     * over into another event.
     */
    public static JSONObject getJSONObject(){
        return new JSONObject();
    }
    /**
     * Looked up again on every call rather than held in a field, so each method uses whatever
     * client the application object holds at that moment.
     */
    private static MixpanelAPI getAnalyticsInstance(){
        MixpanelAPI mixpanel = UIApplication.getInstance().getMixPanel();
        return mixpanel;

    }

    /**
     * Both overloads pass straight to the client; Mixpanel queues tracked events and sends them in
     * batches, which is why flush exists separately.
     */
    public static void trackEvent(String eventName, JSONObject eventProps){
        MixpanelAPI mixpanel = getAnalyticsInstance();
        mixpanel.track(eventName,eventProps);
    }

    public static void trackEvent(String eventName){
        MixpanelAPI mixpanel = getAnalyticsInstance();
        mixpanel.track(eventName);
    }

    /**
     * Forces queued events to be sent now instead of waiting for the client's next batch.
     */
    public static void flush(){
        MixpanelAPI mixpanel = getAnalyticsInstance();
        mixpanel.flush();
    }

    /**
     * Flushes first so events already queued for the outgoing user are delivered before reset
     * clears the stored distinct id and super properties.
     */
    public static void logout(){
        MixpanelAPI mixpanel = getAnalyticsInstance();
        mixpanel.flush();
        mixpanel.reset();
    }

    /**
     * Always stores the id as a profile property; name and email are set only when non-null and
     * non-empty, so a missing value leaves any earlier profile value as it was instead of
     * overwriting it.
     */
    public static void initializeUserIdentity(String memberId,String memberName,String memberEmail){
        MixpanelAPI mixpanel = getAnalyticsInstance();
        mixpanel.getPeople().identify(memberId);
        mixpanel.getPeople().set(AnalyticsFactoryTracker.MEMBER_ID, memberId);
        if(memberName != null && !memberName.isEmpty())
            mixpanel.getPeople().set(AnalyticsFactoryTracker.MEMBER_NAME, memberName);

        if(memberEmail != null && !memberEmail.isEmpty())
            mixpanel.getPeople().set(AnalyticsFactoryTracker.MEMBER_EMAIL, memberEmail);
    }
    public static void initializeUserGender(String memberId,String memberGender,String dob,String phoneNumber){
        MixpanelAPI mixpanel = getAnalyticsInstance();
        mixpanel.getPeople().identify(memberId);
        // Gender arrives as a string code: "0" gives Male, "1" gives Female, and any other code
        // sets no gender; memberGender must be non-null because equals is called on it.
        if(memberGender.equals("0"))
         mixpanel.getPeople().set(AnalyticsFactoryTracker.MEMBER_GENDER,AnalyticsFactoryTracker.MEMBER_GENDER_MALE);
        else if(memberGender.equals("1"))
            mixpanel.getPeople().set(AnalyticsFactoryTracker.MEMBER_GENDER,AnalyticsFactoryTracker.MEMBER_GENDER_FEMALE);

        // Birthday and phone are set without the emptiness checks that initializeUserIdentity
        // applies to name and email.
        mixpanel.getPeople().set(AnalyticsFactoryTracker.MEMBER_DOB,dob);
        mixpanel.getPeople().set(AnalyticsFactoryTracker.MEMBER_PHONE,phoneNumber);

    }
    /**
     * Writes the subscription flag to the member's profile; sendSuccessSubscription calls this
     * with true before it builds its payment event.
     */
    public static void initializeIsSubscribed(String memberId,Boolean isSubscribed){
        MixpanelAPI mixpanel = getAnalyticsInstance();
        mixpanel.getPeople().identify(memberId);
        mixpanel.getPeople().set(AnalyticsFactoryTracker.MEMBER_IS_SUBSCRIBED,isSubscribed);

    }

    // Kept until the user is logged in, then sent by sendLoggedInSuccessRegistration
    public static JSONObject successRegistrationProps = null;
    /**
     * Tracks whatever sendSuccessRegistration last stored, then clears it so a second call cannot
     * resend the same registration; if nothing was stored, the event is tracked with null
     * properties.
     */
    public static void sendLoggedInSuccessRegistration(){
        trackEvent(AnalyticsFactoryTracker.REGISTRATION_SUCCESS_EVENT,successRegistrationProps);
        successRegistrationProps = null;
    }
    /**
     * Builds the registration properties but does not track them. Provider is always set, email
     * and phone only when present, and the country is AppInit.countryCode as it stands at this
     * call. The result replaces any earlier stored object, so two successes before the logged-in
     * step keep only the latest.
     */
    public static void sendSuccessRegistration(String provider,String registrationMail,String phoneNumber){
        try {
            JSONObject registrationProps = AnalyticsFactory.getJSONObject();
            registrationProps.put(AnalyticsFactoryTracker.PROVIDER, provider);
            if(registrationMail != null && !registrationMail.isEmpty())
                registrationProps.put(AnalyticsFactoryTracker.MEMBER_REG_EMAIL,registrationMail);

            if(phoneNumber != null && !phoneNumber.isEmpty())
                registrationProps.put(AnalyticsFactoryTracker.MEMBER_REG__PHONE,phoneNumber);

            registrationProps.put(AnalyticsFactoryTracker.MEMBER_REG__COUNTRY,AppInit.countryCode);
            successRegistrationProps = registrationProps;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the same properties as sendSuccessRegistration but tracks the failure at once instead
     * of storing it.
     */
    public static void sendFailureRegistration(String provider,String registrationMail,String phoneNumber){
        try {
            JSONObject registrationProps = AnalyticsFactory.getJSONObject();
            registrationProps.put(AnalyticsFactoryTracker.PROVIDER, provider);
            if(registrationMail != null && !registrationMail.isEmpty())
                registrationProps.put(AnalyticsFactoryTracker.MEMBER_REG_EMAIL,registrationMail);

            if(phoneNumber != null && !phoneNumber.isEmpty())
                registrationProps.put(AnalyticsFactoryTracker.MEMBER_REG__PHONE,phoneNumber);
            registrationProps.put(AnalyticsFactoryTracker.MEMBER_REG__COUNTRY,AppInit.countryCode);
            trackEvent(AnalyticsFactoryTracker.REGISTRATION_FAILED_EVENT,registrationProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * identifier decides where loginMail goes. A case-insensitive match on EMAIL_IDENTIFIER (for
     * example "EMAIL") stores it as the login email, and only when it is non-empty. Any other
     * identifier stores it as the login phone with no check, and org.json removes the key if the
     * value is null. identifier must be non-null.
     */
    public static void sendFailureLogin(String provider,String identifier,String loginMail){
        try {
            JSONObject loginProps = AnalyticsFactory.getJSONObject();
            loginProps.put(AnalyticsFactoryTracker.PROVIDER, provider);
            loginProps.put(AnalyticsFactoryTracker.IDENTIFIER, identifier);
            if(identifier.equalsIgnoreCase(AnalyticsFactoryTracker.EMAIL_IDENTIFIER)) {
                if(loginMail != null && !loginMail.isEmpty())
                    loginProps.put(AnalyticsFactoryTracker.MEMBER_LOGIN_EMAIL,loginMail);
            }
            else
                loginProps.put(AnalyticsFactoryTracker.MEMBER_LOGIN_PHONE,loginMail);
            loginProps.put(AnalyticsFactoryTracker.MEMBER_LOGIN__COUNTRY,AppInit.countryCode);
            trackEvent(AnalyticsFactoryTracker.LOGIN_FAILED_EVENT,loginProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // Kept until the user is logged in, then sent by sendLoggedInSuccessLogin
    public static JSONObject successLoginProps = null;
    /**
     * Sends the pending login properties once and clears them, in the same way as
     * sendLoggedInSuccessRegistration.
     */
    public static void sendLoggedInSuccessLogin(){
        trackEvent(AnalyticsFactoryTracker.LOGIN_SUCCESS_EVENT,successLoginProps);
        successLoginProps = null;

    }
    /**
     * Routes email and phone the same way as sendFailureLogin, but keeps the result in
     * successLoginProps for sendLoggedInSuccessLogin instead of tracking it.
     */
    public static void sendSuccessLogin(String provider,String identifier,String loginMail){
        try {
            JSONObject loginProps = AnalyticsFactory.getJSONObject();
            loginProps.put(AnalyticsFactoryTracker.PROVIDER, provider);
            if(identifier.equalsIgnoreCase(AnalyticsFactoryTracker.EMAIL_IDENTIFIER)) {
                if(loginMail != null && !loginMail.isEmpty())
                    loginProps.put(AnalyticsFactoryTracker.MEMBER_LOGIN_EMAIL, loginMail);
            }
            else
                loginProps.put(AnalyticsFactoryTracker.MEMBER_LOGIN_PHONE,loginMail);

            loginProps.put(AnalyticsFactoryTracker.MEMBER_LOGIN__COUNTRY,AppInit.countryCode);
            loginProps.put(AnalyticsFactoryTracker.IDENTIFIER, identifier);

            // Overwrites any earlier pending login; nothing is sent until sendLoggedInSuccessLogin
            // runs.
            successLoginProps = loginProps;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends only the identifier; identifier does not need to be non-null here because nothing is
     * called on it.
     */
    public static void sendSuccessForgotPassword(String identifier){
        try {
            JSONObject forgotPasswordProps = AnalyticsFactory.getJSONObject();
            forgotPasswordProps.put(AnalyticsFactoryTracker.IDENTIFIER, identifier);
            trackEvent(AnalyticsFactoryTracker.FORGOT_SUCCESS_EVENT,forgotPasswordProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Splits the data in two. Gender and birthday become super properties, so Mixpanel attaches
     * them to this event and to later ones until reset, while Is Public goes only on this event.
     * Gender 0 gives Male, 1 gives Female, and any other value leaves the Gender key out.
     */
    public static void sendConsultationInitiated(int gender,String dob,Boolean isPublic){
        MixpanelAPI mixpanel = getAnalyticsInstance();
        try {
            JSONObject consultationProps = AnalyticsFactory.getJSONObject();
            consultationProps.put(AnalyticsFactoryTracker.IS_PUBLIC,isPublic);
            JSONObject identityProps = new JSONObject();
            if(gender == 0){
                identityProps.put(AnalyticsFactoryTracker.MEMBER_GENDER,AnalyticsFactoryTracker.MEMBER_GENDER_MALE);
            }
            else if(gender == 1){
                identityProps.put(AnalyticsFactoryTracker.MEMBER_GENDER,AnalyticsFactoryTracker.MEMBER_GENDER_FEMALE);
            }
            identityProps.put(AnalyticsFactoryTracker.MEMBER_DOB,dob);
            // Registered before trackEvent so that this event already carries the new gender and
            // birthday.
            mixpanel.registerSuperProperties(identityProps);
            trackEvent(AnalyticsFactoryTracker.CONSULTATION_INITIATED_EVENT,consultationProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes an empty object where other no-property events use the one-argument overload; either
     * way the event carries no properties of its own.
     */
    public static void sendPaymenyMethodPresenting(){
        trackEvent(AnalyticsFactoryTracker.PAYMENT_METHOD_PRESENTED_EVENT,new JSONObject());
    }

    /**
     * Method is always written; the coupon is added only when it is non-empty.
     */
    public static void sendPaymentMethodChosen(String method,String coupon){
        try {
            JSONObject paymentMethodChosenProps = AnalyticsFactory.getJSONObject();
            paymentMethodChosenProps.put(AnalyticsFactoryTracker.METHOD, method);
            if(coupon != null && !coupon.isEmpty())
                paymentMethodChosenProps.put(AnalyticsFactoryTracker.COUPON, coupon);
            trackEvent(AnalyticsFactoryTracker.PAYMENT_METHOD_CHOSEN_EVENT,paymentMethodChosenProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The profile's last-applied coupon is set with whatever coupon was passed, even null or
     * empty, while the event property is added only for a non-empty coupon.
     */
    public static void sendCouponAppliedSuccess(String memberId,String coupon){
        try {
            MixpanelAPI mixpanel = getAnalyticsInstance();
            mixpanel.getPeople().identify(memberId);
            mixpanel.getPeople().set(AnalyticsFactoryTracker.LAST_COUPON_APPLIED, coupon);
            JSONObject couponProps = AnalyticsFactory.getJSONObject();
            if(coupon != null && !coupon.isEmpty())
            couponProps.put(AnalyticsFactoryTracker.COUPON, coupon);
            trackEvent(AnalyticsFactoryTracker.COUPON_APPLIED_SUCCESS,couponProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Tracks the failure with the coupon when one was given, otherwise with an empty object.
     */
    public static void sendCouponApplyinFailure(String coupon){
        try {
            JSONObject couponProps = AnalyticsFactory.getJSONObject();
            if(coupon != null && !coupon.isEmpty())
                couponProps.put(AnalyticsFactoryTracker.COUPON, coupon);
            trackEvent(AnalyticsFactoryTracker.COUPON_APPLYING_FAILURE,couponProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The three PIN methods differ only in the event name; each sends the caller's source under
     * the lowercase key source.
     */
    public static void sendPinCodeRequested(String source){
        try {
            JSONObject pinCodeRequestedProps = AnalyticsFactory.getJSONObject();
            pinCodeRequestedProps.put(AnalyticsFactoryTracker.SOURCE, source);
            trackEvent(AnalyticsFactoryTracker.PIN_VERIFICATION_REQUESTED_EVENT,pinCodeRequestedProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void sendPinCodeSuccess(String source){
        try {
            JSONObject pinCodeSuccessProps = AnalyticsFactory.getJSONObject();
            pinCodeSuccessProps.put(AnalyticsFactoryTracker.SOURCE, source);
            trackEvent(AnalyticsFactoryTracker.PIN_VERIFICATION_SUCCESS_EVENT,pinCodeSuccessProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void sendPinCodeFailure(String source){
        try {
            JSONObject pinCodeFailureProps = AnalyticsFactory.getJSONObject();
            pinCodeFailureProps.put(AnalyticsFactoryTracker.SOURCE, source);
            trackEvent(AnalyticsFactoryTracker.PIN_VERIFICATION_FAILURE_EVENT,pinCodeFailureProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void sendWaitingRoomEntered(){
        trackEvent(AnalyticsFactoryTracker.WAITING_ROOM_ENTERED_EVENT);
    }

    /**
     * Country and operator values are written without the emptiness checks that
     * sendSuccessSubscription applies.
     */
    public static void sendTpaySuccessPinRequest(String countryCode,String operatorCode,String operatorName ){
        try {
            JSONObject paymentSuccess = AnalyticsFactory.getJSONObject();
            paymentSuccess.put(AnalyticsFactoryTracker.COUNTRY_CODE, countryCode);
            paymentSuccess.put(AnalyticsFactoryTracker.OPERATOR_NAME, operatorName);
            paymentSuccess.put(AnalyticsFactoryTracker.OPERATOR_CODE, operatorCode);
            trackEvent(AnalyticsFactoryTracker.TPAY_PIN_VERIFICATION_REQUEST_SUCCESS_EVENT,paymentSuccess);
        } catch (JSONException e) {

            e.printStackTrace();
        }


    }
    /**
     * Same properties as sendTpaySuccessPinRequest, tracked under the failure event name.
     */
    public static void sendTpayFailurePinRequest(String countryCode,String operatorCode,String operatorName){
        try {
            JSONObject paymentSuccess = AnalyticsFactory.getJSONObject();
            paymentSuccess.put(AnalyticsFactoryTracker.COUNTRY_CODE, countryCode);
            paymentSuccess.put(AnalyticsFactoryTracker.OPERATOR_NAME, operatorName);
            paymentSuccess.put(AnalyticsFactoryTracker.OPERATOR_CODE, operatorCode);
            trackEvent(AnalyticsFactoryTracker.TPAY_PIN_VERIFICATION_REQUEST_FAILURE_EVENT,paymentSuccess);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
    /**
     * Method is always written; each other value is added only when non-null and non-empty, so a
     * call with just method and coupon sends two properties.
     */
    public static void sendSuccessSubscription(String memberId,String method,String subMethod,String countryCode,String coupon,String operatorName,String operatorCode){
        try {
            // Runs before the properties are built, so the profile is marked subscribed even if a
            // later put throws and the payment event is never sent.
            AnalyticsFactory.initializeIsSubscribed(memberId,true);
            JSONObject subSuccess = AnalyticsFactory.getJSONObject();
            subSuccess.put(AnalyticsFactoryTracker.METHOD, method);
            if(subMethod != null && !subMethod.isEmpty())
                subSuccess.put(AnalyticsFactoryTracker.SUB_METHOD, subMethod);
            if(coupon != null && !coupon.isEmpty())
                subSuccess.put(AnalyticsFactoryTracker.COUPON, coupon);
            if(countryCode != null && !countryCode.isEmpty())
                subSuccess.put(AnalyticsFactoryTracker.COUNTRY_CODE, countryCode);
            if(operatorName != null && !operatorName.isEmpty())
                subSuccess.put(AnalyticsFactoryTracker.OPERATOR_NAME, operatorName);
            if(operatorCode != null && !operatorCode.isEmpty())
                subSuccess.put(AnalyticsFactoryTracker.OPERATOR_CODE, operatorCode);
            trackEvent(AnalyticsFactoryTracker.PAYMENT_SUCCESS_EVENT,subSuccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the same properties as sendSuccessSubscription but leaves the profile's subscription
     * flag alone.
     */
    public static void sendFailedSubscription(String method,String subMethod,String countryCode,String coupon,String operatorName,String operatorCode){
        try {
            JSONObject subFailed = AnalyticsFactory.getJSONObject();
            subFailed.put(AnalyticsFactoryTracker.METHOD, method);
            if(subMethod != null && !subMethod.isEmpty())
                subFailed.put(AnalyticsFactoryTracker.SUB_METHOD, subMethod);
            if(coupon != null && !coupon.isEmpty())
                subFailed.put(AnalyticsFactoryTracker.COUPON, coupon);
            if(countryCode != null && !countryCode.isEmpty())
                subFailed.put(AnalyticsFactoryTracker.COUNTRY_CODE, countryCode);
            if(operatorName != null && !operatorName.isEmpty())
                subFailed.put(AnalyticsFactoryTracker.OPERATOR_NAME, operatorName);
            if(operatorCode != null && !operatorCode.isEmpty())
                subFailed.put(AnalyticsFactoryTracker.OPERATOR_CODE, operatorCode);
            trackEvent(AnalyticsFactoryTracker.PAYMENT_FAILURE_EVENT,subFailed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Like the other no-argument helpers below, this tracks a bare event with no properties.
     */
    public static void sendConsultationCancled(){
        trackEvent(AnalyticsFactoryTracker.CONSULTATION_CANCLED_EVENT);
    }

    public static void sendCallStarted(){
        trackEvent(AnalyticsFactoryTracker.CALL_STARTED_EVENT);
    }

    /**
     * Duration is sent as the caller's string and left out when it is empty.
     */
    public static void sendCallEnded(String duration){
        try {
            JSONObject callEnded = AnalyticsFactory.getJSONObject();
            if(duration != null && !duration.isEmpty())
                callEnded.put(AnalyticsFactoryTracker.DURATION, duration);
            trackEvent(AnalyticsFactoryTracker.CALL_ENDED_EVENT,callEnded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The float rating is put as a number, not a string.
     */
    public static void sendRatedSuccess(float ratingScore){
        try {
            JSONObject callRated = AnalyticsFactory.getJSONObject();
            callRated.put(AnalyticsFactoryTracker.RATING_SCORE, ratingScore);
            trackEvent(AnalyticsFactoryTracker.CALL_RATED_EVENT,callRated);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void sendDoctorNotesOpened(){
        trackEvent(AnalyticsFactoryTracker.DOCTOR_NOTES_OPENED_EVENT);
    }
    public static void sendSuccessUnsubscribe(){
        trackEvent(AnalyticsFactoryTracker.USER_UNSUBSCRIBE_SUCCESS);
    }
    public static void sendFailureUnsubscribe(){
        trackEvent(AnalyticsFactoryTracker.USER_UNSUBSCRIBE_FAILURE);
    }

    public static void sendRegistrationPresented(){
        trackEvent(AnalyticsFactoryTracker.REGISTRATION_PRESENTED);
    }

    /**
     * Reads a JSON string kept by SessionManager and registers its entries as super properties for
     * later events. A null or empty string skips the work, and malformed JSON is caught and
     * printed.
     */
    public static void sendAdjustMixpanelEvents(Context context){
        SessionManager sessionManager = new SessionManager(context);
        String getProperified = sessionManager.getMixPanelProperties();
        if(getProperified != null && !getProperified.isEmpty()){
            try {
                JSONObject getProperty = new JSONObject(sessionManager.getMixPanelProperties());
                MixpanelAPI mixpanel = getAnalyticsInstance();
                mixpanel.registerSuperProperties(getProperty);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Reads the same stored string as sendAdjustMixpanelEvents but sets each entry on the people
     * profile instead of registering it as a super property.
     */
    public static void setAdjustMixpanelUser(Context context){
        MixpanelAPI mixpanel = getAnalyticsInstance();
        SessionManager sessionManager = new SessionManager(context);
        String getProperified = sessionManager.getMixPanelProperties();
        if(getProperified != null && !getProperified.isEmpty()){
            try {
                JSONObject getProperty = new JSONObject(sessionManager.getMixPanelProperties());
                mixpanel.getPeople().set(getProperty);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
