/* The backend replacement's answers for the account screens: log in (email or phone), Facebook,
 * registration, member info, forgot password (email, and phone with a code and a reset), the
 * public question and the member's mobile. Passwords are kept as HashText.sha1 makes them
 * (40 lowercase hex digits); phone numbers are compared by their digits whatever their format;
 * what the server "sends" (an email, an SMS code) goes into account.outbox. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

import static stubs.server.BackendServer.envelope;
import static stubs.server.BackendServer.flat;
import static stubs.server.BackendServer.text;

/**
 * register binds each backend call to a lambda that reads and changes the shared in-memory tree,
 * through server.array("members") and the "account" object's facebookSignIns, publicConsultations
 * and outbox. BackendServer runs each lambda under its own lock, so these unsynchronized edits do
 * not interleave. Each lookup scans the members array in order and returns the first match, so a
 * duplicate email or phone resolves to the earliest record. Resetting a password by phone takes
 * three calls: forgotPasswordMobile puts a coded SMS in the outbox, sendVerifyMobileCode marks it
 * verified, and resetPassword accepts it once and marks it used. Most calls answer with envelope;
 * some use flat, which puts success beside top-level fields.
 */
class Account {

    /**
     * One generator serves both the 4-digit SMS codes and the reset tokens.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final BackendServer server) {
        server.on("Member/membermobilelogin", body -> {
            // The "email" field may hold a phone number; findByLogin searches by email only when
            // the value contains "@".
            JsonObject member = findByLogin(server, text(body, "email"));
            // A member made through facebookLogin keeps the empty password newMember gives and so
            // never passes here. Otherwise the body's password must equal the stored 40-digit hex
            // hash in either letter case, so the client has to send the hash rather than the plain
            // text.
            if (member == null || text(member, "password").isEmpty()
                    || !text(member, "password").equalsIgnoreCase(text(body, "password")))
                return envelope(false, "Wrong email or password", null);
            // Runs before the reply is built, so a question asked before signing in is claimed by
            // this member.
            linkPublicConsultation(server, body, member);
            JsonObject data = new JsonObject();
            data.add("member", loginReply(server, member));
            return envelope(true, "", data);
        });

        server.on("Member/registrationNew", body -> {
            JsonObject given = body.has("member") ? body.getAsJsonObject("member") : new JsonObject();
            String email = text(given, "email").trim();
            String mobile = text(given, "mobile");
            // The checks run in order and the first failure is the one reported. For example,
            // email "a@b" with password "12345" gives the password message. digits drops leading
            // zeros, so "0791234" counts as 6 digits and is refused. Duplicates are only looked
            // for once the input is valid.
            String problem = email.isEmpty() || !email.contains("@") ? "Please enter a valid email"
                    : text(given, "password").length() < 6 ? "Password must be at least 6 characters"
                    : digits(mobile).length() < 8 ? "Please enter a valid mobile number"
                    : findByEmail(server, email) != null ? "This email is already registered"
                    : findByPhone(server, mobile) != null ? "This mobile number is already registered" : null;
            if (problem != null)
                return envelope(false, problem, message(problem));
            // newMember sets nickName to the first name; a non-empty nickName given here replaces
            // it.
            JsonObject member = newMember(server, text(given, "firstName"), text(given, "lastName"), email, mobile);
            if (!text(given, "nickName").isEmpty())
                member.addProperty("nickName", text(given, "nickName"));
            // Registration receives the plain password and hashes it, which gives the 40-digit hex
            // form that login compares against.
            member.addProperty("password", sha1(text(given, "password")));
            // An absent gender is stored as -1, the same "unset" value that setMemberInfo ignores.
            member.addProperty("gender", given.has("gender") ? given.get("gender").getAsInt() : -1);
            // "1990-05-07" splits into three parts, and birth stores day "7", month "5" and year
            // "1990". An empty date splits into one part and gives an empty object.
            member.add("birth", birth(text(given, "date_of_birth").split("-")));
            // The member must be in the array before linkPublicConsultation, which reads its id.
            server.array("members").add(member);
            linkPublicConsultation(server, body, member);
            // The text goes both into success_message and into data.msg.
            return envelope(true, "Your account was created", message("Your account was created"));
        });

        server.on("Member/checkFacebookStatus", body -> {
            String userId = text(body, "userID");
            // Both the user id and a non-empty access token are required; the token itself is not
            // checked further.
            if (userId.isEmpty() || text(body, "accessToken").isEmpty())
                return flat(false, message("Facebook sign-in failed"));
            JsonObject member = findBy(server, "facebookId", userId);
            if (member == null) {
                // Unknown to this server yet: the email Facebook gave is kept for the sign-up.
                state(server).getAsJsonObject("facebookSignIns").addProperty(userId, text(body, "email"));
                // This answer carries only success "0" with no msg, unlike the sign-in failure
                // above, which includes a msg.
                return flat(false, null);
            }
            linkPublicConsultation(server, body, member);
            JsonObject reply = new JsonObject();
            reply.add("member", loginReply(server, member));
            return flat(true, reply);
        });

        server.on("Member/facebookLogin", body -> {
            // Here the Facebook fields sit inside authResponse, whereas checkFacebookStatus reads
            // them at the top level.
            JsonObject auth = body.has("authResponse") ? body.getAsJsonObject("authResponse") : new JsonObject();
            String userId = text(auth, "userID");
            if (userId.isEmpty() || text(auth, "accessToken").isEmpty())
                return flat(false, message("Facebook sign-in failed"));
            JsonObject member = findBy(server, "facebookId", userId);
            if (member == null) {
                JsonObject signIns = state(server).getAsJsonObject("facebookSignIns");
                // With isFacebookEmail "true", the email comes from what checkFacebookStatus
                // stored for this user. If that call never happened, text gives "", which fails as
                // an invalid email.
                String email = "true".equals(text(body, "isFacebookEmail")) ? text(signIns, userId) : text(body, "email").trim();
                String mobile = text(body, "mobile");
                // These are the same checks as registration except the password, since a Facebook
                // member is created without one.
                String problem = email.isEmpty() || !email.contains("@") ? "Please enter a valid email"
                        : digits(mobile).length() < 8 ? "Please enter a valid mobile number"
                        : findByEmail(server, email) != null ? "This email is already registered"
                        : findByPhone(server, mobile) != null ? "This mobile number is already registered" : null;
                if (problem != null)
                    return flat(false, message(problem));
                String name = text(body, "name").trim();
                int space = name.indexOf(' ');
                // The name splits at its first space: "Ali Bin Omar" gives "Ali" and "Bin Omar",
                // and "Ali" gives "Ali" and "".
                member = newMember(server, space < 0 ? name : name.substring(0, space),
                        space < 0 ? "" : name.substring(space + 1).trim(), email, mobile);
                // An authType of 1 marks the Facebook account; newMember sets 0.
                member.addProperty("authType", 1);
                member.addProperty("facebookId", userId);
                server.array("members").add(member);
                // The stored Facebook email is dropped once the account exists; later sign-ins
                // find the member by facebookId.
                signIns.remove(userId);
            }
            linkPublicConsultation(server, body, member);
            JsonObject reply = new JsonObject();
            reply.add("member", loginReply(server, member));
            return flat(true, reply);
        });

        server.on("Member/getMemberInfo", body -> {
            // The id must match the stored string exactly.
            JsonObject member = server.member(text(body, "memberId"));
            if (member == null)
                return envelope(false, "Member not found", null);
            JsonObject info = new JsonObject();
            info.addProperty("nickName", text(member, "nickName"));
            info.addProperty("firstName", text(member, "firstName"));
            info.addProperty("lastName", text(member, "lastName"));
            info.addProperty("city", text(member, "city"));
            info.addProperty("email", text(member, "email"));
            info.addProperty("gender", member.get("gender").getAsInt());
            // A deep copy, so the reply holds its own object and does not share the stored birth
            // object.
            info.add("date", member.has("birth") ? member.getAsJsonObject("birth").deepCopy() : new JsonObject());
            JsonObject country = new JsonObject();
            JsonObject stored = member.has("country") ? member.getAsJsonObject("country") : new JsonObject();
            // A member without a stored country id is reported as country "0".
            country.addProperty("id", text(stored, "id").isEmpty() ? "0" : text(stored, "id"));
            country.addProperty("arabicName", text(stored, "arabicName"));
            info.add("country", country);
            info.addProperty("imagePathSmall", image(server, member));
            JsonObject reply = new JsonObject();
            // The mobile goes beside member, not inside it, and is stored without its "+".
            reply.addProperty("mobile", text(member, "mobile"));
            reply.add("member", info);
            return flat(true, reply);
        });

        server.on("Member/setMemberInfo", body -> {
            JsonObject member = server.member(text(body, "memberId"));
            if (member == null)
                return envelope(false, "Member not found", null);
            JsonObject given = body.has("member") ? body.getAsJsonObject("member") : new JsonObject();
            String email = text(given, "email").trim();
            String mobile = text(given, "mobile");
            // An empty email finds no owner, and a mobile with fewer than 7 digits finds no phone
            // owner, so blank fields pass these checks.
            JsonObject owner = findByEmail(server, email);
            JsonObject phoneOwner = findByPhone(server, mobile);
            // An empty email is allowed here and keeps the stored one. The password is read from
            // the body's top level, not from member, and its length is checked before hashing.
            String problem = !email.isEmpty() && !email.contains("@") ? "Please enter a valid email"
                    : owner != null && owner != member ? "This email is already registered"
                    : phoneOwner != null && phoneOwner != member ? "This mobile number is already registered"
                    : body.has("password") && text(body, "password").length() < 6 ? "Password must be at least 6 characters" : null;
            if (problem != null)
                return envelope(false, problem, null);
            // Fields sent empty (or unset: gender -1, year 0, country 0) keep what is stored.
            for (String key : new String[]{"firstName", "lastName", "nickName", "city"}) {
                if (!text(given, key).trim().isEmpty())
                    member.addProperty(key, text(given, key).trim());
            }
            if (!email.isEmpty())
                member.addProperty("email", email);
            // A mobile with fewer than 8 digits is not an error here; the stored number is kept.
            // Only "+" is stripped, so "+962 79 1234567" is saved as "962 79 1234567".
            if (digits(mobile).length() >= 8)
                member.addProperty("mobile", mobile.replace("+", "").trim());
            if (given.has("gender") && given.get("gender").getAsInt() >= 0)
                member.addProperty("gender", given.get("gender").getAsInt());
            JsonObject date = given.has("date") ? given.getAsJsonObject("date") : new JsonObject();
            // The whole birth object is replaced only when the year is positive, for example {year
            // "1985", month "3", day "9"}.
            if (!text(date, "year").isEmpty() && Integer.parseInt(text(date, "year")) > 0)
                member.add("birth", birth(new String[]{text(date, "year"), text(date, "month"), text(date, "day")}));
            if (!text(given, "country").isEmpty() && !text(given, "country").equals("0")) {
                JsonObject country = member.has("country") ? member.getAsJsonObject("country") : new JsonObject();
                // A changed id replaces the country with an empty arabicName; the same id keeps
                // the stored name.
                if (!text(country, "id").equals(text(given, "country"))) {
                    country = new JsonObject();
                    country.addProperty("id", text(given, "country"));
                    country.addProperty("arabicName", "");
                    member.add("country", country);
                }
            }
            if (body.has("password"))
                member.addProperty("password", sha1(text(body, "password")));
            // This only ever sets "1"; a member missing one of these fields keeps whatever
            // isComplete already holds.
            if (!text(member, "email").isEmpty() && !text(member, "password").isEmpty()
                    && !text(member, "firstName").isEmpty() && !text(member, "lastName").isEmpty())
                member.addProperty("isComplete", "1");
            return envelope(true, "Your information was saved", null);
        });

        server.on("Member/forgotpassword", body -> {
            JsonObject member = findByEmail(server, text(body, "email").trim());
            JsonObject reply = new JsonObject();
            if (member == null) {
                reply.addProperty("msg", "This email is not registered");
                // A member of "0" signals the unknown email.
                reply.addProperty("member", "0");
                return flat(false, reply);
            }
            // The token is only kept on the outbox entry and is not returned in the reply.
            JsonObject mail = send(server, "email", text(member, "email"), member);
            mail.addProperty("token", token());
            reply.addProperty("msg", "We sent you an email to reset your password");
            reply.addProperty("member", text(member, "id"));
            return flat(true, reply);
        });

        server.on("Member/forgotPasswordMobile", body -> {
            // samePhone matches any format of the number, e.g. "0791234567" finds a member stored
            // as "962791234567".
            JsonObject member = findByPhone(server, text(body, "mobile"));
            if (member == null)
                return envelope(false, "This mobile number is not registered", null);
            // The SMS goes to the stored number in the form "+" plus digits, and the same string
            // comes back as phone, which sentCode then compares with samePhone.
            String phone = "+" + digits(text(member, "mobile"));
            JsonObject sms = send(server, "sms", phone, member);
            // The code is zero-padded to four digits: a draw of 42 gives "0042". Only the outbox
            // holds it; the reply does not.
            sms.addProperty("code", String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000)));
            sms.addProperty("token", token());
            JsonObject data = new JsonObject();
            // The caller gets the token and must send it back with the phone and pinCode in the
            // next two calls.
            data.addProperty("token", text(sms, "token"));
            data.addProperty("phone", phone);
            return envelope(true, "", data);
        });

        server.on("Member/sendVerifyMobileCode", body -> {
            // A match needs the same token, the same phone and the same code on an unused SMS
            // entry.
            JsonObject sms = sentCode(server, body);
            if (sms == null)
                return envelope(false, "The code is not correct", null);
            // Verifying can be repeated; the entry stays open until resetPassword marks it used.
            sms.addProperty("verified", true);
            return envelope(true, "", null);
        });

        server.on("Member/resetPassword", body -> {
            JsonObject sms = sentCode(server, body);
            // The new password must already be a 40-character SHA-1 hex, and the code must have
            // been verified first.
            if (sms == null || !sms.has("verified") || text(body, "password").length() != 40)
                return envelope(false, "The code is not correct", null);
            // Marking the entry used makes sentCode skip it, so one code changes the password only
            // once.
            sms.addProperty("used", true);
            // The member comes from the id recorded when the SMS was sent, not from the request.
            server.member(text(sms, "memberId")).addProperty("password", text(body, "password").toLowerCase());
            return envelope(true, "Your password has been changed", null);
        });

        server.on("Consultation/setPublicConsultation", body -> {
            String question = text(body, "consultationBody").trim();
            // The question is measured after trimming, so padding with spaces does not reach 10
            // characters.
            if (question.length() < 10)
                return envelope(false, "Your question must be at least 10 characters", null);
            JsonArray questions = state(server).getAsJsonArray("publicConsultations");
            JsonObject consultation = new JsonObject();
            // Ids are consecutive: with 2 questions stored, the new one gets "3".
            consultation.addProperty("id", String.valueOf(questions.size() + 1));
            consultation.addProperty("consultationBody", question);
            consultation.addProperty("gender", text(body, "gender"));
            consultation.addProperty("birthdate", text(body, "birthdate"));
            // The empty memberId marks the question as unclaimed until linkPublicConsultation sets
            // it.
            consultation.addProperty("memberId", "");
            questions.add(consultation);
            JsonObject data = new JsonObject();
            // The caller later passes this id as publicConsultation to log in, register or use
            // Facebook, which links the question.
            data.addProperty("publicConsultation", text(consultation, "id"));
            return envelope(true, "", data);
        });

        server.on("MemberProfile/setMemberMobile", body -> {
            JsonObject member = server.member(text(body, "member_id"));
            String mobile = text(body, "mobile");
            JsonObject owner = findByPhone(server, mobile);
            // The first failing check wins, so an unknown member is reported before the mobile is
            // looked at.
            String problem = member == null ? "Member not found"
                    : digits(mobile).length() < 8 ? "Please enter a valid mobile number"
                    : owner != null && owner != member ? "This mobile number is already registered" : null;
            if (problem != null)
                return envelope(false, problem, null);
            member.addProperty("mobile", mobile.replace("+", "").trim());
            // The number counts as verified as soon as it is set; no code is asked for here.
            member.addProperty("phoneVerified", "1");
            return envelope(true, "", null);
        });
    }

    /** The "member" object of a log in, as LoginValidate.handleSuccess reads it; counts the log in. */
    private static JsonObject loginReply(BackendServer server, JsonObject member) {
        // The counter is stored as a string: empty becomes "1", and "4" becomes "5". Each login
        // call changes the stored member.
        int logins = text(member, "loginCounter").isEmpty() ? 1 : Integer.parseInt(text(member, "loginCounter")) + 1;
        member.addProperty("loginCounter", String.valueOf(logins));
        JsonObject reply = new JsonObject();
        reply.addProperty("memberId", text(member, "id"));
        reply.addProperty("memberType", text(member, "memberType"));
        // Without a nickname the full name is used, trimmed, so "Sara" with an empty last name
        // gives "Sara".
        reply.addProperty("memberName", text(member, "nickName").isEmpty()
                ? (text(member, "firstName") + " " + text(member, "lastName")).trim() : text(member, "nickName"));
        reply.addProperty("imagePathSmall", image(server, member));
        reply.addProperty("gender", member.get("gender").getAsInt());
        reply.addProperty("loginCounter", String.valueOf(logins));
        reply.addProperty("email", text(member, "email"));
        reply.addProperty("isComplete", text(member, "isComplete"));
        return reply;
    }

