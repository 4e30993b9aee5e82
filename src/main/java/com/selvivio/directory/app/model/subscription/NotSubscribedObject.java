/*
 * Holds page and payment content: profile values, a page header, description and promotion texts,
 * payment form messages and a list of payment methods. Most fields are public and also have
 * getters and setters, so callers may use either. An inner PaymentMethod class groups per-provider
 * PaymentMethodObject entries with its own credit-card message.
 */
package com.selvivio.directory.app.model.subscription;

import java.util.List;

public class NotSubscribedObject {
    public String planId;
    public String blocked;
    public String phoneVerified;
    public String phoneNumber;
    public String dateOfBirth;
    public String gender;
    public String pageHeader;

    public String getCreditCardFormMessage() {

        return creditCardFormMessage;
    }

    public void setCreditCardFormMessage(String creditCardFormMessage) {
        this.creditCardFormMessage = creditCardFormMessage;
    }
    /**
     * The two form messages start as empty strings, so their getters return non-null text until
     * they are set to null; the other strings start as null.
     */
    public String creditCardFormMessage = "";
    public String TpayFormMessage = "";
    public String getTpayFormMessage() {
        return TpayFormMessage;
    }

    public void setTpayFormMessage(String tpayFormMessage) {
        TpayFormMessage = tpayFormMessage;
    }

    public String Text;

    public String pageDescription;

    public String promotionText;

    /**
     * Has only a getter below; it is set by writing the public field.
     */
    public String globalPromotion;

    public String getGlobalPromotion() {
        return globalPromotion;
    }

    /**
     * The type is written with its full package name because the inner class PaymentMethod below
     * hides the simple name inside this class.
     */
    private List<com.selvivio.directory.app.util.payment.PaymentMethod> paymentMethodsList;

    public List<com.selvivio.directory.app.util.payment.PaymentMethod> getPaymentMethods() {
        return paymentMethodsList;
    }

    public void setPaymentMethods(List<com.selvivio.directory.app.util.payment.PaymentMethod> payment_methods) {
        this.paymentMethodsList = payment_methods;
    }

    public String getPageDescription() {
        return pageDescription;
    }

    public void setPageDescription(String pageDescription) {
        this.pageDescription = pageDescription;
    }

    public String getPageHeader() {
        return pageHeader;
    }

    public void setPageHeader(String pageHeader) {
        this.pageHeader = pageHeader;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public void setPromotionText(String promotionText) {
        this.promotionText = promotionText;
    }

    private PaymentMethod payment_methods;

    /**
     * A non-static inner class, so an instance needs an enclosing NotSubscribedObject, for example
     * outer.new PaymentMethod(). Its creditCardFormMessage is separate from the outer field and
     * starts as null, not empty.
     */
    public class PaymentMethod{
        PaymentMethodObject tpay;

        public PaymentMethodObject getTpay() {
            return tpay;
        }

        public void setTpay(PaymentMethodObject tpay) {
            this.tpay = tpay;
        }

        public PaymentMethodObject getGate2play() {
            return gate2play;
        }

        public void setGate2play(PaymentMethodObject gate2play) {
            this.gate2play = gate2play;
        }

        public PaymentMethodObject getInsurance() {
            return insurance;
        }

        public void setInsurance(PaymentMethodObject insurance) {
            this.insurance = insurance;
        }

        PaymentMethodObject gate2play;
        PaymentMethodObject insurance;
        public String creditCardFormMessage;

        public String getCreditCardFormMessage() {

            return creditCardFormMessage;
        }

        public void setCreditCardFormMessage(String creditCardFormMessage) {
            this.creditCardFormMessage = creditCardFormMessage;
        }
    }
}
