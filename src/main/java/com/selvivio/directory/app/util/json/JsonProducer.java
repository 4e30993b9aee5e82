/*
 * Builds the JSON request bodies for the app's network calls, one factory method per request, each
 * filling a new org.json JSONObject from its arguments and from shared values. Besides the
 * arguments, the bodies draw on static state held elsewhere: the registration, installation and
 * object ids in AppConstants, the device id in AppInit, the time offset from VirtualAppointment,
 * and a public consultation id in the DataHolder singleton, which checkPublicConsultation copies
 * in. Most builders catch JSONException, print it and still return the object as filled so far, so
 * callers get a body rather than an exception. Some methods are static and some need an instance,
 * whose constructor also reads the Amplitude device id into a static field.
 */
package com.selvivio.directory.app.util.json;

import android.content.Context;

import com.selvivio.directory.app.model.VirtualAppointment;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.model.member.User;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.DataHolder;
import com.selvivio.directory.app.util.HashText;
import com.amplitude.api.AmplitudeClient;

import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonProducer {
	int[] array = {17,18,19};
	private static String device_id;
	/**
	 * Each construction overwrites the static device_id, which all instances share; if the
	 * Amplitude call throws, the trace is printed and the field keeps its earlier value, which
	 * starts as null.
	 */
	public JsonProducer(){
		try{
			device_id=AmplitudeClient.getInstance().getDeviceId();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Puts the birth year, month and day under separate keys; produceJsonObjToSetMemberInfo nests
	 * the result under date. Unlike most builders here, it lets JSONException reach the caller.
	 */
	public static JSONObject sendBirthdate(Member memberObj) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("year", memberObj.getBirthYear());
		jsonObj.put("month", memberObj.getBirthMonth());
		jsonObj.put("day", memberObj.getBirthDay());
		return jsonObj;
	}


	/**
	 * The three strings are stored as given; under org.json a null value removes its key instead
	 * of storing null, so a null argument leaves that key out.
	 */
	public static JSONObject produceJsonAttachNew(String threadID,String messageId ,String senderId){
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("threadId", threadID);
			jsonSendObj.put("paidMessageId",messageId);
			jsonSendObj.put("memberId", senderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * All eight values go in as strings, so gender, birthdate and gp_flag are sent in whatever
	 * form the caller formats them.
	 */
	public JSONObject setQuestionData(String loginMemberId,String questionBody, String consultationId, String gender, String birthdate,String gpFlag, String uniqueDeveiceID, String parentId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", loginMemberId);
			jsonSendObj.put("question_body", questionBody);
			jsonSendObj.put("consultation_id", consultationId);
			jsonSendObj.put("date_of_birth", birthdate);
			jsonSendObj.put("gender", gender);
			jsonSendObj.put("gp_flag", gpFlag);
			jsonSendObj.put("uniqueId",uniqueDeveiceID);
			jsonSendObj.put("parentId",parentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * Returns a new empty object, so the request carries no fields.
	 */
	public JSONObject setInsuranceCountriesData(String loginMemberId) {
		JSONObject jsonSendObj = new JSONObject();

		return jsonSendObj;
	}


	/**
	 * One key; a null countryId yields an empty object, because org.json drops null mappings.
	 */
	public JSONObject setInsuranceCompaniesData(String countryId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("country_id", countryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * screenResolution and memberId are always written. couponCode is written only when it is
	 * non-null and non-empty, so both null and "" leave the key out rather than sending an empty
	 * string.
	 */
	public JSONObject setCountryCodeData(String screenResoulution, String memberId, String couponCode) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("screenResolution", screenResoulution);
			jsonSendObj.put("memberId", memberId);
			if(couponCode != null && !couponCode.isEmpty())
				jsonSendObj.put("couponCode", couponCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * Member, location and insurance number are sent under snake_case keys, in the order given.
	 */
	public JSONObject setInsuranceCardData(String loginMemberId, String insuranceNo,String locationId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("member_id", loginMemberId);
			jsonSendObj.put("insurance_location_id", locationId);
			jsonSendObj.put("insurance_number", insuranceNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * Operator code and mobile number are always sent. The coupon follows the same non-null,
	 * non-empty rule as setCountryCodeData.
	 */
	public JSONObject setSupscriptionContractData(String loginMemberId,String operatorNo, String mobileNo, String couponCode) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", loginMemberId);
			jsonSendObj.put("operatorCode", operatorNo);
			jsonSendObj.put("mobileNumber", mobileNo);
			if(couponCode != null && !couponCode.isEmpty())
				jsonSendObj.put("couponCode", couponCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * One-key body with the member id.
	 */
	public JSONObject setSupscriptionRetryData(String memberId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * The pin code is sent as given, with the coupon added only when present.
	 */
	public JSONObject setConfirmDirectPaymentTransactionData(String loginMemberId, String pinCode, String couponCode) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", loginMemberId);
			jsonSendObj.put("pinCode", pinCode);
			if(couponCode != null && !couponCode.isEmpty())
				jsonSendObj.put("couponCode", couponCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * serviceTypeId "20" and the action text are fixed literals sent alongside the caller's ids;
	 * closeConsultationReasons repeats the same two literals.
	 */
	public JSONObject closeConsultation(String loginMemberId, String consultationId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", loginMemberId);
			jsonSendObj.put("consultation_id", consultationId);
			jsonSendObj.put("serviceTypeId", "20");
			jsonSendObj.put("action", "closed consultation");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * The consultation id travels under serviceId here, not consultation_id as in
	 * closeConsultation. otherReason is always an empty string, so this builder passes no
	 * free-text reason.
	 */
	public JSONObject closeConsultationReasons(String loginMemberId, String reasonId, String consultationId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", loginMemberId);
			jsonSendObj.put("serviceId", consultationId);
			jsonSendObj.put("reasonId", reasonId);
			jsonSendObj.put("otherReason", "");
			jsonSendObj.put("serviceTypeId", "20");
			jsonSendObj.put("action", "closed consultation");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * One key; a null memberId gives an empty object.
	 */
	public JSONObject produceJsonObjToGetMemberData(String memberId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * udid is read from the static AppInit.deviceId at call time rather than passed in;
	 * checkPublicConsultation then adds publicConsultation as the last key.
	 */
	public JSONObject produceJsonObjTosetFacebookInfo(String userID, String email, String token) {
		JSONObject jsonSendObj = new JSONObject();
		try {

			jsonSendObj.put("userID", userID);
			jsonSendObj.put("email", email);
			jsonSendObj.put("accessToken", token);
			jsonSendObj.put("udid", AppInit.deviceId);
			checkPublicConsultation(jsonSendObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * One key carrying the location member id.
	 */
	public JSONObject produceJsonObjTosetLocationInfo(String locationMemberId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("locationMemberId", locationMemberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * The password is hashed with HashText.sha1 before sending. If hashing throws
	 * NoSuchAlgorithmException, the trace is printed and the returned object holds only memberId,
	 * because the later puts are skipped.
	 */
	public JSONObject produceJsonObjToSendPassword(String password, String memberId, String regId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", memberId);
			jsonSendObj.put("password", HashText.sha1(password));
			jsonSendObj.put("registrationID",regId);
			jsonSendObj.put("installationId", AppConstants.parseInstallationId);
			jsonSendObj.put("objectId", AppConstants.parseObjectId);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * Wraps the profile fields in a nested member object, with memberId beside it. The birth date
	 * goes as the year/month/day object from sendBirthdate, the city by name and the country by
	 * id. getCity and getCountry must return objects, since only JSONException is caught.
	 * setPassword is unboxed, so passing null throws NullPointerException; when it is true, the
	 * password is copied as getPassword returns it.
	 */
	public JSONObject produceJsonObjToSetMemberInfo(String memberLoginID,User userObj, Boolean setPassword) {
		JSONObject jsonObj = new JSONObject();
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			JSONObject jsonBirthDay = JsonProducer.sendBirthdate(userObj);
			jsonObj.put("mobile", userObj.getMobile());
			jsonObj.put("firstName",userObj.getFirstName());
			jsonObj.put("lastName", userObj.getLastName());
			jsonObj.put("nickName",userObj.getNickName());
			jsonObj.put("email",userObj.getEmail());
			jsonObj.put("gender",userObj.getGender());
			jsonObj.put("date",jsonBirthDay);
			jsonObj.put("city",userObj.getCity().getName());
			jsonObj.put("country",userObj.getCountry().getId());

			jsonSendObj.put("member", jsonObj);
			jsonSendObj.put("memberId",memberLoginID);
			if (setPassword)
				jsonSendObj.put("password",userObj.getPassword());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * Member fields are nested under member, and the public consultation id sits on the outer
	 * object. The nickname is sent as both nickName and username, the dash-joined birth date as
	 * both date and date_of_birth, and the country by name. gmtDiff and udid are read from
	 * VirtualAppointment and AppInit at call time.
	 */
	public JSONObject produceJsonObjToMemberRegistration(User userObj, String mobileNumber) {
		@SuppressWarnings("unused")
		JSONObject jsonInnerObj = new JSONObject();
		JSONObject jsonSendObj = new JSONObject();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject();	
			JSONObject jsonBirthDay = JsonProducer.sendBirthdate(userObj);	
			jsonObj.put("firstName",userObj.getFirstName());
			jsonObj.put("lastName", userObj.getLastName());
			jsonObj.put("nickName",userObj.getNickName());
			jsonObj.put("username",userObj.getNickName());
			jsonObj.put("email",userObj.getEmail());
			jsonObj.put("password",userObj.getPassword());
			jsonObj.put("mobile", mobileNumber);
			jsonObj.put("gender",userObj.getGender());
			jsonObj.put("date",sendBirthdateString(userObj));
			jsonObj.put("date_of_birth",sendBirthdateString(userObj));
			jsonObj.put("country",userObj.getCountry().getName());
			jsonObj.put("gmtDiff",VirtualAppointment.gmtDiff());
			jsonObj.put("udid",AppInit.deviceId);
			// Runs before member is put, so publicConsultation lands on the outer object; if this
			// call threw, member would be missing from the returned object.
			checkPublicConsultation(jsonSendObj);
			jsonSendObj.put("member", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	// Adds the stored public consultation id, or an empty value when none is held
	private static void checkPublicConsultation(JSONObject jsonSendObj) throws JSONException {
		// Presence is tested on the map from getData, then the entry is fetched through retrieve
		// and its getPublicConsultationId is sent, so the key string must match in both calls.
		if (DataHolder.getInstance().getData().containsKey("publicConsultationId")) {
			jsonSendObj.put("publicConsultation",
					DataHolder.getInstance().retrieve("publicConsultationId").getPublicConsultationId());
		} else {
			jsonSendObj.put("publicConsultation",
					"");
		}
	}


	/**
	 * reasonId is nested as the caller's JSONArray, so several reasons go as one array; the
	 * free-text feedback goes under otherReason.
	 */
	public JSONObject setRatingDoctor(String loginMemberId, String score, String serviceId,String feedback, JSONArray reasonId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", loginMemberId);
			jsonSendObj.put("score", score);
			jsonSendObj.put("otherReason", feedback);
			jsonSendObj.put("reasonId", reasonId);
			jsonSendObj.put("serviceId", serviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Holds the same three keys as the static produceJsonForUnsubscribedReasons.
	 */
	public JSONObject setReasonsService(String action, String serviceTypeId,String screenResoulution) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("action", action);
			jsonSendObj.put("serviceTypeId", serviceTypeId);
			jsonSendObj.put("screenResolution", screenResoulution);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * Card details go under snake_case keys, together with the installation and object ids read
	 * from AppConstants at call time. amount is a string, so its format is whatever the caller
	 * supplies.
	 */
	public static JSONObject produceJsonToEditCreditCardData(String senderId, String uniqueID, String amount,String registrationID,
													  String expiryDate, String cardNumber ,String transactionCardHolderName) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("member_id", senderId);
			jsonSendObj.put("unique_identifier", uniqueID);
			jsonSendObj.put("amount", amount);
			jsonSendObj.put("registration_id",registrationID);
			jsonSendObj.put("expiary_date", expiryDate);
			jsonSendObj.put("card_number", cardNumber);
			jsonSendObj.put("card_holder", transactionCardHolderName);
			jsonSendObj.put("installationId", AppConstants.parseInstallationId);
			jsonSendObj.put("objectId", AppConstants.parseObjectId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	public JSONObject getPaymentInfo(String loginMemberId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", loginMemberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Member and consultation ids, the same pair that setCheckStatusDataConnectWithDoctor extends.
	 */
	public JSONObject setCheckStatusData(String memberLogin, String consultationId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", memberLogin);
			jsonSendObj.put("consultation_id", consultationId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Same two keys as setCheckStatusData, plus a fixed service_provider value of "twilio".
	 */
	public static JSONObject setCheckStatusDataConnectWithDoctor(String memberLogin, String consultationId) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId", memberLogin);
			jsonSendObj.put("consultation_id", consultationId);
			jsonSendObj.put("service_provider", "twilio");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Uses snake_case member_id, unlike the camelCase memberId of most builders here.
	 */
	public JSONObject produceJsonToSetMobileNumber(String loginMemberId, String phoneNumber) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("member_id", loginMemberId);
			jsonSendObj.put("mobile", phoneNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Always sets new_payment to "1" and appends the AppConstants installation and object ids;
	 * couponCode is added only when it is non-empty. Unlike produceJsonToEditCreditCardData, it
	 * carries no amount or unique identifier and uses camelCase memberId.
	 */
	public static JSONObject produceJsonToCreditCardSubscription(String senderId,String registrationID,
														  String expiryDate, String cardNumber ,String transactionCardHolderName,String paymentStatus, String cardType,String couponCode ) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId", senderId);
			jsonSendObj.put("registration_id", registrationID);
			jsonSendObj.put("expiary_date", expiryDate);
			jsonSendObj.put("card_number", cardNumber);
			jsonSendObj.put("card_holder", transactionCardHolderName);
			jsonSendObj.put("payment_status", paymentStatus);
			jsonSendObj.put("card_type", cardType);
			jsonSendObj.put("new_payment", "1");
			jsonSendObj.put("installationId", AppConstants.parseInstallationId);
			jsonSendObj.put("objectId", AppConstants.parseObjectId);
			if(couponCode != null && !couponCode.isEmpty())
				jsonSendObj.put("couponCode", couponCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	public JSONObject produceJsonToGetMemberSubscription(String loginMemberId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", loginMemberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * This form always sends couponCode as an empty string, so the key is present; the
	 * four-argument overload sends the caller's code instead, and a null code there drops the key.
	 */
	public JSONObject produceJsonToGetSubscriptionStatus(String loginMemberId, String screenResolution, Context context) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", loginMemberId);
			jsonSendObj.put("screenResolution", screenResolution);
			// udid comes from AppInit.getDeviceId(context), not from the static AppInit.deviceId
			// used by the login builders.
			jsonSendObj.put("udid", AppInit.getDeviceId(context));
			jsonSendObj.put("couponCode", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	public JSONObject produceJsonToGetSubscriptionStatus(String loginMemberId, String screenResolution, Context context,String promotionCode) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", loginMemberId);
			jsonSendObj.put("screenResolution", screenResolution);
			jsonSendObj.put("udid", AppInit.getDeviceId(context));
			jsonSendObj.put("couponCode", promotionCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Returns a new empty object for a request that sends no fields.
	 */
	public JSONObject produceJsonToGetPrice() {
		JSONObject jsonSendObj = new JSONObject();
		return jsonSendObj;
	}

	/**
	 * Uses camelCase memberId and uniqueIdentifier, where produceJsonToEditCreditCardData uses
	 * member_id and unique_identifier, and adds the operation name.
	 */
	public static JSONObject produceJsonToErrorInCreditCard(String operation,String senderId,String memberPaymentInfoID, String uniqueID,
													 String amount,String registrationID,
													 String expiryDate, String cardNumber ,String transactionCardHolderName) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId", senderId);
			jsonSendObj.put("uniqueIdentifier", uniqueID);
			jsonSendObj.put("amount", amount);
			jsonSendObj.put("registration_id",registrationID);
			jsonSendObj.put("expiary_date", expiryDate);
			jsonSendObj.put("card_number", cardNumber);
			jsonSendObj.put("operation", operation);
			jsonSendObj.put("card_holder", transactionCardHolderName);
			jsonSendObj.put("installationId", AppConstants.parseInstallationId);
			jsonSendObj.put("objectId", AppConstants.parseObjectId);
			// The null test comes first, so isEmpty is never called on null; the key is added only
			// for a real id.
			if(null != memberPaymentInfoID && !memberPaymentInfoID.isEmpty())
				jsonSendObj.put("member_payment_info_id", memberPaymentInfoID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * The access token and user id are nested under authResponse; contentType and
	 * socialMediaPlatform are fixed literals, and login carries the caller's type. registrationID,
	 * installationId, objectId and udid are read from static fields at call time, so a field that
	 * is still null leaves its key out. A null isFacebookEmail also drops its key.
	 */
	public static JSONObject setFacebookLoginCredentials(String id, String name, String email, String type, String mobile, String accessToken,Boolean isFacebookEmail) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			JSONObject tokens  = new JSONObject();
			tokens.put("accessToken",accessToken);
			tokens.put("userID",id);
			jsonSendObj.put("authResponse",tokens);
			jsonSendObj.put("email", email);
			jsonSendObj.put("name", name);
			jsonSendObj.put("contentType", "member");
			jsonSendObj.put("socialMediaPlatform", "Facebook");
			jsonSendObj.put("login", type);
			jsonSendObj.put("mobile", mobile);
			jsonSendObj.put("registrationID",AppConstants.regId);
			jsonSendObj.put("installationId", AppConstants.parseInstallationId);
			jsonSendObj.put("objectId", AppConstants.parseObjectId);
			jsonSendObj.put("udid",AppInit.deviceId);
			jsonSendObj.put("isFacebookEmail",isFacebookEmail);
			checkPublicConsultation(jsonSendObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Joins the parts with dashes by plain string concatenation, so no padding is added here:
	 * parts 1990, 5 and 3 give "1990-5-3".
	 */
	public static String sendBirthdateString(Member memberObj){
		return memberObj.getBirthYear()+
                "-"+
                memberObj.getBirthMonth()+
                "-"+
                memberObj.getBirthDay();
	}


	/**
	 * Generic body carrying only the member id.
	 */
	public static JSONObject produceJsonWithMemberId(String senderId ){
		JSONObject jsonSendObj = null;
		
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId", senderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}
	
	
	/**
	 * Same three keys as setReasonsService, built statically.
	 */
	public static JSONObject produceJsonForUnsubscribedReasons(String action, String serviceTypeId, String screenResoulution){
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("action",action);
			jsonSendObj.put("serviceTypeId",serviceTypeId);
			jsonSendObj.put("screenResolution", screenResoulution);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}
	
	/**
	 * reasonID is nested as an array, and otherText goes under otherReason.
	 */
	public static JSONObject produceJsonForUnsubscribeForomService(String memberID,JSONArray reasonID,String otherText){
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId",memberID);
			jsonSendObj.put("reasonId",reasonID);
			jsonSendObj.put("otherReason", otherText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}


	public JSONObject produceJsonObjToGetOnlineConsultationList(String loginMemberId,int offset) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId", loginMemberId);
			// offset is turned into a string, so 20 is sent as "20" rather than as a JSON number.
			jsonSendObj.put("offset",offset+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	public JSONObject produceJsonObjToGetRecommendations(String id) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("consultation_id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Member and consultation ids for the details request.
	 */
	public JSONObject produceJsonObjToGetOnlineConsultationDetails(String memberId,String onlineConsultationID) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId", memberId);
			// Prefixing "" turns a null id into the text "null", so the key is always present
			// rather than dropped.
			jsonSendObj.put("consultation_id",""+ onlineConsultationID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * The doctor id is sent under locationMemberId and GMT under gmtDiff, both as the caller gives
	 * them.
	 */
	public JSONObject produceJsonObjToGetDoctorAvailableSegments(String memberId,String doctorId, String dayOfWeek, String chosenDate, String GMT) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", memberId);
			jsonSendObj.put("day", dayOfWeek);
			jsonSendObj.put("date", chosenDate);
			jsonSendObj.put("gmtDiff", GMT);
			jsonSendObj.put("locationMemberId", doctorId);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return jsonSendObj;
	}

	public JSONObject produceJsonObjToVirtualAppoinmentAskPaidQuestion(String loggedInMemberId, String LocationID,
																	   String segmentId, long appoinmentDate, String messageBody) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId", loggedInMemberId);
			jsonSendObj.put("locationId", LocationID);
			jsonSendObj.put("questionBody", messageBody);
			// appointmentDate is put as a long, so it stays a JSON number, unlike offset in
			// produceJsonObjToGetOnlineConsultationList.
			jsonSendObj.put("appointmentDate",appoinmentDate);
			jsonSendObj.put("segmentId",segmentId);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Appends the registration id and the AppConstants installation and object ids read at call
	 * time.
	 */
	public JSONObject produceJsonObjToGetPaidMessageCount(String memberId, String registrationID) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId",memberId);
			jsonSendObj.put("registrationID",registrationID);
			jsonSendObj.put("installationId", AppConstants.parseInstallationId);
			jsonSendObj.put("objectId", AppConstants.parseObjectId);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * versionCode stays numeric and OS is fixed to "android"; memberId is included only when it is
	 * non-null and non-empty.
	 */
	public JSONObject produceJsonObjToCheckAppUpdate(int versionCode, String appName,String memberId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("versionCode", versionCode);
			jsonSendObj.put("OS", "android");
			jsonSendObj.put("appName",appName);
			if(null != memberId && !memberId.isEmpty())
				jsonSendObj.put("memberId", memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Same id set as produceJsonObjToGetPaidMessageCount, sent with the logout request.
	 */
	public JSONObject produceJsonObjToSendLogOut(String memberId, String registrationID) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", memberId);
			jsonSendObj.put("registrationID",  registrationID);
			jsonSendObj.put("installationId", AppConstants.parseInstallationId);
			jsonSendObj.put("objectId", AppConstants.parseObjectId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * One key with the email.
	 */
	public JSONObject produceJsonObjToGetForgetPassword(String email) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("email", email);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Hashes the password, then adds gmtDiff, the static ids, udid and the public consultation id.
	 * If hashing fails, the returned object holds only email.
	 */
	public JSONObject produceJsonObjToLoginRequest(String email,String password,String registrationID) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("email",email);
			jsonSendObj.put("password",HashText.sha1(password));
			jsonSendObj.put("registrationID",  registrationID);
			jsonSendObj.put("gmtDiff",VirtualAppointment.gmtDiff());
			jsonSendObj.put("installationId", AppConstants.parseInstallationId);
			jsonSendObj.put("objectId", AppConstants.parseObjectId);
			jsonSendObj.put("udid",AppInit.deviceId);
			checkPublicConsultation(jsonSendObj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	public JSONObject produceJsonObjToCreateSubscriptionConsultation(String loggedInMemberId, String gender,
																	 String birthdate, String mobile, String parentId) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId", loggedInMemberId);
			jsonSendObj.put("date_of_birth", birthdate);
			jsonSendObj.put("gender", gender);
			// ""+mobile sends a null number as the text "null" instead of omitting the key.
			jsonSendObj.put("device_mobile_number", ""+mobile);
			jsonSendObj.put("parentId",parentId);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return jsonSendObj;
	}

	public JSONObject produceJsonObjToCreatePublicConsultation(String cosultationBody, int gender , String birthdate) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("birthdate",birthdate);
			// gender arrives as an int and is turned into its decimal string, so 1 becomes "1".
			jsonSendObj.put("gender", ""+gender);
			jsonSendObj.put("consultationBody",cosultationBody);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return jsonSendObj;
	}


	/**
	 * The coupon is added only when it is non-null and non-empty.
	 */
	public JSONObject produceJsonObjToResendTpayVerificationCode(String loggedInMemberId, String transactionID, String couponCode) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId", loggedInMemberId);
			jsonSendObj.put("tpayTransactionId", transactionID);
			if(couponCode != null && !couponCode.isEmpty())
				jsonSendObj.put("couponCode", couponCode);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Uses the key registration_id with AppConstants.regId, where other builders use
	 * registrationID.
	 */
	public JSONObject produceJsonObjectToCheckParseStatus(String memberId) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId",memberId);
			jsonSendObj.put("registration_id",  AppConstants.regId);
			jsonSendObj.put("installationId", AppConstants.parseInstallationId);
			jsonSendObj.put("objectId", AppConstants.parseObjectId);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * One key with the screen resolution.
	 */
	public JSONObject produceJsonObjToGetKnowledgeMaterialSlider(String resolution) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("screenResolution",resolution);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return jsonSendObj;
	}

	public JSONObject produceJsonObjToCheckCampaign(String label , String resolution, String memberId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			// memberId must be non-null, since isEmpty is called on it directly; an empty id
			// leaves the key out.
			if(!memberId.isEmpty()){
				jsonSendObj.put("memberId",memberId);
			}
			jsonSendObj.put("label",label);
			jsonSendObj.put("screenResolution",resolution);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Same rule as produceJsonObjToCheckCampaign: memberId must be non-null, and an empty id gives
	 * an empty object.
	 */
	public JSONObject produceJsonObjToGetFreeCallsDetails(String memberId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			if(!memberId.isEmpty()){
				jsonSendObj.put("memberId",memberId);
			}
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * Extends the fields of produceJsonObjToCreateSubscriptionConsultation with the question, flag
	 * and unique id. The mobile number gets the same ""+ conversion.
	 */
	public JSONObject CreateNewConsultation(String loggedInMemberId, String gender,
											String birthdate, String mobile, String parentId, String questionBody, String gpFlag, String uniqueDeveiceID, String roundConsultationId) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId", loggedInMemberId);
			jsonSendObj.put("date_of_birth", birthdate);
			jsonSendObj.put("gender", gender);
			jsonSendObj.put("device_mobile_number", ""+mobile);
			jsonSendObj.put("parentId",parentId);
			jsonSendObj.put("questionBody", questionBody);
			jsonSendObj.put("gp_flag", gpFlag);
			jsonSendObj.put("uniqueId",uniqueDeveiceID);
			// consultationId is added only for a non-null, non-empty roundConsultationId.
			if(roundConsultationId != null && !roundConsultationId.isEmpty())
				jsonSendObj.put("consultationId", roundConsultationId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	public JSONObject produceJsonObjToResetPassword(String newPassword,
													String mobileNumber, String token, String pinCode) {
		
		JSONObject jsonSendObj = new JSONObject();
		try {
			// The catch below takes any Exception, so hashing failures, JSONException and runtime
			// errors alike are printed. If the hash fails, the object comes back empty, because
			// password is the first key.
			jsonSendObj.put("password", HashText.sha1(newPassword));
			jsonSendObj.put("phone", mobileNumber);
			jsonSendObj.put("token", token);
			jsonSendObj.put("pinCode", pinCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}
	
	/**
	 * The reference code is written first; the coupon is optional under the same non-empty rule as
	 * the other builders.
	 */
	public JSONObject createHeaderEnrichmentCode(String memberID, String referenceCode, String operatorCode, 
			String mobileNumber, String couponCode){
		
		JSONObject jsonSendObj = new JSONObject();
		try{
			jsonSendObj.put("headerEnrichmentReferenceCode", referenceCode);
			jsonSendObj.put("memberId", memberID);
			jsonSendObj.put("operatorCode", operatorCode);
			jsonSendObj.put("mobileNumber", mobileNumber);
			if(couponCode != null && !couponCode.isEmpty())
				jsonSendObj.put("couponCode", couponCode);
		}catch(JSONException e){
            e.printStackTrace();
		}
		return jsonSendObj;
	}

	public JSONObject setValidatePartnerMember(String memberLoginId,String pinCode, String partnerId, String couponCode,String token) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", memberLoginId);
			jsonSendObj.put("pinCode", pinCode);
			jsonSendObj.put("partnerId", partnerId);
			// couponCode is always put here: null drops the key, while "" is sent as an empty
			// string.
			jsonSendObj.put("couponCode", couponCode);
			jsonSendObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * One key with the member id.
	 */
	public JSONObject produceJsonObjToResendPartnerVerificationCode(String memberId) {
		JSONObject jsonSendObj = new JSONObject();
		try {
			jsonSendObj.put("memberId", memberId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}

	/**
	 * tokenResponse is nested as an object under tokenizationParams. couponCode is put
	 * unconditionally, so null omits it and "" is sent.
	 */
	public JSONObject produceJsonObjectToSubmitPayfortForm(String memberId, JSONObject tokenResponse, String couponCode) {
		JSONObject jsonSendObj = null;
		try {
			jsonSendObj = new JSONObject();
			jsonSendObj.put("memberId",memberId);
			jsonSendObj.put("tokenizationParams",tokenResponse);
			jsonSendObj.put("couponCode",couponCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonSendObj;
	}
}