    private static JsonObject newMember(BackendServer server, String firstName, String lastName, String email, String mobile) {
        // Ids start above 100: with no numeric ids the first member gets "101", and with a highest
        // id of "250" the next gets "251".
        int id = 100;
        for (JsonElement m : server.array("members")) {
            try {
                id = Math.max(id, Integer.parseInt(text(m.getAsJsonObject(), "id")));
            } catch (NumberFormatException e) {
                // ids that are not numbers do not take part
            }
        }
        JsonObject member = new JsonObject();
        member.addProperty("id", String.valueOf(id + 1));
        member.addProperty("email", email);
        // The password stays empty until registration or setMemberInfo sets one.
        member.addProperty("password", "");
        member.addProperty("firstName", firstName.trim());
        member.addProperty("lastName", lastName.trim());
        member.addProperty("nickName", firstName.trim());
        member.addProperty("mobile", mobile.replace("+", "").trim());
        member.addProperty("gender", -1);
        member.add("birth", new JsonObject());
        JsonObject country = new JsonObject();
        country.addProperty("id", "0");
        country.addProperty("arabicName", "");
        member.add("country", country);
        member.addProperty("city", "");
        member.addProperty("memberType", "1");
        member.addProperty("isComplete", "1");
        member.addProperty("imagePathSmall", "");
        member.addProperty("authType", 0);
        member.addProperty("subscribed", false);
        return member;
    }

