/*
 * Describes one subscription entry: ids, start and end dates, type, active and unsubscribe flags,
 * a service count, a payment type and its SubscriptionPlan. Every value, including counts and
 * flags, is kept as a string with no parsing. Some fields, such as subscription_id, member_id,
 * subscription_plan_id and start_date, have no accessors and can be reached only from this
 * package.
 */
package com.selvivio.directory.app.model.subscription;

public class Subscription {

    String subscription_id;
    public String getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(String service_type_id) {
        this.service_type_id = service_type_id;
    }

    String service_type_id;
    String end_date;
    public String getEndDate() {
        return end_date;
    }

    public void setEndDate(String end_date) {
        this.end_date = end_date;
    }

    String member_id;

    String subscription_plan_id;
    String start_date;
    String subscription_type;

    public String getSubscription_type() {
        return subscription_type;
    }

    public void setSubscription_type(String subscription_type) {
        this.subscription_type = subscription_type;
    }

    String active;
    String service_count;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getService_count() {
        return service_count;
    }

    public void setService_count(String service_count) {
        this.service_count = service_count;
    }

    /**
     * The field shares its name with its type. In setSubscriptionPlan the bare name
     * SubscriptionPlan resolves to this field because the parameter is spelled in lower camel
     * case.
     */
    SubscriptionPlan SubscriptionPlan;

    String unsubscribe_flag;

    public String getUnsubscribe_flag() {
        return unsubscribe_flag;
    }

    public void setUnsubscribe_flag(String unsubscribe_flag) {
        this.unsubscribe_flag = unsubscribe_flag;
    }

    String payment_type;

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public SubscriptionPlan getSubscriptionPlan() {
        return SubscriptionPlan;
    }

    public void setSubscriptionPlan(SubscriptionPlan subscriptionPlan) {
        SubscriptionPlan = subscriptionPlan;
    }
}
