/*
 * Holds a member's account and profile fields for two kinds of storage: Simple XML maps each field
 * to an optional element, and Java serialization carries the whole object. A stored member that
 * lacks an element keeps the default set here, and strict = false lets unknown elements through
 * without failing. Only getId, getMemberType and getIsComplete pass through nonNull, so the other
 * string getters return whatever was set, including null. getAge derives whole years from the
 * three birth fields and the current date.
 */
package com.selvivio.directory.app.model.member;

import com.selvivio.directory.app.model.city.City;
import com.selvivio.directory.app.model.country.Country;
import com.selvivio.directory.app.model.sepcility.Specialty;

import java.io.Serializable;
import java.util.Calendar;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The logged-in member, kept as XML by SessionManager and passed in bundles as Serializable.
 * Strings start as "" (userId stays null until the server sends one) and city and country as
 * empty objects, so callers can dereference them.
 */
@Root(name = "member", strict = false)
public class Member implements Serializable {

    /**
     * Changing this makes members serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @Element(required = false)
    private String id = "";
    @Element(required = false)
    private String userId;
    @Element(required = false)
    private String name = "";
    @Element(required = false)
    private String firstName = "";
    @Element(required = false)
    private String lastName = "";
    @Element(required = false)
    private String email = "";
    @Element(required = false)
    private String password = "";
    @Element(required = false)
    private String mobile = "";
    @Element(required = false)
    private String imagePathSmall = "";
    @Element(required = false)
    private String memberType = "";
    /**
     * Defaults to 0 when the element is absent.
     */
    @Element(required = false)
    private int authType;
    @Element(required = false)
    private String regId = "";
    @Element(required = false)
    private String isComplete = "";
    /** 0 female, 1 male, -1 not chosen. */
    @Element(required = false)
    private int gender = -1;
    /**
     * 0 means no birth date; getAge treats birthMonth as 1 to 12, matching the +1 it applies to
     * Calendar.MONTH.
     */
    @Element(required = false)
    private int birthYear;
    @Element(required = false)
    private int birthMonth;
    @Element(required = false)
    private int birthDay;
    /**
     * Replacing these with null through the setters would break callers that dereference them,
     * such as EditProfileFragment reading the city name.
     */
    @Element(required = false)
    private Country country = new Country();
    @Element(required = false)
    private City city = new City();
    /**
     * Starts as null, unlike the other object fields.
     */
    @Element(required = false)
    private Specialty specialty;
    @Element(required = false)
    private String paymentType = "";
    /**
     * Boxed so that null can mean unknown, separate from false; an absent element leaves it null.
     */
    @Element(required = false)
    private Boolean isFollow;
    @Element(required = false)
    private Boolean isPrivate;
    @Element(required = false)
    private Boolean isExist;

    /**
     * Turns a null field into "", so the getters that use it never return null, even when a setter
     * supplied null.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public String getId() {
        return nonNull(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImagePathSmall() {
        return imagePathSmall;
    }

    public void setImagePathSmall(String imagePathSmall) {
        this.imagePathSmall = imagePathSmall;
    }

    public String getMemberType() {
        return nonNull(memberType);
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public String getIsComplete() {
        return nonNull(isComplete);
    }

    public void setIsComplete(String isComplete) {
        this.isComplete = isComplete;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    /**
     * Whole years since the birth date, or 0 when no birth year is known.
     */
    public int getAge() {
        // A negative year is treated like a missing one.
        if (birthYear <= 0) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        // Starts from the difference in years, then takes one off if this year's birthday is still
        // ahead.
        int age = now.get(Calendar.YEAR) - birthYear;
        int month = now.get(Calendar.MONTH) + 1;
        // Example: born month 5 day 20 and checked on month 5 day 19 thirty years later gives 30 -
        // 1 = 29. A birthMonth of 0 is never above the current month, so the year difference
        // stands.
        if (month < birthMonth || (month == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birthDay)) {
            age--;
        }
        // A birth year after the current one would give a negative age, which is clamped to 0.
        return Math.max(age, 0);
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setSpecialty(Specialty specialty) {
        this.specialty = specialty;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setIsFollow(Boolean isFollow) {
        this.isFollow = isFollow;
    }

    public void setIsPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setIsExist(Boolean isExist) {
        this.isExist = isExist;
    }
}
