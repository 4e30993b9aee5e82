/* The backend replacement's answers for the account screens. */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static stubs.server.BackendServer.envelope;
import static stubs.server.BackendServer.flat;
import static stubs.server.BackendServer.text;

class Account {

    static void register(final BackendServer server) {
        // Read raw by ProfileActivity and through SNR by VerifyAccountFragment: top level, no process_success.
        server.on("Member/getMemberInfo", body -> {
            JsonObject record = server.member(text(body, "memberId"));
            JsonObject reply = new JsonObject();
            if (record == null) {
                reply.addProperty("msg", "No such member.");
                return flat(false, reply);
            }
            reply.addProperty("mobile", text(record, "mobile"));
            JsonObject member = new JsonObject();
            for (String key : new String[]{"nickName", "firstName", "lastName", "city", "email", "imagePathSmall"})
                member.addProperty(key, text(record, key));
            member.addProperty("gender", record.get("gender").getAsInt());
            member.add("date", record.has("birth") ? record.get("birth").deepCopy() : new JsonObject());
            member.add("country", record.get("country").deepCopy());
            reply.add("member", member);
            return flat(true, reply);
        });

        // member{mobile, firstName, lastName, nickName, email, gender, date{year,month,day}, city, country (id)};
        // password in plain text, only when the caller sets one.
        server.on("Member/setMemberInfo", body -> {
            JsonObject record = server.member(text(body, "memberId"));
            JsonObject member = body.has("member") ? body.getAsJsonObject("member") : new JsonObject();
            String email = text(member, "email").trim();
            if (record == null)
                return envelope(false, "No such member.", null);
            if (text(member, "firstName").trim().isEmpty() || text(member, "lastName").trim().isEmpty())
                return envelope(false, "Please enter your first and last name.", null);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return envelope(false, "Please enter a valid email address.", null);
            for (JsonElement other : server.array("members")) {
                if (other.getAsJsonObject() != record && text(other.getAsJsonObject(), "email").equalsIgnoreCase(email))
                    return envelope(false, "This email is already registered.", null);
            }
            for (String key : new String[]{"firstName", "lastName", "nickName", "mobile", "city"}) {
                if (member.has(key) && !text(member, key).isEmpty())
                    record.addProperty(key, text(member, key).trim());
            }
            record.addProperty("email", email);
            if (member.has("gender"))
                record.addProperty("gender", member.get("gender").getAsInt());
            JsonObject date = member.has("date") ? member.getAsJsonObject("date") : new JsonObject();
            if (date.has("year") && date.get("year").getAsInt() > 0) {
                JsonObject birth = new JsonObject();
                for (String key : new String[]{"day", "month", "year"})
                    birth.addProperty(key, text(date, key));
                record.add("birth", birth);
            }
            if (member.has("country") && !text(member, "country").equals(text(record.getAsJsonObject("country"), "id"))) {
                JsonObject country = new JsonObject();
                country.addProperty("id", text(member, "country"));
                country.addProperty("arabicName", "");
                record.add("country", country);
            }
            if (!text(body, "password").isEmpty())
                record.addProperty("password", sha1(text(body, "password")));
            return envelope(true, "Your profile has been saved.", null);
        });
    }

    /** As the app's HashText: 40 lowercase hex digits of the UTF-8 bytes. */
    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
