/*
 * Holds one member's subscription state: a display text, mobile number, phone-verified flag,
 * payment method, plan type, renewal date, a success code, a country value, one SubscriptionPlan
 * and a list of Subscription entries. Every value is read and written through getters and setters.
 * Fields without a private modifier can also be reached directly from this package. Dates, flags
 * and the mobile number stay plain strings and are not parsed here.
 */
package com.selvivio.directory.app.model.subscription;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberSubscription implements Serializable {

    String display_text;
    String member_mobile;
    private String payment_method;
    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    /**
     * Returns the stored int success code, which is 0 until setSuccess is called.
     */
    public int isSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    int success;
    String phone_verified;
    private String plan_type;

    public String getRenewal_date() {
        return renewal_date;
    }

    public void setRenewal_date(String renewal_date) {
        this.renewal_date = renewal_date;
    }

    private String renewal_date;

    public int getAvailabeCountry() {
        return availabe_country;
    }

    public void setAvailabeCountry(int availabe_country) {
        this.availabe_country = availabe_country;
    }

    int availabe_country;
    SubscriptionPlan subscription_plan;
    /**
     * Starts as an empty list, so getSubscription returns a non-null list until setSubscription
     * replaces it.
     */
    ArrayList<Subscription> subscription = new ArrayList<>();

    public String getDisplayText() {
        return display_text;
    }

    public void setDisplayText(String display_text) {
        this.display_text = display_text;
    }

    public String getMemberMobile() {
        return member_mobile;
    }

    public void setMemberMobile(String member_mobile) {
        this.member_mobile = member_mobile;
    }

    public String getPhoneVerified() {
        return phone_verified;
    }

    public void setPhoneVerified(String phone_verified) {
        this.phone_verified = phone_verified;
    }


    public SubscriptionPlan getSubscriptionPaln() {
        return subscription_plan;
    }

    public void setSubscriptionPaln(SubscriptionPlan subscription_plan) {
        this.subscription_plan = subscription_plan;
    }

    /**
     * Returns the stored list itself, so adding to it or clearing it changes this object.
     */
    public ArrayList<Subscription> getSubscription() {
        return subscription;
    }

    public void setSubscription(ArrayList<Subscription> subscription) {
        this.subscription = subscription;
    }

    public String getPlan_type() {
        return plan_type;
    }

    public void setPlan_type(String plan_type) {
        this.plan_type = plan_type;
    }
}
