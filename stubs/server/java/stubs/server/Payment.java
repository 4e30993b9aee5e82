/* The backend replacement's answers for the payment screens: the subscription status, coupons, card
 * payments, T-Pay (mobile operator billing), partner codes and insurance cards. Paying stays in
 * force: a member is subscribed only by a payment that the data accepts, and the seed data accepts
 * none (no coupon, card token, billable number, partner member or insurance card). */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

import static stubs.server.BackendServer.envelope;
import static stubs.server.BackendServer.flat;
import static stubs.server.BackendServer.text;

class Payment {

    static void register(final BackendServer server) {
        server.on("Subscription/getSubscriptionStatus", body -> status(server, body));
        server.on("Subscription/checkCouponCode", body -> coupon(server, text(body, "couponCode")) == null
                ? envelope(false, "This coupon code is not valid.", null)
                : envelope(true, "The coupon is applied.", null));

        server.on("Subscription/paymentRegistration", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            JsonObject payment = new JsonObject();
            for (String key : new String[]{"memberId", "registration_id", "payment_status", "card_number", "card_type", "expiary_date", "couponCode"})
                payment.addProperty(key, text(body, key));
            section(server).getAsJsonObject("card").getAsJsonArray("payments").add(payment);
            if (!text(body, "payment_status").equals("ACK"))
                return envelope(false, "The payment failed.", null);
            return cardResult(server, member, text(body, "registration_id"));
        });
        server.on("Subscription/getPayfortConfig", body -> {
            JsonObject data = new JsonObject();
            JsonObject params = section(server).getAsJsonObject("card").getAsJsonObject("tokenizationParams").deepCopy();
            params.addProperty("merchant_reference", "ref" + nextId(server));
            data.add("tokenizationParams", params);
            return envelope(true, "", data);
        });
        server.on("Subscription/payfortSubscription", body -> {
            JsonObject params = body.has("tokenizationParams") && body.get("tokenizationParams").isJsonObject()
                    ? body.getAsJsonObject("tokenizationParams") : new JsonObject();
            return cardResult(server, server.member(text(body, "memberId")), text(params, "token_name"));
        });