    private static JsonObject birth(String[] yearMonthDay) {
        JsonObject birth = new JsonObject();
        try {
            // Exactly three parts and a positive year are required, otherwise the object stays
            // empty. Parsing drops leading zeros, so "05" becomes "5".
            if (yearMonthDay.length == 3 && Integer.parseInt(yearMonthDay[0].trim()) > 0) {
                birth.addProperty("day", String.valueOf(Integer.parseInt(yearMonthDay[2].trim())));
                birth.addProperty("month", String.valueOf(Integer.parseInt(yearMonthDay[1].trim())));
                birth.addProperty("year", String.valueOf(Integer.parseInt(yearMonthDay[0].trim())));
            }
        } catch (NumberFormatException e) {
            // A part that is not a number leaves no partial date behind.
            birth = new JsonObject();
        }
        return birth;
    }

    /** A public question asked before signing up becomes the member's. */
    private static void linkPublicConsultation(BackendServer server, JsonObject body, JsonObject member) {
        // An empty id matches no question, and only a question not yet claimed takes this member's
        // id.
        String id = text(body, "publicConsultation");
        for (JsonElement q : state(server).getAsJsonArray("publicConsultations")) {
            JsonObject question = q.getAsJsonObject();
            if (!id.isEmpty() && text(question, "id").equals(id) && text(question, "memberId").isEmpty())
                question.addProperty("memberId", text(member, "id"));
        }
    }

