/* The backend replacement's answers for the profile screens: password, the member's subscription,
 * the plan, the reasons a member gives, unsubscribing and the transaction history. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import static stubs.server.BackendServer.envelope;
import static stubs.server.BackendServer.flat;
import static stubs.server.BackendServer.text;

class Profile {

    static void register(final BackendServer server) {
        // JsonGetter + ActionDataLoader: read raw, "success" and "msg".
        server.on("Member/setPassword", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            JsonObject reply = new JsonObject();
            boolean ok = member != null && text(body, "password").matches("[0-9a-f]{40}");
            if (ok)
                member.addProperty("password", text(body, "password"));
            reply.addProperty("msg", ok ? "Your password has been changed." : "Your password could not be changed.");
            return flat(ok, reply);
        });

        server.on("Subscription/getMemberSubscription", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            JsonObject subscription = member == null ? null : subscription(server, member);
            if (subscription == null)
                return envelope(false, "You have no subscription.", null);
            JsonObject plan = plan(server, text(subscription, "planId"));
            JsonObject data = new JsonObject();
            data.addProperty("unsubscribeFlag", text(subscription, "status").equals("active") ? "1" : "0");
            data.addProperty("planName", text(plan, "planName"));
            data.addProperty("planType", text(plan, "planType"));
            data.addProperty("paymentMethod", text(subscription, "paymentMethod"));
            data.addProperty("renewalDate", text(subscription, "renewalDate"));
            data.addProperty("priceLocal", text(plan, "priceLocal"));
            data.addProperty("localCurrency", currency(plan, body));
            data.addProperty("subscriptionHistoryId", text(subscription, "id"));
            data.addProperty("dailyPaymentDescription", text(plan, "dailyPaymentDescription"));
            return envelope(true, "", data);
        });

        // The plan of the member's subscription, else the first plan; the price in the request's language.
        server.on("Subscription/getSubscriptionPlan", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            JsonObject subscription = member == null ? null : subscription(server, member);
            JsonObject plan = plan(server, subscription == null ? "" : text(subscription, "planId"));
            JsonObject data = new JsonObject();
            data.addProperty("price", text(plan, "priceLocal") + " " + currency(plan, body));
            data.addProperty("videoId", text(plan, "videoId"));
            return envelope(true, "", data);
        });

        // One set of reasons per "<action>/<serviceTypeId>" (unsubscribe/21 here; other screens add theirs).
        server.on("Member/getCategorizedServiceReason", body -> {
            JsonArray groups = reasons(server, text(body, "action") + "/" + text(body, "serviceTypeId"));
            if (groups == null)
                return envelope(false, "There are no reasons for this request.", null);
            JsonArray reasons = new JsonArray();
            for (JsonElement group : groups) {
                JsonObject reason = group.getAsJsonObject().deepCopy();
                reason.addProperty("reasonImagePath", server.imageUrl(text(reason, "reasonImage")));
                reason.remove("reasonImage");
                reasons.add(reason);
            }
            JsonObject data = new JsonObject();
            data.add("reasons", reasons);
            return envelope(true, "", data);
        });

        server.on("Subscription/unsubscribeService", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            JsonObject subscription = member == null ? null : subscription(server, member);
            if (subscription == null || !text(subscription, "status").equals("active"))
                return envelope(false, "You have no active subscription.", null);
            JsonArray reasonIds = body.has("reasonId") && body.get("reasonId").isJsonArray() ? body.getAsJsonArray("reasonId") : new JsonArray();
            String other = text(body, "otherReason").trim();
            if (reasonIds.size() == 0 && other.isEmpty())
                return envelope(false, "Please choose a reason or write your feedback.", null);
            Set<String> known = new HashSet<>();
            for (JsonElement group : reasons(server, "unsubscribe/21")) {
                JsonArray subs = group.getAsJsonObject().getAsJsonArray("subReasonsList");
                for (JsonElement sub : subs == null ? new JsonArray() : subs)
                    known.add(text(sub.getAsJsonObject(), "reasonId"));
            }
            for (JsonElement id : reasonIds) {
                if (!known.contains(id.getAsString()))
                    return envelope(false, "Please choose one of the listed reasons.", null);
            }
            subscription.addProperty("status", "unsubscribed");
            member.addProperty("subscribed", false);
            addHistory(server, member, subscription, "unsubscribe", LocalDate.now().toString());
            JsonObject feedback = new JsonObject();
            feedback.addProperty("memberId", text(member, "id"));
            feedback.addProperty("subscriptionId", text(subscription, "id"));
            feedback.add("reasonIds", reasonIds.deepCopy());
            feedback.addProperty("otherReason", other);
            section(server).getAsJsonArray("unsubscribeFeedback").add(feedback);
            JsonObject data = new JsonObject();
            data.addProperty("subscriptionId", text(subscription, "id"));
            return envelope(true, "Your subscription has been cancelled.", data);
        });

        // The member's transactions, newest first, one page from "offset".
        server.on("Subscription/getSubscriptionWithPayment", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            if (member == null)
                return envelope(false, "No such member.", null);
            subscription(server, member);
            JsonArray mine = new JsonArray();
            JsonArray history = section(server).getAsJsonArray("history");
            for (int i = history.size() - 1; i >= 0; i--) {
                JsonObject record = history.get(i).getAsJsonObject();
                if (text(record, "memberId").equals(text(member, "id"))) {
                    JsonObject row = record.deepCopy();
                    row.remove("memberId");
                    mine.add(row);
                }
            }
            int offset = text(body, "offset").isEmpty() ? 0 : Integer.parseInt(text(body, "offset"));
            int pageSize = section(server).get("pageSize").getAsInt();
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(mine.size(), offset + pageSize); i++)
                page.add(mine.get(i));
            JsonObject data = new JsonObject();
            data.add("paymentHistory", page);
            return envelope(true, "", data);
        });
    }

    static JsonObject section(BackendServer server) {
        return server.data.getAsJsonObject("profile");
    }

    static JsonObject plan(BackendServer server, String id) {
        JsonArray plans = section(server).getAsJsonArray("plans");
        for (JsonElement plan : plans) {
            if (text(plan.getAsJsonObject(), "id").equals(id))
                return plan.getAsJsonObject();
        }
        return plans.get(0).getAsJsonObject();
    }

    static String currency(JsonObject plan, JsonObject body) {
        return text(plan.getAsJsonObject("currency"), text(body, "language").equals("ar") ? "ar" : "en");
    }

    static JsonArray reasons(BackendServer server, String key) {
        JsonElement groups = section(server).getAsJsonObject("reasons").get(key);
        return groups == null ? null : groups.getAsJsonArray();
    }

    /**
     * The member's latest subscription: active while the member is subscribed, or unsubscribed and
     * running to its renewal date; null when there is none. A member made subscribed without a
     * running subscription gets one on the first plan, starting today.
     */
    static JsonObject subscription(BackendServer server, JsonObject member) {
        JsonArray subscriptions = section(server).getAsJsonArray("subscriptions");
        JsonObject latest = null;
        for (JsonElement s : subscriptions) {
            if (text(s.getAsJsonObject(), "memberId").equals(text(member, "id")))
                latest = s.getAsJsonObject();
        }
        boolean subscribed = member.has("subscribed") && member.get("subscribed").getAsBoolean();
        boolean active = latest != null && text(latest, "status").equals("active");
        if (subscribed && !active) {
            JsonObject plan = plan(server, "");
            LocalDate today = LocalDate.now();
            latest = new JsonObject();
            latest.addProperty("id", String.valueOf(5001 + subscriptions.size()));
            latest.addProperty("memberId", text(member, "id"));
            latest.addProperty("planId", text(plan, "id"));
            latest.addProperty("paymentMethod", member.has("paymentMethod") ? text(member, "paymentMethod")
                    : text(section(server), "paymentMethod"));
            latest.addProperty("renewalDate", today.plusDays(plan.get("days").getAsInt()).toString());
            latest.addProperty("status", "active");
            subscriptions.add(latest);
            addHistory(server, member, latest, "new", today.toString());
            return latest;
        }
        if (latest == null || (active && !subscribed)
                || LocalDate.parse(text(latest, "renewalDate")).isBefore(LocalDate.now()))
            return null;
        return latest;
    }

    static void addHistory(BackendServer server, JsonObject member, JsonObject subscription, String type, String date) {
        JsonObject record = new JsonObject();
        record.addProperty("memberId", text(member, "id"));
        record.addProperty("subscriptionType", type);
        record.addProperty("serviceName", text(plan(server, text(subscription, "planId")), "planName"));
        record.addProperty("paymentUsed", text(subscription, "paymentMethod"));
        record.addProperty("subscriptionDate", date);
        section(server).getAsJsonArray("history").add(record);
    }
}
