/*
 * Gathers a payment method and a list of Subscription entries together with a display text,
 * phone-verified flag, country value, SubscriptionPlan and mobile number. All fields are private
 * and are set through setters after the no-argument constructor runs. Nothing is validated or
 * derived.
 */
package com.selvivio.directory.app.model.subscription;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionRequest {
    private String payment_method;
    /**
     * Starts empty, and the getter returns this same list, so callers can add entries in place.
     */
    private List<Subscription> subscription = new ArrayList<>();

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }


    public List<Subscription> getSubscription() {
        return subscription;
    }

    public void setSubscription(List<Subscription> subscription) {
        this.subscription = subscription;
    }


    private String display_text ;
    private String phone_verified ;
    /**
     * A boxed Integer, so it stays null until set, and unboxing it into an int before then throws
     * NullPointerException.
     */
    private Integer availabe_country ;
    private SubscriptionPlan subscription_plan;
    private String member_mobile ;

    /**
     * Declared explicitly; it does nothing beyond the field initialisers.
     */
    public SubscriptionRequest(){
    }
    public String getDisplay_text() {
        return display_text;
    }

    public void setDisplay_text(String display_text) {
        this.display_text = display_text;
    }

    public String getPhone_verified() {
        return phone_verified;
    }

    public void setPhone_verified(String phone_verified) {
        this.phone_verified = phone_verified;
    }

    public String getMember_mobile() {
        return member_mobile;
    }

    public void setMember_mobile(String member_mobile) {
        this.member_mobile = member_mobile;
    }

    public Integer getAvailabe_country() {
        return availabe_country;
    }

    public void setAvailabe_country(Integer availabe_country) {
        this.availabe_country = availabe_country;
    }

    public SubscriptionPlan getSubscription_plan() {
        return subscription_plan;
    }

    public void setSubscription_plan(SubscriptionPlan subscription_plan) {
        this.subscription_plan = subscription_plan;
    }
}
