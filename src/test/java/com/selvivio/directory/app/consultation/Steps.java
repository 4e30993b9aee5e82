package com.selvivio.directory.app.consultation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.paidquestion.WaitingRoomsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import stubs.server.Consultation;

/** Shared steps of the consultation tests: the member's home and the calls the member's app makes. */
class Steps {

    static final BackendServer SERVER = AppRun.SERVER;
    static final String MEMBER = "101";
    static final String SPECIALIST = "501", GP = "502";

    static void reset() throws Exception {
        SERVER.reset();
        PaymentChooserActivity.firstRun = true;
        AppRun.logIn(MEMBER);
        AppRun.subscribe(MEMBER);
        SERVER.member(MEMBER).addProperty("phoneVerified", "1");
    }

    /** The member's home as the app opens it, once it shows its first screen. */
    static PaymentChooserActivity home() throws Exception {
        final PaymentChooserActivity home = Robolectric.buildActivity(PaymentChooserActivity.class).setup().get();
        AppRun.runUntil(() -> shown(home) != null);
        return home;
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String phase(String consultationId) {
        return BackendServer.text(Consultation.consultation(SERVER, consultationId), "phase");
    }

    /** Waits until the server holds a consultation newer than the given one, and returns its id. */
    static String askedAfter(final String before) throws Exception {
        final String[] id = new String[1];
        AppRun.runUntil(() -> (id[0] = latest()) != null && !id[0].equals(before));
        return id[0];
    }

    static String latest() {
        if (!SERVER.data.getAsJsonObject("consultation").has("live"))
            return null;
        String id = null;
        for (com.google.gson.JsonElement c : SERVER.data.getAsJsonObject("consultation").getAsJsonArray("live"))
            id = BackendServer.text(c.getAsJsonObject(), "id");
        return id;
    }

    /** A consultation asked from the app, taken and ended by the doctor as the test says. */
    static String pastCall(String question, String end) {
        String id = taken(question);
        Consultation.startCall(SERVER, id);
        Consultation.endCall(SERVER, id, end);
        return id;
    }

    /** A consultation asked from the app (as its waiting room sends it) and taken by the specialist. */
    static String taken(String question) {
        JsonObject body = new JsonObject();
        body.addProperty("memberId", MEMBER);
        body.addProperty("questionBody", question);
        body.addProperty("gender", "1");
        body.addProperty("date_of_birth", "1990-2-1");
        body.addProperty("device_mobile_number", "962 791234567");
        body.addProperty("gp_flag", "0");
        body.addProperty("parentId", "");
        String id = SERVER.endpoint("ConsultationSubscription/createConsultationNew").answer(body)
                .getAsJsonObject("data").get("consultationId").getAsString();
        Consultation.take(SERVER, id, SPECIALIST);
        return id;
    }

    /** From the home: the question written, sent and confirmed; the wait begins. */
    static String startWaiting(final PaymentChooserActivity home, String question) throws Exception {
        ((android.widget.EditText) home.findViewById(R.id.askQuestionET)).setText(question);
        home.findViewById(R.id.submitQuestionB).performClick();
        AppRun.runUntil(() -> shown(home) instanceof WaitingRoomsFragment);
        String before = latest();
        dialog().findViewById(R.id.ok_b).performClick();
        String id = askedAfter(before);
        AppRun.runUntil(() -> text(home, R.id.txt_counter).contains("min"));
        return id;
    }

    /** The connect view once the waiting room has seen the doctor who took the consultation. */
    static void connected(final PaymentChooserActivity home) throws Exception {
        AppRun.runUntil(() -> home.findViewById(R.id.txt_doctor_name) != null
                && home.findViewById(R.id.txt_doctor_name).isShown());
    }

    /** Waits for what the connect screens' status threads bring, which poll every 5 s of real time. */
    static void polled(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        try {
            AppRun.runUntil(condition);
        } catch (AssertionError slow) {
            AppRun.runUntil(condition);
        }
    }

    static android.content.Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
