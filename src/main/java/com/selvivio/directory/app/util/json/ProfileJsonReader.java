/*
 * Converts member and profile responses into Member objects, a MemberSubscription and a list of
 * raw reason objects. It builds on DashBoardJsonReader, whose inherited helpers supply the follow,
 * private and existence flags and a shared small-image path list. The list readers clear that
 * shared list before each read. Most fields are copied by hand with org.json, so a missing
 * required key throws JSONException, while subscription data is mapped with Gson.
 */
package com.selvivio.directory.app.util.json;

import com.selvivio.directory.app.model.Date;
import com.selvivio.directory.app.model.city.City;
import com.selvivio.directory.app.model.country.Country;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.model.phr.BloodGroup;
import com.selvivio.directory.app.model.sepcility.Specialty;
import com.selvivio.directory.app.model.subscription.MemberSubscription;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileJsonReader extends DashBoardJsonReader {

    /**
     * Reads the member list from "content" when that key exists, otherwise from "members". An
     * empty JSON object in that slot yields an empty list.
     */
    public ArrayList<Member> getAllMember(JSONObject jsonResponseObj)
	    throws JSONException {
	getImagePathSmallList().clear();
	String content = "members";
	if (jsonResponseObj.has("content")) {
	    content = "content";
	}
	ArrayList<Member> membersList = new ArrayList<Member>();
	// getString on an array returns its JSON text, so this tells an empty object "{}" apart from a
	// real array. For example, {"members":{}} returns an empty list, while {"content":[...]} is
	// parsed entry by entry.
	if (!jsonResponseObj.getString(content).toString().equals("{}")) {
	    JSONArray jsonArray = jsonResponseObj.getJSONArray(content);

	    Member memberObj = null;
	    Specialty specialty = null;
	    Country country = null;
	    JSONObject jsonObj = null;
	    JSONObject jsonMemberObj = null;
	    membersList.clear();
	    for (int index = 0; index < jsonArray.length(); index++) {
		memberObj = new Member();
		jsonObj = jsonArray.getJSONObject(index);
		// The follow flag is read from the outer list item, while every other field comes from its
		// nested "member" object.
		memberObj.setIsFollow(checkFollow(jsonObj));
		jsonMemberObj = jsonObj.getJSONObject("member");
		memberObj.setId(jsonMemberObj.getString("memberId"));
		memberObj.setName(jsonMemberObj.getString("memberName"));
		memberObj.setMemberType(jsonMemberObj.getString("memberType"));
		specialty = new Specialty();
		specialty
			.setSepcilityName(jsonMemberObj.getString("specialty"));
		memberObj.setSpecialty(specialty);
		memberObj.setImagePathSmall(jsonMemberObj
			.getString("imagePathSmall"));
		country = new Country();
		country.setName(jsonMemberObj.getString("country"));
		memberObj.setCountry(country);
		memberObj.setIsPrivate(checkPrivate(jsonMemberObj));
		memberObj.setIsExist(checkIsExist(jsonMemberObj));
		membersList.add(memberObj);
	    }
	} else {
	    membersList = new ArrayList<Member>();
	}

	return membersList;
    }

    private com.selvivio.directory.app.model.Date readAllDate(
	    JSONObject jsonDateObj) throws JSONException {
	com.selvivio.directory.app.model.Date dateObj = new com.selvivio.directory.app.model.Date();
	dateObj.setDay(jsonDateObj.getInt("day"));
	dateObj.setMonth(jsonDateObj.getInt("month"));
	dateObj.setYear(jsonDateObj.getInt("year"));
	return dateObj;
    }

    /**
     * An empty object yields a BloodGroup with default values; otherwise both "id" and
     * "arabicName" must be present.
     */
    private BloodGroup readBloodGroup(JSONObject jsonObj) throws JSONException {
	BloodGroup bloodGroup = new BloodGroup();
	if (!jsonObj.toString().equals("{}")) {
	    bloodGroup.setId(jsonObj.getInt("id"));
	    bloodGroup.setArabicName(jsonObj.getString("arabicName"));
	}
	return bloodGroup;
    }

    /**
     * The mobile number sits at the top level of the response, and every other field is read from
     * the nested "member" object.
     */
    public Member getMemberInfo(JSONObject jsonResponseObj) throws JSONException {
	Member member =new Member();
	member.setMobile(jsonResponseObj.getString("mobile"));
	JSONObject jsonMemberObj  =jsonResponseObj.getJSONObject("member");

	member.setName(jsonMemberObj.getString("nickName"));
	member.setFirstName(jsonMemberObj.getString("firstName"));
	member.setLastName(jsonMemberObj.getString("lastName"));

	City city =new City();
	city.setName(jsonMemberObj.getString("city"));
	member.setCity(city);

	member.setEmail(jsonMemberObj.getString("email"));
	member.setGender(jsonMemberObj.getInt("gender"));

	if (jsonMemberObj.has("subscription")){
	    member.setPaymentType(jsonMemberObj.getString("subscription"));
	}

	JSONObject jsonBirthdate = jsonMemberObj.getJSONObject("date");
	// Birth date parts are read as strings and parsed, so a non-numeric value throws
	// NumberFormatException rather than JSONException. Once "day" exists, "month" and "year" must
	// exist too.
	if (jsonBirthdate.has("day")){
	    member.setBirthDay(Integer.parseInt(jsonBirthdate.getString("day")));
	    member.setBirthMonth(Integer.parseInt(jsonBirthdate.getString("month")));
	    member.setBirthYear(Integer.parseInt(jsonBirthdate.getString("year")));
	}

	JSONObject jsonCountry = jsonMemberObj.getJSONObject("country");
	Country country = new Country();
	// The country name is taken from its Arabic field, and the id is parsed from a string.
	country.setName(jsonCountry.getString("arabicName"));
	country.setId(Integer.parseInt(jsonCountry.getString("id")));
	member.setCountry(country);

	member.setImagePathSmall(jsonMemberObj.getString("imagePathSmall"));

	return member;
    }
    /**
     * Same reading as getMemberInfo, but every field sits at the top level. There is no mobile,
     * name, city or gender.
     */
    public Member getMemberInfoFacebook(JSONObject jsonResponseObj) throws JSONException {
	Member member =new Member();


	member.setEmail(jsonResponseObj.getString("email"));

	if (jsonResponseObj.has("subscription")){
	    member.setPaymentType(jsonResponseObj.getString("subscription"));
	}

	JSONObject jsonBirthdate = jsonResponseObj.getJSONObject("date");
	if (jsonBirthdate.has("day")){
	    member.setBirthDay(Integer.parseInt(jsonBirthdate.getString("day")));
	    member.setBirthMonth(Integer.parseInt(jsonBirthdate.getString("month")));
	    member.setBirthYear(Integer.parseInt(jsonBirthdate.getString("year")));
	}

	JSONObject jsonCountry = jsonResponseObj.getJSONObject("country");
	Country country = new Country();
	country.setName(jsonCountry.getString("arabicName"));
	country.setId(Integer.parseInt(jsonCountry.getString("id")));
	member.setCountry(country);

	member.setImagePathSmall(jsonResponseObj.getString("imagePathSmall"));
	return member;
    }

    /**
     * Reads the doctor array under a caller-chosen key, with the same empty-object check as
     * getAllMember. The display name comes from "name_ar_normalized", and the image is optional.
     */
    public ArrayList<Member> getPaidDr(JSONObject jsonResponseObj,String mainKey)
	    throws JSONException {
	getImagePathSmallList().clear();

	ArrayList<Member> membersList = new ArrayList<Member>();
	System.out.println("getPaidDr response: " + jsonResponseObj);
	if (!jsonResponseObj.getString(mainKey).toString().equals("{}")) {
	    JSONArray jsonArray = jsonResponseObj.getJSONArray(mainKey);

	    Member memberObj = null;
	    Specialty specialty = null;

	    JSONObject jsonObj = null;
	    membersList.clear();
	    for (int index = 0; index < jsonArray.length(); index++) {
		memberObj = new Member();
		jsonObj = jsonArray.getJSONObject(index);


		memberObj.setId(jsonObj.getString("member_id"));
		memberObj.setName(jsonObj.getString("name_ar_normalized"));
		if (jsonObj.has("image")) {
		    memberObj.setImagePathSmall(jsonObj.getString("image"));

		}
		specialty = new Specialty();
                // "LocationSpecialty" is a boolean when the doctor has no specialty; such entries are skipped
                Object aObj = jsonObj.get("LocationSpecialty");
                // A missing "LocationSpecialty" key throws from get above. When present as an
                // object, the specialty name is read two levels down from Specialty.name_ar.
                if (!(aObj instanceof Boolean)){
                    specialty
                            .setSepcilityName(jsonObj.getJSONObject("LocationSpecialty").getJSONObject("Specialty").getString("name_ar"));
                    memberObj.setSpecialty(specialty);
                    membersList.add(memberObj);
                }

	    }
	} else {
	    membersList = new ArrayList<Member>();
	}

	return membersList;
    }

    /**
     * Returns the Gson-mapped subscription only when success is 1. Any other value gives a default
     * MemberSubscription, and a missing key throws.
     */
    public MemberSubscription getMemberSubscription(
            JSONObject jsonResponseObj) throws JSONException {
        MemberSubscription memberSubscription = new MemberSubscription();
        if (jsonResponseObj.getInt("success") == 1) {

            GsonBuilder gson = new GsonBuilder();
            Gson g = gson.create();
            memberSubscription = g.fromJson(jsonResponseObj.toString(),
                    MemberSubscription.class);
        }

        return memberSubscription;
    }

    /**
     * Returns the elements of data.reasons as raw JSONObjects without mapping them. A non-object
     * element throws.
     */
    public ArrayList<JSONObject> getReasons(JSONObject jsonResponseObj) throws JSONException {
        JSONObject data = jsonResponseObj.getJSONObject("data");
        ArrayList<JSONObject> reasonsList = new ArrayList<JSONObject>();
        JSONArray jsonArray = data.getJSONArray("reasons");
        JSONObject reasonObj = null;
        reasonsList.clear();
        for (int index = 0; index < jsonArray.length(); index++) {
            reasonObj = jsonArray.getJSONObject(index);
            reasonsList.add(reasonObj);

        }
        return reasonsList;
    }
}
