package com.selvivio.directory.app.model.subscription;

/**
 * One paymentHistory[] entry, read by Gson. subscriptionType "new" means a subscription was made.
 */
public class TransactionObject {

    private String subscriptionType = "";
    private String serviceName = "";
    private String paymentUsed = "";
    private String subscriptionDate = "";

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getPaymentUsed() {
        return paymentUsed;
    }

    public String getSubscriptionDate() {
        return subscriptionDate;
    }
}