    /** The SMS code that this phone, token and pin code answer, still unused; else null. */
    private static JsonObject sentCode(BackendServer server, JsonObject body) {
        for (JsonElement e : state(server).getAsJsonArray("outbox")) {
            JsonObject sms = e.getAsJsonObject();
            // The token must be non-empty and equal. The channel check keeps email entries out
            // even though they carry tokens too. The first matching entry is returned.
            if (text(sms, "channel").equals("sms") && !sms.has("used") && !text(body, "token").isEmpty()
                    && text(sms, "token").equals(text(body, "token")) && samePhone(text(sms, "to"), text(body, "phone"))
                    && text(sms, "code").equals(text(body, "pinCode")))
                return sms;
        }
        return null;
    }

    /** Puts a message into the outbox (a test or a try reads it there) and returns it. */
    static JsonObject send(BackendServer server, String channel, String to, JsonObject member) {
        // The stored object itself is returned, so properties the caller adds later, such as code
        // and token, appear in the outbox entry as well.
        JsonObject message = new JsonObject();
        message.addProperty("channel", channel);
        message.addProperty("to", to);
        message.addProperty("memberId", text(member, "id"));
        state(server).getAsJsonArray("outbox").add(message);
        return message;
    }

    private static JsonObject state(BackendServer server) {
        return server.data.getAsJsonObject("account");
    }

