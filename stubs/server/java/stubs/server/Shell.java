/* The backend replacement's answers for the start and the app's shell (update check, push
 * registration, appInit, landing images, log out, free calls). */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static stubs.server.BackendServer.envelope;
import static stubs.server.BackendServer.flat;
import static stubs.server.BackendServer.text;

class Shell {

    static void register(final BackendServer server) {
        // An update is offered below the latest version code, and may be put off down to the lowest supported one.
        server.on("ApiUpdate/checkApiVersion", body -> {
            JsonObject reply = server.data.getAsJsonObject("apiVersion").deepCopy();
            int versionCode = body.get("versionCode").getAsInt();
            reply.addProperty("isUpdate", versionCode < reply.remove("latestVersionCode").getAsInt() ? 1 : 0);
            reply.addProperty("isCancelable", versionCode >= reply.remove("lowestVersionCode").getAsInt() ? 1 : 0);
            return reply;
        });
        // Registers the device's push token for the member; pushes go to the member's "devices".
        server.on("Member/checkParseStatus", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            if (member == null)
                return envelope(false, "memberNotFound", null);
            String token = text(body, "registration_id");
            if (!token.isEmpty() && !devices(member).contains(new JsonPrimitive(token)))
                devices(member).add(token);
            return envelope(true, "", null);
        });
        server.on("Member/appInit", body -> envelope(true, "", server.data.getAsJsonObject("appInit").deepCopy()));
        server.on("Content/getImagesSlider", body -> {
            JsonArray urls = new JsonArray();
            for (JsonElement name : server.array("sliderImages")) {
                urls.add(server.imageUrl(name.getAsString()));
            }
            JsonObject data = new JsonObject();
            data.add("imageUrls", urls);
            return envelope(true, "", data);
        });
        // Logging out stops the pushes to the device that logs out.
        server.on("Member/membermobilelogout", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            if (member == null)
                return flat(false, null);
            devices(member).remove(new JsonPrimitive(text(body, "registrationID")));
            return flat(true, null);
        });
        // The member's referral code (made once, then kept) and the texts that share it.
        server.on("Member/getFreeCallsDetails", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            if (member == null)
                return envelope(false, "memberNotFound", null);
            if (text(member, "referralCode").isEmpty())
                member.addProperty("referralCode", "SV" + text(member, "id"));
            String code = text(member, "referralCode");
            JsonObject data = new JsonObject();
            data.addProperty("referralCode", code);
            for (java.util.Map.Entry<String, JsonElement> text : server.data.getAsJsonObject("freeCalls").entrySet())
                data.addProperty(text.getKey(), text.getValue().getAsString().replace("{code}", code));
            return envelope(true, "", data);
        });
    }

    private static JsonArray devices(JsonObject member) {
        if (!member.has("devices"))
            member.add("devices", new JsonArray());
        return member.getAsJsonArray("devices");
    }
}
