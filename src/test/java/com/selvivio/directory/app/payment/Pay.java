package com.selvivio.directory.app.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.provider.GatewayProvider;
import com.mobile.connect.provider.PWProvider;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.service.PWProviderBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Small helpers for the payment tests: the member's home, the screen it shows, taps and alerts. */
class Pay {

    static { AppRun.SERVER.port(); }

    /** A fresh server and no coupon left from an earlier test; member 101 logged in. */
    static void reset() throws Exception {
        // A spinner tells its listener of the selection after layout, with the selected view, as
        // on a device (Robolectric's default calls it at once with no view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AppRun.SERVER.reset();
        GenericDataHolder.getInstance().save("COUPON_KEY", "");
        AppRun.logIn("101");
        gateway(Robolectric.setupService(PWConnectService.class).onBind(null));
    }

    static void done() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The binder that binding the card SDK's service returns (Robolectric creates no bound service itself). */
    static void gateway(IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PWConnectService.class), binder);
    }

    /** The card SDK's service with a gateway that accepts while {@code accept[0]}, issuing token "T" + n. */
    static IBinder acceptingGateway(boolean[] accept) {
        return new PWProviderBinder(RuntimeEnvironment.getApplication()) {
            @Override
            protected PWProvider createProvider(Context context, PWConnect.PWProviderMode mode) {
                return new GatewayProvider(context, mode) {
                    int issued;

                    @Override
                    protected PWError gatewayResult(PWTransaction transaction) {
                        if (!accept[0])
                            return super.gatewayResult(transaction);
                        if (transaction.getProcessorUniqueIdentifier() == null)
                            transaction.setProcessorUniqueIdentifier("T" + ++issued);
                        return null;
                    }
                };
            }
        };
    }

    /** Clicks a view of the dialog on top. */
    static void clickInDialog(int id) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppRun.runUntil(() -> true);
    }

    static JsonObject payment() {
        return AppRun.SERVER.data.getAsJsonObject("payment");
    }

    /** What the server sent, e.g. a PIN by SMS ("to", "code"). */
    static com.google.gson.JsonArray outbox() {
        return AppRun.SERVER.data.getAsJsonObject("account").getAsJsonArray("outbox");
    }

    /** Adds a value to a list of the server's payment data, e.g. ("tpay", "billableNumbers", "962 791234567"). */
    static void accept(String part, String list, String value) {
        JsonObject section = part == null ? payment() : payment().getAsJsonObject(part);
        section.getAsJsonArray(list).add(value);
    }

    static JsonObject member() {
        return AppRun.SERVER.member("101");
    }

    /** The home, started as the app starts it, once its first screen is shown. */
    static PaymentChooserActivity home() throws Exception {
        PaymentChooserActivity home = (PaymentChooserActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PaymentChooserActivity.class));
        AppRun.runUntil(() -> shown(home) != null);
        return home;
    }

    /** Lets the app run for this many seconds of its clock. */
    static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    static Fragment shown(PaymentChooserActivity home) {
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.container);
        return f != null && f.isResumed() && f.getView() != null ? f : null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T await(PaymentChooserActivity home, Class<T> type) throws Exception {
        AppRun.runUntil(() -> type.isInstance(shown(home)));
        return (T) shown(home);
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    static void type(Fragment f, int id, String text) {
        ((TextView) view(f, id)).setText(text);
    }

    static void click(Fragment f, int id) throws Exception {
        view(f, id).performClick();
        AppRun.runUntil(() -> true);
    }

    /** Taps the row of a list that shows the given text, once the list shows it. */
    static void tapRow(RecyclerView list, String text) throws Exception {
        View[] row = new View[1];
        AppRun.runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).getHeight() > 0 && contains(row[0] = list.getChildAt(i), text))
                    return true;
            return false;
        });
        long t = SystemClock.uptimeMillis();
        float x = row[0].getLeft() + 5, y = row[0].getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.runUntil(() -> true);
    }

    static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (contains(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The message of the dialog on top, once one shows. */
    static String alert() throws Exception {
        AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_msg) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_msg)).getText().toString();
    }

    /** Waits until the dialog on top shows the message, then returns its OK button. */
    static View alertSays(String message) throws Exception {
        AppRun.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.alert_dialog_msg);
            return msg != null && ((TextView) msg).getText().toString().equals(message);
        });
        return ShadowDialog.getLatestDialog().findViewById(R.id.ok_b);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