    private static JsonObject message(String msg) {
        JsonObject fields = new JsonObject();
        fields.addProperty("msg", msg);
        return fields;
    }

    private static String image(BackendServer server, JsonObject member) {
        String image = text(member, "imagePathSmall");
        // A bare name becomes a URL on this server: "a.png" gives baseUrl plus "/images/a.png".
        // Empty names and values containing "://" pass through unchanged.
        return image.isEmpty() || image.contains("://") ? image : server.imageUrl(image);
    }

    private static JsonObject findByLogin(BackendServer server, String login) {
        // Only the email branch trims; findByPhone ignores spacing anyway through digits.
        return login.contains("@") ? findByEmail(server, login.trim()) : findByPhone(server, login);
    }

    private static JsonObject findByEmail(BackendServer server, String email) {
        for (JsonElement m : server.array("members")) {
            // An empty email never matches; the comparison ignores letter case.
            if (!email.isEmpty() && text(m.getAsJsonObject(), "email").equalsIgnoreCase(email))
                return m.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject findByPhone(BackendServer server, String phone) {
        for (JsonElement m : server.array("members")) {
            if (samePhone(text(m.getAsJsonObject(), "mobile"), phone))
                return m.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject findBy(BackendServer server, String key, String value) {
        for (JsonElement m : server.array("members")) {
            // text returns "" for a missing key, so an empty value would match members without the
            // key. The Facebook calls reject an empty userId before calling this.
            if (text(m.getAsJsonObject(), key).equals(value))
                return m.getAsJsonObject();
        }
        return null;
    }

    /**
     * The same number whatever its format ("+962 791234567", "962791234567", "0791234567"):
     * equal digits, or one number's digits end with the other's national part (7 digits or more).
     */
    static boolean samePhone(String a, String b) {
        String x = digits(a), y = digits(b);
        // Numbers shorter than 7 digits, after dropping leading zeros, never match anything,
        // including each other.
        if (x.length() < 7 || y.length() < 7)
            return false;
        // For "962791234567" and "0791234567", the digits are "962791234567" and "791234567"; the
        // longer one ends with the shorter, so they match.
        return x.length() >= y.length() ? x.endsWith(y) : y.endsWith(x);
    }

    /** The digits of a number without leading zeros. */
    static String digits(String phone) {
        // "+00962 79" gives "96279"; only zeros at the start are removed.
        return phone.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
    }

    private static String token() {
        // Clearing the sign bit keeps the value non-negative; the hex has up to 16 digits with no
        // padding.
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    /** As the app's HashText.sha1: SHA-1 of the UTF-8 bytes, 40 lowercase hex digits. */
    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // %02x prints each byte as two hex digits, negative bytes included (-1 gives "ff"), so
            // the result is always 40 characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest lookup are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