        server.on("Tpay/getMobileCountryCode", body -> {
            JsonObject tpay = tpay(server);
            JsonObject data = new JsonObject();
            data.addProperty("countryCode", text(tpay, "countryCode"));
            data.addProperty("headerEnrichmentUrl", "");
            data.addProperty("footerText", text(tpay, "footerText"));
            JsonArray operators = new JsonArray();
            for (JsonElement e : tpay.getAsJsonArray("operators")) {
                JsonObject operator = e.getAsJsonObject().deepCopy();
                operator.addProperty("logo", server.imageUrl(text(operator, "logo")));
                operator.addProperty("bannerImageUrl", server.imageUrl(text(operator, "bannerImageUrl")));
                operators.add(operator);
            }
            data.add("operators", operators);
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return flat(true, reply);
        });
        server.on("Tpay/createSubscriptionContract", body -> contract(server, body));
        server.on("Tpay/resendVerificationPin", body -> {
            JsonObject contract = pendingContract(server, text(body, "memberId"));
            if (contract == null || !text(contract, "id").equals(text(body, "tpayTransactionId")))
                return envelope(false, "You have no subscription waiting for a PIN.", null);
            contract.addProperty("sent", contract.get("sent").getAsInt() + 1);
            sendPin(server, text(contract, "mobile"), text(body, "memberId"), text(contract, "pin"));
            return envelope(true, "The PIN was sent again.", null);
        });
        server.on("Tpay/confirmDirectPaymentTransaction", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            JsonObject contract = pendingContract(server, text(body, "memberId"));
            if (member == null || contract == null)
                return envelope(false, "You have no subscription waiting for a PIN.", null);
            if (!text(contract, "pin").equals(text(body, "pinCode")))
                return envelope(false, "The PIN code is not correct.", null);
            if (!contains(tpay(server).getAsJsonArray("billableNumbers"), text(contract, "mobile")))
                return envelope(false, "Your mobile balance is not enough for this subscription.", null);
            contract.addProperty("status", "active");
            grant(member, "Mobile number");
            JsonObject data = new JsonObject();
            data.addProperty("subscriptionContractId", text(contract, "id"));
            return envelope(true, "You are subscribed. The fee is charged to " + text(contract, "mobile") + ".", data);
        });
        server.on("Tpay/checkMoContractStatus", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            // The operator reports an MO message it has charged; until then the contract is in progress.
            if (member == null || !contains(tpay(server).getAsJsonArray("chargedMessages"), text(body, "mobile")))
                return envelope(false, "inProgress", null);
            grant(member, "Mobile number");
            return envelope(true, "You are subscribed. The fee is charged to " + text(body, "mobile") + ".", null);
        });
        server.on("Tpay/createHeaderEnrichmentContract", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            if (member == null || !contains(tpay(server).getAsJsonArray("enrichedReferences"), text(body, "headerEnrichmentReferenceCode")))
                return envelope(false, "Your operator did not confirm this number.", null);
            grant(member, "Mobile number");
            JsonObject data = new JsonObject();
            data.addProperty("subscriptionHistoryId", String.valueOf(nextId(server)));
            return envelope(true, "", data);
        });
        // A failed renewal is charged again to the member's number (billable) or card (its cardToken confirmed).
        server.on("Subscription/retryPaymentSubscription", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            String state = member == null ? "" : text(member, "subscriptionStatus");
            if (state.equals("failedRenewTpay")) {
                if (!contains(tpay(server).getAsJsonArray("billableNumbers"), text(member, "mobile")))
                    return envelope(false, "Your mobile balance is not enough for this subscription.", null);
                grant(member, "Mobile number");
            } else if (state.equals("failedRenewGate2play")) {
                if (!contains(section(server).getAsJsonObject("card").getAsJsonArray("confirmedTokens"), text(member, "cardToken")))
                    return envelope(false, "Your card was declined. Please try another payment method.", null);
                grant(member, "Credit card");
            } else
                return envelope(false, "You have no renewal to pay.", null);
            member.remove("subscriptionStatus");
            JsonObject data = new JsonObject();
            data.addProperty("subscriptionId", String.valueOf(nextId(server)));
            data.addProperty("memberPaymentInfoId", String.valueOf(nextId(server)));
            return envelope(true, "", data);
        });

        server.on("Subscription/sendVerificationPin", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            // The PIN goes by SMS to the member's verified mobile number.
            if (member == null || !text(member, "phoneVerified").equals("1"))
                return envelope(false, "Your mobile number is not verified.", null);
            JsonObject partners = section(server).getAsJsonObject("partners");
            int id = nextId(server);
            JsonObject pin = new JsonObject();
            pin.addProperty("memberId", text(member, "id"));
            pin.addProperty("token", "t" + id);
            pin.addProperty("pin", pinOf(id));
            partners.add("pin" + text(member, "id"), pin);
            sendPin(server, text(member, "mobile"), text(member, "id"), text(pin, "pin"));
            JsonObject data = new JsonObject();
            data.addProperty("token", text(pin, "token"));
            data.addProperty("expires_in", "300");
            data.addProperty("retry_in", "60");
            return envelope(true, "", data);
        });
        server.on("Subscription/validatePartnerMember", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            JsonObject partners = section(server).getAsJsonObject("partners");
            JsonObject pin = member == null ? null : partners.getAsJsonObject("pin" + text(member, "id"));
            if (pin == null || !text(pin, "token").equals(text(body, "token")) || !text(pin, "pin").equals(text(body, "pinCode")))
                return envelope(false, "The PIN code is not correct.", null);
            if (!text(member, "isComplete").equals("1"))
                return envelope(false, "User is not active", null);
            if (!contains(partners.getAsJsonArray("members"), text(body, "partnerId") + "/" + text(member, "id")))
                return envelope(false, "This partner does not list you as a member.", null);
            grant(member, "Partner");
            return envelope(true, "You are subscribed through your partner.", null);
        });

        server.on("Insurance/getInsuranceCountries", body -> {
            JsonObject reply = new JsonObject();
            reply.add("countries", insurance(server).getAsJsonArray("countries").deepCopy());
            return flat(true, reply);
        });
        server.on("Insurance/getInsuranceCompaniesByCountry", body -> {
            JsonArray companies = new JsonArray();
            for (JsonElement company : insurance(server).getAsJsonArray("companies")) {
                if (text(company.getAsJsonObject(), "country_id").equals(text(body, "country_id")))
                    companies.add(company.deepCopy());
            }
            JsonObject reply = new JsonObject();
            reply.add("insuranceCompanies", companies);
            return flat(companies.size() > 0, reply);
        });
        server.on("Insurance/isValidMemberInsurance", body -> {
            JsonObject member = server.member(text(body, "member_id"));
            JsonObject reply = new JsonObject();
            boolean valid = member != null && contains(insurance(server).getAsJsonArray("cards"),
                    text(body, "insurance_location_id") + "/" + text(body, "insurance_number"));
            reply.addProperty("valid", valid ? "1" : "0");
            reply.addProperty("subscription_id", valid ? String.valueOf(nextId(server)) : "0");
            reply.addProperty("errorMessage", valid ? "" : "Your insurance does not cover this number.");
            if (valid)
                grant(member, "Insurance");
            return flat(true, reply);
        });
    }

    /** The subscription status: subscribed, a state that test code gave the member, or not subscribed. */
    private static JsonObject status(BackendServer server, JsonObject body) {
        JsonObject member = server.member(text(body, "memberId"));
        if (member == null)
            return flat(false, null);
        JsonObject payment = section(server);
        JsonObject data = new JsonObject();
        data.addProperty("planId", text(payment, "planId"));
        data.addProperty("gender", text(member, "gender"));
        JsonObject birth = member.getAsJsonObject("birth");
        data.addProperty("dateOfBirth", text(birth, "year") + "-" + text(birth, "month") + "-" + text(birth, "day"));
        data.addProperty("phoneNumber", text(member, "mobile"));
        data.addProperty("phoneVerified", text(member, "phoneVerified").equals("1") ? "1" : "0");
        if (member.has("subscribed") && member.get("subscribed").getAsBoolean())
            return envelope(true, "", data);
        String state = text(member, "subscriptionStatus");
        if (!state.isEmpty()) {
            JsonObject page = payment.getAsJsonObject("statusPages").getAsJsonObject(state);
            if (page != null) {
                for (String key : page.keySet())
                    data.add(key, page.get(key).deepCopy());
            }
            return envelope(false, state, data);
        }
        JsonObject offer = payment.getAsJsonObject("notSubscribed");
        for (String key : offer.keySet())
            data.add(key, offer.get(key).deepCopy());
        for (Map.Entry<String, JsonElement> method : data.getAsJsonObject("payment_methods").entrySet())
            method.getValue().getAsJsonObject().addProperty("image", server.imageUrl(text(method.getValue().getAsJsonObject(), "image")));
        JsonObject coupon = coupon(server, text(body, "couponCode"));
        if (coupon != null) {
            for (String key : coupon.keySet()) {
                if (!key.equals("code"))
                    data.add(key, coupon.get(key).deepCopy());
            }
        }
        return envelope(false, "notSubscribed", data);
    }

    /** A card payment: the member is subscribed if the gateway confirmed the token, else declined. */
    private static JsonObject cardResult(BackendServer server, JsonObject member, String token) {
        JsonObject data = new JsonObject();
        if (member == null || token.isEmpty()
                || !contains(section(server).getAsJsonObject("card").getAsJsonArray("confirmedTokens"), token)) {
            data.addProperty("memberPlanId", 0);
            return envelope(false, "The payment was declined.", data);
        }
        grant(member, "Credit card");
        data.addProperty("memberPlanId", nextId(server));
        return envelope(true, "", data);
    }

    /** Creates (or, for a repeated request, finds) a T-Pay contract and sends its PIN to the number. */
    private static JsonObject contract(BackendServer server, JsonObject body) {
        JsonObject tpay = tpay(server);
        JsonObject operator = null;
        for (JsonElement e : tpay.getAsJsonArray("operators")) {
            if (text(e.getAsJsonObject(), "id").equals(text(body, "operatorCode")))
                operator = e.getAsJsonObject();
        }
        if (operator == null || server.member(text(body, "memberId")) == null)
            return envelope(false, "Please choose your mobile operator.", null);
        String mobile = text(body, "mobileNumber");
        String local = mobile.startsWith(text(tpay, "countryCode") + " ") ? mobile.substring(mobile.indexOf(' ') + 1) : "";
        boolean ofOperator = false;
        for (JsonElement prefix : operator.getAsJsonArray("operatorPrefix"))
            ofOperator |= local.startsWith(prefix.getAsString());
        JsonObject data = new JsonObject();
        if (!local.matches("[0-9]{9}") || !ofOperator) {
            data.addProperty("tpayTransactionId", "0");
            data.addProperty("errorMessage", "This is not a valid " + text(operator, "name") + " mobile number.");
            return envelope(true, "", data);
        }
        JsonObject contract = pendingContract(server, text(body, "memberId"));
        if (contract == null || !text(contract, "mobile").equals(mobile)) {
            int id = nextId(server);
            contract = new JsonObject();
            contract.addProperty("id", String.valueOf(id));
            contract.addProperty("memberId", text(body, "memberId"));
            contract.addProperty("mobile", mobile);
            contract.addProperty("operatorId", text(operator, "id"));
            contract.addProperty("pin", pinOf(id));
            contract.addProperty("sent", 1);
            contract.addProperty("status", "pending");
            contract.addProperty("couponCode", text(body, "couponCode"));
            tpay.getAsJsonArray("contracts").add(contract);
            sendPin(server, mobile, text(body, "memberId"), text(contract, "pin"));
        }
        data.addProperty("tpayTransactionId", text(contract, "id"));
        data.addProperty("paymentDescription", text(tpay, "paymentDescription"));
        data.addProperty("footerText", text(operator, "footerText"));
        return envelope(true, "", data);
    }

    private static JsonObject pendingContract(BackendServer server, String memberId) {
        JsonObject found = null;
        for (JsonElement e : tpay(server).getAsJsonArray("contracts")) {
            JsonObject contract = e.getAsJsonObject();
            if (text(contract, "memberId").equals(memberId) && text(contract, "status").equals("pending"))
                found = contract;
        }
        return found;
    }

    private static JsonObject coupon(BackendServer server, String code) {
        for (JsonElement e : section(server).getAsJsonArray("coupons")) {
            if (!code.trim().isEmpty() && text(e.getAsJsonObject(), "code").equals(code.trim()))
                return e.getAsJsonObject();
        }
        return null;
    }

    /** The member is subscribed from now on (the profile screens read paymentMethod). */
    private static void grant(JsonObject member, String paymentMethod) {
        member.addProperty("subscribed", true);
        member.addProperty("paymentMethod", paymentMethod);
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement e : values) {
            if (e.getAsString().equals(value))
                return true;
        }
        return false;
    }

    private static int nextId(BackendServer server) {
        int id = section(server).get("lastId").getAsInt() + 1;
        section(server).addProperty("lastId", id);
        return id;
    }

    /** The PIN goes by SMS, into account.outbox. */
    private static void sendPin(BackendServer server, String mobile, String memberId, String pin) {
        Account.send(server, "sms", mobile, server.member(memberId)).addProperty("code", pin);
    }

    private static String pinOf(int id) {
        return String.format(Locale.ROOT, "%04d", (id * 7919) % 10000);
    }

    static JsonObject section(BackendServer server) {
        return server.data.getAsJsonObject("payment");
    }

    private static JsonObject tpay(BackendServer server) {
        return section(server).getAsJsonObject("tpay");
    }

    private static JsonObject insurance(BackendServer server) {
        return section(server).getAsJsonObject("insurance");
    }
}
