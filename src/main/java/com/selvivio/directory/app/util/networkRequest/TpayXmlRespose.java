/*
 * Plain holder for the XML reply fields that TpayRequest hands to its callbacks, each starting as
 * an empty string so a getter returns "" rather than null for a field that was never set.
 */
package com.selvivio.directory.app.util.networkRequest;

public class TpayXmlRespose {

    /**
     * TpayRequest reads Status to choose the callback: error in any letter case means failure,
     * anything else success.
     */
    private String Status = "";

    private String Msisdn = "";

    private String OperatorCode = "";
    private String ReferenceCode = "";
    private String OrderId = "";
    /**
     * TpayRequest only prints Details to the log, in both outcomes.
     */
    private String Details = "";
    private String Signature = "";


    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getMsisdn() {
        return Msisdn;
    }

    public void setMsisdn(String msisdn) {
        Msisdn = msisdn;
    }

    public String getOperatorCode() {
        return OperatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        OperatorCode = operatorCode;
    }

    public String getReferenceCode() {
        return ReferenceCode;
    }

    public void setReferenceCode(String referenceCode) {
        ReferenceCode = referenceCode;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

}
