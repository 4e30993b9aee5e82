/* The backend replacement's answers for the consultation screens, and the doctor's side of a
 * consultation (take, startCall, endCall, writeNotes) as plain methods for tests and tries.
 * Doctors come from the data file; consultations live in memory in the same section, so reset()
 * clears them. Nothing advances by itself but the expiry of a consultation that no doctor took in
 * its rounds. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import static stubs.server.BackendServer.envelope;
import static stubs.server.BackendServer.flat;
import static stubs.server.BackendServer.text;

public class Consultation {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(7000);
    private static final String SERVICE_TYPE = "20";

    static void register(final BackendServer server) {
        server.on("ConsultationSubscription/createConsultationNew", body -> create(server, body));
        server.on("Consultation/checkStatus", body -> checkStatus(server, body));
        server.on("ConsultationSubscription/getCallStatus", body -> callStatus(server, body));
        server.on("Consultation/closeConsultation", body -> close(server, body));
        server.on("Consultation/getConsultationInfo", body -> info(server, body));
        server.on("Consultation/rate", body -> rate(server, body));
        server.on("Consultation/rateLastConsultation", body -> rateLast(server, body));
        server.on("Consultation/getConsultationInbox", body -> inbox(server, body));
        server.on("Consultation/getPostcallQuestionsAnswers", body -> notes(server, body));
        server.on("Member/getLocationInfo", body -> doctorProfile(server, body));
        // The doctor's side over HTTP too, for tries against a running replacement.
        server.on("Doctor/take", body -> flat(take(server, text(body, "consultationId"), text(body, "doctorId")), null));
        server.on("Doctor/startCall", body -> flat(startCall(server, text(body, "consultationId")), null));
        server.on("Doctor/endCall", body -> flat(endCall(server, text(body, "consultationId"), text(body, "end")), null));
        server.on("Doctor/writeNotes", body -> flat(writeNotes(server, text(body, "consultationId"),
                text(body, "doctorId"), text(body, "questionId"), text(body, "answer")), null));
        // Other areas serve these paths for their own service types: theirs answer the rest.
        final BackendServer.Endpoint otherReason = server.endpoint("Member/setServiceReason");
        server.on("Member/setServiceReason", body -> SERVICE_TYPE.equals(text(body, "serviceTypeId"))
                ? closeReason(server, body) : other(otherReason, body));
        final BackendServer.Endpoint otherReasons = server.endpoint("Member/getCategorizedServiceReason");
        server.on("Member/getCategorizedServiceReason", body -> SERVICE_TYPE.equals(text(body, "serviceTypeId"))
                ? ratingReasons(server) : other(otherReasons, body));
    }

    // ---- the doctor's side ----

    /** A doctor takes a waiting consultation: specialists in both rounds, GPs from the second on. */
    public static boolean take(BackendServer server, String consultationId, String doctorId) {
        synchronized (server) {
            JsonObject c = find(server, consultationId);
            JsonObject doctor = doctor(server, doctorId);
            if (c == null || doctor == null || !phase(c, "waiting")
                    || (doctor.get("gp").getAsBoolean() && c.get("round").getAsInt() < 2))
                return false;
            c.addProperty("doctorId", doctorId);
            c.addProperty("accepted", date(now(server)));
            c.addProperty("phase", "taken");
            return true;
        }
    }

    /** The doctor's call to the member's phone is answered. */
    public static boolean startCall(BackendServer server, String consultationId) {
        synchronized (server) {
            JsonObject c = find(server, consultationId);
            if (c == null || !phase(c, "taken"))
                return false;
            c.addProperty("callStarted", now(server));
            c.addProperty("phase", "in_call");
            return true;
        }
    }

    /** Ends the call as "completed", "failed" (also before it started) or "recall". */
    public static boolean endCall(BackendServer server, String consultationId, String end) {
        synchronized (server) {
            JsonObject c = find(server, consultationId);
            boolean inCall = c != null && phase(c, "in_call");
            if (!(inCall || (c != null && phase(c, "taken") && end.equals("failed")))
                    || !(end.equals("completed") || end.equals("failed") || end.equals("recall")))
                return false;
            long seconds = inCall ? (now(server) - c.get("callStarted").getAsLong()) / 1000 : 0;
            c.addProperty("duration", String.valueOf(seconds));
            c.addProperty("phase", end);
            return true;
        }
    }

    /** The doctor who took the consultation answers one post-call question after the call. */
    public static boolean writeNotes(BackendServer server, String consultationId, String doctorId,
                                     String questionId, String answer) {
        synchronized (server) {
            JsonObject c = find(server, consultationId);
            if (c == null || !(phase(c, "completed") || phase(c, "recall"))
                    || !text(c, "doctorId").equals(doctorId) || postCallQuestion(server, questionId) == null)
                return false;
            JsonObject note = new JsonObject();
            note.addProperty("questionId", questionId);
            note.addProperty("answer", answer);
            note.addProperty("date", date(now(server)));
            c.getAsJsonArray("notes").add(note);
            c.addProperty("read", "0");
            return true;
        }
    }

    /** The server's state of a consultation ("waiting", "taken", ..., "closed", "expired"), or null. */
    public static JsonObject consultation(BackendServer server, String consultationId) {
        synchronized (server) {
            return find(server, consultationId);
        }
    }

    /** Moves the server's clock on, as the minutes pass for a consultation nobody takes. */
    public static void later(BackendServer server, int minutes) {
        synchronized (server) {
            JsonObject section = section(server);
            long skew = section.has("clockSkew") ? section.get("clockSkew").getAsLong() : 0;
            section.addProperty("clockSkew", skew + minutes * 60000L);
        }
    }

    // ---- the member's calls ----

    private static JsonObject create(BackendServer server, JsonObject body) {
        JsonObject member = server.member(text(body, "memberId"));
        if (member == null || !member.has("subscribed") || !member.get("subscribed").getAsBoolean())
            return envelope(false, "Subscribe to talk to a doctor.", null);
        JsonObject section = section(server);
        int specialty = section.get("waitingSpecialtyMinutes").getAsInt();
        int gp = section.get("waitingGpMinutes").getAsInt();
        JsonObject c;
        if (text(body, "gp_flag").equals("1")) {
            c = own(server, body, "consultationId");
            if (c == null || !phase(c, "waiting"))
                return envelope(false, "This consultation is no longer waiting for a doctor.", null);
            c.addProperty("round", 2);
            c.addProperty("expires", Math.max(c.get("expires").getAsLong(), now(server) + gp * 60000L));
        } else {
            String question = text(body, "questionBody").trim();
            String gender = text(body, "gender");
            String parentId = text(body, "parentId");
            JsonObject parent = parentId.isEmpty() ? null : find(server, parentId);
            if (question.length() < 10 || question.length() >= 150)
                return envelope(false, "Please write your question in 10 to 149 characters.", null);
            if (!gender.equals("0") && !gender.equals("1"))
                return envelope(false, "Please select your gender.", null);
            if (!parentId.isEmpty() && (parent == null || !phase(parent, "recall")
                    || !text(parent, "memberId").equals(text(member, "id"))))
                return envelope(false, "This call cannot be resumed.", null);
            c = new JsonObject();
            c.addProperty("id", String.valueOf(NEXT_ID.incrementAndGet()));
            c.addProperty("memberId", text(member, "id"));
            c.addProperty("question", question);
            c.addProperty("gender", gender);
            c.addProperty("dateOfBirth", text(body, "date_of_birth"));
            c.addProperty("mobile", text(body, "device_mobile_number"));
            c.addProperty("parentId", parentId);
            c.addProperty("round", 1);
            c.addProperty("phase", "waiting");
            c.addProperty("created", now(server));
            c.addProperty("added", date(now(server)));
            c.addProperty("expires", now(server) + (specialty + gp) * 60000L);
            c.addProperty("rated", "0");
            c.addProperty("read", "0");
            c.add("notes", new JsonArray());
            live(server).add(c);
            if (parent != null)
                parent.addProperty("childId", text(c, "id"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("consultationId", text(c, "id"));
        data.addProperty("waiting_specialty_time", String.valueOf(specialty));
        data.addProperty("waiting_gp_time", String.valueOf(gp));
        return envelope(true, "", data);
    }

    private static JsonObject checkStatus(BackendServer server, JsonObject body) {
        JsonObject c = own(server, body, "consultation_id");
        if (c == null)
            return envelope(false, "This consultation was not found.", null);
        String phase = text(c, "phase");
        // A cut-off call still shows its doctor: the connect screen then offers the recall.
        boolean found = phase.equals("taken") || phase.equals("in_call") || phase.equals("recall");
        JsonObject reply = new JsonObject();
        reply.addProperty("status", found ? "in_progress" : phase.equals("completed")
                ? "call_completed" : phase.equals("failed") ? "faild_call" : phase);
        reply.addProperty("url_token", "");
        reply.addProperty("is_twilio", found ? "1" : "0");
        if (found) {
            JsonObject doctor = doctor(server, text(c, "doctorId"));
            JsonObject info = new JsonObject();
            info.addProperty("doctor_name", text(doctor, "nameEn"));
            info.addProperty("specialty", text(doctor, "specialtyEn"));
            info.addProperty("doctor_image", server.imageUrl(text(doctor, "image")));
            reply.add("doctorInfo", info);
            reply.addProperty("rating_score", text(doctor, "rating"));
            reply.addProperty("user_mobile", text(c, "mobile"));
        }
        return flat(true, reply);
    }

    /** Both readers: the waiting room reads conferenceStatus, the background connect screen status. */
    private static JsonObject callStatus(BackendServer server, JsonObject body) {
        JsonObject c = own(server, body, "consultation_id");
        if (c == null)
            return envelope(false, "This consultation was not found.", null);
        String phase = text(c, "phase");
        JsonObject doctor = doctor(server, text(c, "doctorId"));
        String name = doctor == null ? "" : "Dr. " + text(doctor, "nameEn");
        String status = "faild_call", conference = "conference_faild", message = "This consultation has ended.";
        if (phase.equals("waiting")) {
            status = "waiting"; conference = "conference_waiting"; message = "We are still looking for a doctor.";
        } else if (phase.equals("taken")) {
            status = "in_progress"; conference = "conference_waiting";
            message = name + " will call you now on " + text(c, "mobile") + ".";
        } else if (phase.equals("in_call")) {
            status = "in_progress"; conference = "conference_started"; message = "Your call with " + name + " is in progress.";
        } else if (phase.equals("completed")) {
            status = "call_completed"; conference = "conference_completed"; message = "Your call with " + name + " has ended.";
        } else if (phase.equals("recall")) {
            status = "call_completed"; conference = "conference_recall"; message = "Your call with " + name + " was cut off.";
        } else if (phase.equals("failed")) {
            message = name + " could not reach you.";
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("conferenceStatus", conference);
        reply.addProperty("status_message", message);
        reply.addProperty("isConferenceStarted", phase.equals("taken") || phase.equals("waiting") ? "0" : "1");
        reply.addProperty("conferenceDuration", text(c, "duration"));
        reply.addProperty("parentId", text(c, "id"));
        return flat(true, reply);
    }

    private static JsonObject close(BackendServer server, JsonObject body) {
        JsonObject c = own(server, body, "consultation_id");
        if (c == null || !phase(c, "waiting"))
            return envelope(false, c != null && phase(c, "taken")
                    ? "A doctor has already taken your consultation." : "This consultation has ended.", null);
        c.addProperty("phase", "closed");
        JsonObject data = new JsonObject();
        data.add("reasons", section(server).getAsJsonArray("closeReasons").deepCopy());
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return flat(true, reply);
    }

    private static JsonObject closeReason(BackendServer server, JsonObject body) {
        JsonObject c = own(server, body, "serviceId");
        boolean known = false;
        for (JsonElement reason : section(server).getAsJsonArray("closeReasons"))
            known |= text(reason.getAsJsonObject(), "reasonId").equals(text(body, "reasonId"));
        if (c == null || !phase(c, "closed") || !known)
            return envelope(false, "Please choose one of the reasons.", null);
        c.addProperty("closeReason", text(body, "reasonId"));
        return envelope(true, "", null);
    }

    private static JsonObject info(BackendServer server, JsonObject body) {
        JsonObject c = own(server, body, "consultation_id");
        if (c == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "This consultation was not found.");
            return flat(false, error);
        }
        JsonObject section = section(server);
        JsonObject doctor = doctor(server, text(c, "doctorId"));
        JsonObject location = new JsonObject();
        if (doctor != null) {
            location.addProperty("image", server.imageUrl(text(doctor, "image")));
            location.addProperty("name_ar", text(doctor, "nameAr"));
            location.addProperty("name_en", text(doctor, "nameEn"));
            location.addProperty("specialty_ar", text(doctor, "specialtyAr"));
            location.addProperty("specialty_en", text(doctor, "specialtyEn"));
        }
        JsonObject info = new JsonObject();
        info.addProperty("consultation_id", text(c, "id"));
        info.addProperty("member_id", text(c, "memberId"));
        info.addProperty("question", text(c, "question"));
        info.addProperty("status", text(c, "phase"));
        info.addProperty("date_added", text(c, "added"));
        info.addProperty("accepted_date", text(c, "accepted"));
        info.addProperty("location_member_id", text(c, "doctorId"));
        info.addProperty("rated", text(c, "rated"));
        info.addProperty("socialSharingText", text(c, "rated").equals("1") ? text(section, "socialSharingText") : "");
        info.addProperty("social_invite_content", text(section, "socialInviteContent"));
        info.add("post_call_answers", answers(server, c));
        info.add("location", location);
        JsonObject reply = new JsonObject();
        reply.add("consultation_info", info);
        return flat(true, reply);
    }

    private static JsonObject ratingReasons(BackendServer server) {
        JsonArray reasons = section(server).getAsJsonArray("ratingReasons").deepCopy();
        for (JsonElement reason : reasons) {
            JsonObject group = reason.getAsJsonObject();
            group.addProperty("reasonImagePath", server.imageUrl(text(group, "reasonImagePath")));
        }
        JsonObject data = new JsonObject();
        data.add("reasons", reasons);
        return envelope(true, "", data);
    }

    private static JsonObject rate(BackendServer server, JsonObject body) {
        JsonObject c = own(server, body, "serviceId");
        if (c == null || !(phase(c, "completed") || phase(c, "recall")))
            return envelope(false, "This consultation cannot be rated.", null);
        if (text(c, "rated").equals("1"))
            return envelope(false, "You have already rated this consultation.", null);
        float score;
        try {
            score = Float.parseFloat(text(body, "score"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        JsonArray reasons = body.has("reasonId") && body.get("reasonId").isJsonArray()
                ? body.getAsJsonArray("reasonId") : new JsonArray();
        String feedback = text(body, "otherReason").trim();
        if (score <= 0 || score > 5)
            return envelope(false, "Please rate the doctor from one to five stars.", null);
        if (score <= 4 && reasons.size() == 0 && feedback.isEmpty())
            return envelope(false, "Please tell us what went wrong.", null);
        for (JsonElement id : reasons) {
            if (!subReasonExists(server, id.getAsString()))
                return envelope(false, "Please choose one of the reasons.", null);
        }
        c.addProperty("rated", "1");
        c.addProperty("score", score);
        c.add("ratingReasons", reasons);
        c.addProperty("feedback", feedback);
        JsonObject data = new JsonObject();
        if (score >= 4)
            data.addProperty("invite_content", text(section(server), "inviteContent"));
        return envelope(true, "", data);
    }

    /** The member's last ended call: a cut-off call not yet resumed, or a call not yet rated. */
    private static JsonObject rateLast(BackendServer server, JsonObject body) {
        String memberId = text(body, "memberId");
        JsonObject last = null;
        for (JsonElement element : live(server)) {
            JsonObject c = element.getAsJsonObject();
            if (text(c, "memberId").equals(memberId) && (phase(c, "completed") || phase(c, "recall")))
                last = c;
        }
        JsonObject data = new JsonObject();
        if (last != null && phase(last, "recall") && !last.has("childId") && text(last, "rated").equals("0")) {
            data.addProperty("parentId", text(last, "id"));
            data.addProperty("parentQuestionBody", text(last, "question"));
        } else if (last != null && text(last, "rated").equals("0")) {
            JsonObject doctor = doctor(server, text(last, "doctorId"));
            data.addProperty("consultation_id", text(last, "id"));
            data.addProperty("doctor_name", text(doctor, "nameEn"));
            data.addProperty("specialty", text(doctor, "specialtyEn"));
            data.addProperty("doctor_image", server.imageUrl(text(doctor, "image")));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return flat(true, reply);
    }

    /** The member's consultations that a doctor took, newest first, ten from the offset. */
    private static JsonObject inbox(BackendServer server, JsonObject body) {
        boolean arabic = text(body, "language").equals("ar");
        JsonArray all = new JsonArray();
        for (JsonElement element : live(server)) {
            JsonObject c = element.getAsJsonObject();
            if (text(c, "memberId").equals(text(body, "memberId")) && c.has("doctorId"))
                all.add(c);
        }
        int offset;
        try {
            offset = Integer.parseInt(text(body, "offset"));
        } catch (NumberFormatException e) {
            offset = 0;
        }
        JsonArray page = new JsonArray();
        for (int i = all.size() - 1 - offset; i >= 0 && page.size() < 10; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            JsonObject doctor = doctor(server, text(c, "doctorId"));
            JsonObject item = new JsonObject();
            item.addProperty("consultation_id", text(c, "id"));
            item.addProperty("location", "Dr. " + text(doctor, arabic ? "nameAr" : "nameEn"));
            item.addProperty("location_specialty", text(doctor, arabic ? "specialtyAr" : "specialtyEn"));
            item.addProperty("status", phase(c, "completed") || phase(c, "recall") ? "closed"
                    : phase(c, "failed") ? "failed" : "open");
            item.addProperty("question", text(c, "question"));
            item.addProperty("date_added", text(c, "added"));
            item.addProperty("accepted_date", text(c, "accepted"));
            item.addProperty("duration", text(c, "duration"));
            item.addProperty("image", server.imageUrl(text(doctor, "image")));
            item.addProperty("recommendationRead", text(c, "read"));
            page.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("consultations", page);
        reply.addProperty("enabled", 1);
        return flat(true, reply);
    }

    /** The doctor's notes; reading them marks them read in the inbox. */
    private static JsonObject notes(BackendServer server, JsonObject body) {
        JsonObject c = find(server, text(body, "consultation_id"));
        if (c == null)
            return flat(false, null);
        if (c.getAsJsonArray("notes").size() > 0)
            c.addProperty("read", "1");
        JsonObject reply = new JsonObject();
        reply.add("answers", answers(server, c));
        return flat(true, reply);
    }

    private static JsonObject doctorProfile(BackendServer server, JsonObject body) {
        JsonObject doctor = doctor(server, text(body, "locationMemberId"));
        if (doctor == null)
            return envelope(false, "This doctor was not found.", null);
        boolean arabic = text(body, "language").equals("ar");
        JsonObject data = new JsonObject();
        data.addProperty("doctorName", (arabic ? "د. " : "Dr. ") + text(doctor, arabic ? "nameAr" : "nameEn"));
        data.addProperty("locationSpecialty", text(doctor, arabic ? "specialtyAr" : "specialtyEn"));
        data.addProperty("description", text(doctor, "description"));
        data.addProperty("doctorImage", server.imageUrl(text(doctor, "image")));
        data.addProperty("ratingBarNew", text(doctor, "rating"));
        return envelope(true, "", data);
    }

    // ---- state ----

    private static JsonObject other(BackendServer.Endpoint other, JsonObject body) {
        return other != null ? other.answer(body) : envelope(false, "Unknown service.", null);
    }

    private static JsonObject section(BackendServer server) {
        return server.data.getAsJsonObject("consultation");
    }

    private static JsonArray live(BackendServer server) {
        JsonObject section = section(server);
        if (!section.has("live"))
            section.add("live", new JsonArray());
        return section.getAsJsonArray("live");
    }

    private static long now(BackendServer server) {
        JsonObject section = section(server);
        return System.currentTimeMillis() + (section.has("clockSkew") ? section.get("clockSkew").getAsLong() : 0);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(millis));
    }

    private static boolean phase(JsonObject c, String phase) {
        return text(c, "phase").equals(phase);
    }

    /** The consultation with this id, after a waiting one whose rounds ran out has expired. */
    private static JsonObject find(BackendServer server, String id) {
        for (JsonElement element : live(server)) {
            JsonObject c = element.getAsJsonObject();
            if (text(c, "id").equals(id)) {
                if (phase(c, "waiting") && now(server) > c.get("expires").getAsLong())
                    c.addProperty("phase", "expired");
                return c;
            }
        }
        return null;
    }

    /** The consultation named by the key, when it belongs to the calling member. */
    private static JsonObject own(BackendServer server, JsonObject body, String key) {
        JsonObject c = find(server, text(body, key));
        return c != null && text(c, "memberId").equals(text(body, "memberId")) ? c : null;
    }

    private static JsonObject doctor(BackendServer server, String id) {
        for (JsonElement doctor : section(server).getAsJsonArray("doctors"))
            if (text(doctor.getAsJsonObject(), "id").equals(id))
                return doctor.getAsJsonObject();
        return null;
    }

    private static JsonObject postCallQuestion(BackendServer server, String id) {
        for (JsonElement question : section(server).getAsJsonArray("postCallQuestions"))
            if (text(question.getAsJsonObject(), "id").equals(id))
                return question.getAsJsonObject();
        return null;
    }

    private static boolean subReasonExists(BackendServer server, String id) {
        for (JsonElement group : section(server).getAsJsonArray("ratingReasons")) {
            JsonArray subs = group.getAsJsonObject().getAsJsonArray("subReasonsList");
            for (int i = 0; subs != null && i < subs.size(); i++)
                if (text(subs.get(i).getAsJsonObject(), "reasonId").equals(id))
                    return true;
        }
        return false;
    }

    /** The notes in the shape both readers take: post-call question and its PostCallAnswer. */
    private static JsonArray answers(BackendServer server, JsonObject c) {
        JsonArray answers = new JsonArray();
        int n = 0;
        for (JsonElement element : c.getAsJsonArray("notes")) {
            JsonObject note = element.getAsJsonObject();
            String questionId = text(note, "questionId");
            JsonObject answer = new JsonObject();
            answer.addProperty("post_call_answer_id", text(c, "id") + "-" + (++n));
            answer.addProperty("answer_body", text(note, "answer"));
            answer.addProperty("post_call_question_id", questionId);
            answer.addProperty("date_modified", text(note, "date"));
            answer.addProperty("date_added", text(note, "date"));
            answer.addProperty("status", "1");
            answer.addProperty("service_id", text(c, "id"));
            JsonObject question = new JsonObject();
            question.addProperty("post_call_question_id", questionId);
            question.addProperty("question_body", text(postCallQuestion(server, questionId), "body"));
            question.addProperty("question_type", "text");
            question.addProperty("service_type_id", SERVICE_TYPE);
            question.addProperty("date_modified", text(note, "date"));
            question.addProperty("date_added", text(note, "date"));
            question.addProperty("status", "1");
            question.add("PostCallAnswer", answer);
            answers.add(question);
        }
        return answers;
    }
}
