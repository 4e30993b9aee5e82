/*
 * Builds and shows the app's custom dialogs for one Activity: plain alerts, titled alerts,
 * two-button confirm dialogs, an input dialog, a splash campaign dialog and a progress dialog,
 * mostly from shared layouts whose buttons get a thin asset font. Every show or build method
 * creates a new Dialog and stores it in the single alertDialog field, and most also store the
 * message view and OK button in fields, so the object tracks just the newest dialog. dismiss(),
 * dismissProgressDialog() and the constructor's key listener act on that field. Methods that
 * return a Button or an unshown Dialog leave the wiring or the show() call to the caller. Except
 * for the two runOnUiThread variants, the methods touch views directly, which Android allows only
 * on the UI thread.
 */
package com.selvivio.directory.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Holds one Activity context, two asset fonts and a reference to the current dialog; the remaining
 * fields point into whichever dialog was built last.
 */
public class DialogManager {
    /**
     * Assigned a button only by the two-argument conferenceAlertDialog, so callers can read that
     * dialog's close button; the other two-button builders use a local variable and leave this
     * field unchanged.
     */
    public Button closeB;
    /**
     * Optional callback that the close button of the two-argument conferenceAlertDialog runs
     * before it dismisses; null means no callback.
     */
    IDialogCancel dialogCancelInterface;
    /**
     * Thin asset font applied to buttons and to several message and title views.
     */
    private Typeface face1;
    /**
     * The newest dialog created by any method here, or the one passed to setAlertDialog; dismiss
     * calls and the key listener target only this reference.
     */
    private Dialog alertDialog = null;
    private Context context = null;
    /**
     * Input field of the last dialog built by showInputAlertDialog; null until then.
     */
    private EditText etInput;
    private Resources res;
    /**
     * Kept separately from alertDialog so getProgressDialog() still returns it after a later
     * dialog has replaced the shared field.
     */
    private ProgressDialog progressDialog;
    private String progressDialogMsg;
    private TextView alertDialogTitleTV;
    private TextView alertDialogTV;
    private Button okB;
    private String okBLable;

    /**
     * Light asset font used for the input field and for the positive button of the accept or
     * reject dialog.
     */
    private final Typeface face2;

    /**
     * Constructor
     * @param context
     */
    public DialogManager(final Context context) {
        this.closeB = null;
        this.progressDialog = null;
        this.alertDialogTitleTV = null;
        this.alertDialogTV = null;
        this.okB = null;
        this.context = context;
        this.res = this.context.getResources();
        this.okBLable = this.res.getString(R.string.ok);
        this.progressDialogMsg = this.res.getString(R.string.loading);
        // The context must be an Activity: this cast throws ClassCastException otherwise, and
        // later methods cast it again to call runOnUiThread and finish.
        final Activity activity = (Activity)context;
        // Any key event reaching the Activity's decor view dismisses the current dialog; returning
        // false lets the event continue to its normal handling.
        activity.getWindow().getDecorView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v,int keyCode,KeyEvent event) {
                if (DialogManager.this.alertDialog != null) {
                    DialogManager.this.alertDialog.dismiss();
                }
                return false;
            }
        });

        // Gives alertDialog an initial unshown dialog, so dismiss() before any show call has a
        // target instead of a null field.
        this.alertDialog = new Dialog(context,R.style.myDialog);
        // Both fonts are loaded from the app's assets once per manager and reused by every dialog
        // it builds.
        face1 = Typeface.createFromAsset(context.getAssets(), "fonts/new_thin.otf");
        face2 = Typeface.createFromAsset(context.getAssets(), "fonts/new_light.otf");
    }


    /**
     * Gets the alert dialog.
     * @return the alert dialog
     */
    public Dialog getAlertDialog() {
        return this.alertDialog;
    }

    /**
     * Sets the alert dialog.
     * @param alertDialog the new alert dialog
     */
    public void setAlertDialog(final Dialog alertDialog) {
        // A dialog set here becomes the target of dismiss(), dismissProgressDialog() and the key
        // listener until the next show or build method replaces it.
        this.alertDialog = alertDialog;
    }


    /**
     * Show a simple alert dialog.
     * @param message the message
     */
    public void showAlertDialog(final String message) {
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Building and showing run together on the UI thread; any failure is printed and
                // the dialog is then not shown.
                try {
                    DialogManager.this.alertDialog = new Dialog(DialogManager.this.context,R.style.myDialog);
                    DialogManager.this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
                    try {
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted
                        // to the content. A failure here is caught on its own so the dialog still
                        // shows with the default size and background.
                        DialogManager.this.alertDialog.getWindow().setLayout(-1,-2);
                        DialogManager.this.alertDialog.getWindow().setBackgroundDrawable(DialogManager.this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    DialogManager.this.alertDialogTV = (TextView)DialogManager.this.alertDialog.findViewById(R.id.alert_dialog_msg);

                    DialogManager.this.okB = (Button)DialogManager.this.alertDialog.findViewById(R.id.ok_b);
                    // The null checks allow a layout without ok_b; the dialog then has no button
                    // of its own to close it.
                    if(DialogManager.this.okB != null)
                        DialogManager.this.okB.setTypeface(face1);

                    DialogManager.this.alertDialogTV.setText(message);
                    // Not cancelable, so the back key does not close it; the OK button or a
                    // dismiss call does.
                    DialogManager.this.alertDialog.setCancelable(false);
                    if (DialogManager.this.okB != null) {
                        final Dialog shownDialog = DialogManager.this.alertDialog;
                        DialogManager.this.okB.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses the dialog this button belongs to, even if another
                                // show method has since replaced the field.
                                shownDialog.dismiss();
                            }
                        });
                    }
                    DialogManager.this.alertDialog.show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // runOnUiThread runs the block at once when already on the UI thread, so here the field
        // holds the new dialog. From another thread the block is only queued, so this call is
        // skipped and the queued block shows the new dialog.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                alertDialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show a simple alert dialog.
     * @param message the message
     */
    public Button showAlertDialogWithRedirect(final String message) {
        // Runs directly on the calling thread, unlike the one-argument showAlertDialog.
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setTypeface(face1);
        this.alertDialogTV.setText(message);
        this.alertDialog.setCancelable(false);
        final Dialog shownDialog = this.alertDialog;
        // The default listener only dismisses. A caller that sets its own listener on the returned
        // button replaces this one, since a View keeps one click listener, and must then dismiss
        // the dialog itself.
        this.okB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shownDialog.dismiss();
            }
        });
        try {
            this.alertDialog.getWindow().setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
            this.alertDialog.show();
            // The button is returned so the caller can attach redirect behaviour; null means
            // show() threw, such as when the Activity's window is gone.
            return this.okB;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Show a simple alert dialog.
     * @param title the title
     * @param message the message
     */
    public void showAlertDialog(final String title,final String message) {
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialogTitleTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_title);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        // Made visible here, then the branch below decides the final visibility from the title.
        this.alertDialogTitleTV.setVisibility(View.VISIBLE);
        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setTypeface(face1);
        this.alertDialogTV.setText(message);
        this.alertDialog.setCancelable(false);
        // Separator under the title; it is hidden and shown together with the title view.
        final View v = this.alertDialog.findViewById(R.id.dialog_title_titleline);

        this.alertDialogTitleTV.setText(title);
        // title must not be null, as isEmpty() would throw. An empty title such as "" hides both
        // the title and its separator, leaving message and button; "Info" shows both.
        if (title.isEmpty()) {
            this.alertDialogTitleTV.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        }
        else {
            this.alertDialogTitleTV.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        }
        final Dialog shownDialog = this.alertDialog;
        this.okB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shownDialog.dismiss();
            }
        });
        try {
            this.alertDialog.getWindow().setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
            this.alertDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a simple alert dialog and return the btn.
     * @param title the title
     * @param message the message
     */
    public Button showAlertDialogAndReturnBtn(final String title,final String message) {
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialogTitleTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_title);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        this.alertDialogTitleTV.setVisibility(View.VISIBLE);
        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setTypeface(face1);
        // The message is parsed as HTML, so "a<br>b" shows on two lines, and plain text containing
        // < or & may display differently from the raw string.
        this.alertDialogTV.setText(Html.fromHtml(message));
        this.alertDialog.setCancelable(false);
        final View v = this.alertDialog.findViewById(R.id.dialog_title_titleline);
        this.alertDialogTitleTV.setText(title);
        // Same title rule as the message-and-title alert: a non-empty title shows the title and
        // separator, an empty one hides both.
        if (!title.isEmpty() && title.length() > 0) {
            this.alertDialogTitleTV.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        }
        else {
            this.alertDialogTitleTV.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        }
        try {
            this.alertDialog.getWindow().setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
            if (!this.alertDialog.isShowing()) {
                this.alertDialog.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // No click listener is set on this button, so the non-cancelable dialog stays open until
        // the caller wires the returned button or calls dismiss().
        return this.okB;
    }

    /**
     * Show a simple alert dialog and return the btn, with gravity .
     * @param title the title
     * @param message the message
     */
    public Button showAlertDialogAndReturnBtn(final String title,final String message,final int gravity) {
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialogTitleTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_title);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        this.alertDialogTitleTV.setVisibility(View.VISIBLE);
        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setTypeface(face1);
        this.alertDialogTV.setText(Html.fromHtml(message));
        // Applies the caller's gravity, such as Gravity.CENTER or Gravity.START, to the message
        // text only; everything else matches the two-argument version.
        this.alertDialogTV.setGravity(gravity);
        this.alertDialog.setCancelable(false);
        final View v = this.alertDialog.findViewById(R.id.dialog_title_titleline);
        this.alertDialogTitleTV.setText(title);
        if (!title.isEmpty() && title.length() > 0) {
            this.alertDialogTitleTV.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        }
        else {
            this.alertDialogTitleTV.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        }
        try {
            this.alertDialog.getWindow().setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
            if (!this.alertDialog.isShowing()) {
                this.alertDialog.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return this.okB;
    }

    /**
     * Dismiss.
     */
    public void dismiss() {
        // Acts on the latest dialog; an earlier one still on screen stays open if another method
        // has replaced the field since.
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    /**
     * Show a simple alert dialog.
     * @param message the message
     * @param intent started when the ok button is clicked
     */
    public void showAlertDialog(final String message,final Intent intent) {
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setTypeface(face1);
        this.alertDialogTV.setText(message);
        this.alertDialog.setCancelable(false);
        final Dialog shownDialog = this.alertDialog;
        this.okB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The activity is started through the owning Activity before this dialog is
                // dismissed.
                DialogManager.this.context.startActivity(intent);
                shownDialog.dismiss();
            }
        });
        try {
            this.alertDialog.getWindow().setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
            this.alertDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a simple alert dialog.
     * @param message the message
     */
    public void showReportAlertDialog(final String message) {
        // Unlike most variants, it keeps the theme's default window size and background, as
        // neither setLayout nor the rounded-corner drawable is applied.
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setTypeface(face1);
        this.alertDialogTV.setText(message);
        this.alertDialog.setCancelable(false);
        final Dialog shownDialog = this.alertDialog;
        this.okB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((Activity)DialogManager.this.context).finish();
                // The Activity is finished first and then this dialog is dismissed, so closing the
                // alert also leaves the screen.
                shownDialog.dismiss();
            }
        });
        try {
            this.alertDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a simple alert dialog.
     * @param message the message
     */
    public Button showPasswordAlertDialogNew(final String message) {
        // Same dialog as showPasswordAlertDialog, but the OK button is returned; its default
        // listener only dismisses, and replacing it removes that dismissal.
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setTypeface(face1);
        this.alertDialogTV.setText(message);
        this.alertDialog.setCancelable(false);
        final Dialog shownDialog = this.alertDialog;
        this.okB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shownDialog.dismiss();
            }
        });
        try {
            this.alertDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The button is returned even when show() failed, whereas showAlertDialogWithRedirect
        // returns null in that case.
        return this.okB;
    }

    /**
     * Show a simple alert dialog.
     * @param message the message
     */
    public void showPasswordAlertDialog(final String message) {
        // Sizes the window like the other alerts but keeps the theme's background, as no
        // rounded-corner drawable is applied.
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setTypeface(face1);
        this.alertDialogTV.setText(message);
        this.alertDialog.setCancelable(false);
        final Dialog shownDialog = this.alertDialog;
        this.okB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shownDialog.dismiss();
            }
        });
        try {
            this.alertDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a simple progress dialog.
     */
    public void showProgressDialog() {
        try {
            // The progress dialog is stored in the shared alertDialog field as well as in
            // progressDialog. The next show method replaces it, so dismissProgressDialog() and
            // dismiss() close whichever dialog was created last.
            this.progressDialog = new ProgressDialog(this.context,R.style.myDialog);
            this.alertDialog = this.progressDialog;
            // show() comes before setContentView because a ProgressDialog creates its own content
            // on first show, which would overwrite a layout set earlier.
            this.alertDialog.show();
            this.alertDialog.setContentView(R.layout.selvivio_progress_dialog_view);
            // -2,-2 wraps both width and height around the custom progress layout instead of
            // spanning the screen width.
            this.alertDialog.getWindow().setLayout(-2,-2);

            // The back key cannot close it, so the caller must dismiss it once the work finishes.
            this.alertDialog.setCancelable(false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismiss progress dialog.
     */
    public void dismissProgressDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    /**
     * Show a simple alert dialog.
     * @param message the message
     */
    public void showOnlyMembersAlertDialog(final String message) {
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        // The background is applied before the try block, so a failure here propagates to the
        // caller instead of being printed.
        this.alertDialog.getWindow().setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setTypeface(face1);
        this.alertDialogTV.setText(message);
        this.alertDialog.setCancelable(false);
        final Dialog shownDialog = this.alertDialog;
        this.okB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The dialog is dismissed before a manager built from the same context is
                    // asked to go to its app.
                    shownDialog.dismiss();
                    final SelvivioDoctorAppManager selvivioDoctorAPPManeger = new SelvivioDoctorAppManager(DialogManager.this.context);
                    selvivioDoctorAPPManeger.goToSelvivioDoctorApp();
                }
            });
        try {
            this.alertDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Show a simple alert dialog.
     * @param message the message
     */
    public Button showQuestionReceivedAlertDialog(final String message) {
        // Leaves the OK button without a listener, so the caller must wire the returned button or
        // call dismiss() to close this non-cancelable dialog.
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setTypeface(face1);
        this.alertDialogTV.setText(message);
        this.alertDialog.setCancelable(false);
        try {
            this.alertDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The button is returned even if show() failed above.
        return this.okB;
    }

    /**
     * Show a simple alert dialog.
     * @param title the title
     * @param message the message
     */
    public Button conferenceAlertDialog(final String title,final String message) {
            // Uses the conference layout, which has both close_b and ok_b buttons, and stores the
            // close button in the public closeB field.
            this.alertDialog = new Dialog(this.context,R.style.myDialog);
            this.alertDialog.setContentView(R.layout.selvivio_conference_alert_dialog_view);
            this.alertDialog.getWindow().setLayout(-1,-2);
            this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
            this.alertDialogTV.setText(message);
            this.alertDialogTitleTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_title);
            this.alertDialogTitleTV.setText(title);


            this.closeB = (Button)this.alertDialog.findViewById(R.id.close_b);

            final Dialog shownDialog = this.alertDialog;
            closeB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel callback runs for the close button alone and before dismissal;
                    // the OK button just dismisses.
                    if  (dialogCancelInterface != null) {
                        dialogCancelInterface.setDialogCancelListener();
                    }
                    shownDialog.dismiss();
                }
            });
            this.closeB.setTypeface(face1);



            this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
            this.okB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shownDialog.dismiss();
                }
            });
            this.okB.setTypeface(face1);

            try {
                final Window window = this.alertDialog.getWindow();
                window.setBackgroundDrawable(ContextCompat.getDrawable(this.context,R.drawable.selvivio_rounded_corner));
                // Layout and gravity are set on the window again before showing; any exception is
                // logged as a warning and null is returned instead of the button.
                window.setLayout(-1,-2);
                window.setGravity(Gravity.CENTER);
                this.alertDialog.show();
                return this.okB;
            }
            catch (Exception e1) {
                Log.w("DialogManager","Problem in show alertDialog, maybe the activity is not running");
                return null;
            }
    }

    /**
     * Build a two button alert dialog without showing it.
     * @param title the title
     * @param message the message
     */
    public Dialog conferenceAlertDialog(final String title,final String message,String positiveText,String negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // Builds the conference dialog with the caller's texts and listeners but does not show it;
        // the caller calls show() on the returned Dialog.
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_conference_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        // Neither an outside touch nor the back key closes it, so closing is left to the supplied
        // listeners or a dismiss call.
        this.alertDialog.setCanceledOnTouchOutside(false);
        this.alertDialog.setCancelable(false);

        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        this.alertDialogTV.setText(message);
        this.alertDialogTitleTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_title);
        this.alertDialogTitleTV.setText(title);

        // A local variable, so the public closeB field keeps whatever button it held before.
        Button closeB = (Button)this.alertDialog.findViewById(R.id.close_b);
        closeB.setText(negativeText);

        closeB.setOnClickListener(negativeListener);
        closeB.setTypeface(face1);

        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setText(positiveText);
        // Neither button dismisses by itself; the supplied listeners must call dismiss() on the
        // returned dialog or on this manager.
        this.okB.setOnClickListener(positiveListener);
        this.okB.setTypeface(face1);

        try {
            final Window window = this.alertDialog.getWindow();
            window.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
            window.setLayout(-1,-2);
            window.setGravity(Gravity.CENTER);
            // Returns null only if configuring the window throws.
            return this.alertDialog;
        }
        catch (Exception e1) {
            Log.w("DialogManager","Problem in show alertDialog, maybe the activity is not running");
            return null;
        }
    }

    /**
     * Show a two button alert dialog with a custom layout.
     * @param layout the layout resource
     */
    public void conferenceAlertDialog(int layout, String positiveText, String negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // The custom layout must contain views with ids close_b and ok_b; otherwise findViewById
        // returns null and the setText calls throw before anything is shown.
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(layout);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialog.setCanceledOnTouchOutside(false);
        this.alertDialog.setCancelable(false);

        Button closeB = (Button)this.alertDialog.findViewById(R.id.close_b);
        closeB.setText(negativeText);

        closeB.setOnClickListener(negativeListener);
        closeB.setTypeface(face1);

        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setText(positiveText);
        this.okB.setOnClickListener(positiveListener);
        this.okB.setTypeface(face1);

        try {
            final Window window = this.alertDialog.getWindow();
            window.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
            window.setLayout(-1,-2);
            window.setGravity(Gravity.CENTER);
            // Unlike the six-argument version, this one shows the dialog itself.
            this.alertDialog.show();
        }
        catch (Exception e1) {
            Log.w("DialogManager","Problem in show alertDialog, maybe the activity is not running");
        }
    }

    /**
     * Show a simple alert dialog.
     * @param message the message
     */
    public Button closeAlertDialog(final String message) {
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_conference_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialogTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_msg);
        this.alertDialogTV.setText(message);
        final Button msgOkB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        // The normal ok and close buttons are hidden so the single close_ok_b button remains; that
        // button is stored in okB and returned.
        msgOkB.setVisibility(View.GONE);
        final Button msgCloseB = (Button)this.alertDialog.findViewById(R.id.close_b);
        msgCloseB.setVisibility(View.GONE);
        this.okB = (Button)this.alertDialog.findViewById(R.id.close_ok_b);
        this.okB.setVisibility(View.VISIBLE);
        this.okB.setTypeface(face1);
        // No listener is attached and the title view keeps its layout text, so the caller must
        // wire the returned button to close the dialog.
        this.alertDialog.setCancelable(false);
        try {
            this.alertDialog.show();
            return this.okB;
        }
        catch (Exception e) {
            Log.w("DialogManager","Problem in show alertDialog, maybe the activity is not running");
            return null;
        }
    }


    /**
     * The stored callback is read by the close button of the two-argument conferenceAlertDialog
     * alone; passing null clears it.
     */
    public void setDialogCancelListener(IDialogCancel dialogCancelInterface) {
        this.dialogCancelInterface = dialogCancelInterface;
    }


    /**
     * Build the splash campaign dialog without showing it.
     * @param headerText
     * @param descriptionText
     * @param footerText
     * @param submitText
     * @param imagePath
     * @param fullImagePath
     * @param positiveListener
     * @param negativeListener
     * @return dialog
     */
    public Dialog splashCampaignDialog(String headerText,String descriptionText,String footerText,String submitText,String imagePath,String fullImagePath,View.OnClickListener positiveListener, View.OnClickListener negativeListener) {

        // imagePath picks the layout: non-empty gives a full-screen dialog showing the image at
        // fullImagePath; empty uses the older rounded layout. A null imagePath throws here.
        if (!imagePath.isEmpty()) {
            this.alertDialog = new Dialog(this.context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            this.alertDialog.setContentView(R.layout.selvivio_splash_campaign_alert_dialog_view);
            // -1,-1 makes the full-screen dialog fill the screen in both directions.
            this.alertDialog.getWindow().setLayout(-1,-1);
            this.alertDialog.setCanceledOnTouchOutside(false);
            this.alertDialog.setCancelable(false);
            // Images are loaded through the shared Volley ImageLoader obtained from MySingleton
            // for this context.
            ImageLoader imageLoader = MySingleton.getInstance(this.context).getImageLoader();
            NetworkImageView layoutFullImage = (NetworkImageView)this.alertDialog.findViewById(R.id.full_image);
            layoutFullImage.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutFullImage.setImageUrl(fullImagePath,imageLoader);
            // In this full-screen form a tap on the image calls negativeListener; positiveListener
            // is not attached anywhere.
            layoutFullImage.setOnClickListener(negativeListener);
            try {
                final Window window = this.alertDialog.getWindow();
                window.setLayout(-1,-1);
                window.setGravity(Gravity.CENTER);
                // Returned unshown; the caller must call show().
                return this.alertDialog;
            }
            catch (Exception e1) {
                Log.w("DialogManager","Problem in show alertDialog, maybe the activity is not running");
                return null;
            }
        }
        else {
            this.alertDialog = new Dialog(this.context,R.style.myDialog);
            this.alertDialog.setContentView(R.layout.selvivio_splash_campaign_alert_dialog_view_old);
            this.alertDialog.getWindow().setLayout(-1,-2);
            this.alertDialog.setCanceledOnTouchOutside(false);
            this.alertDialog.setCancelable(false);
            ImageLoader imageLoader = MySingleton.getInstance(this.context).getImageLoader();
            AlttibiTextView tvAlertDialogHeader = (AlttibiTextView)this.alertDialog.findViewById(R.id.speical_alert_dialog_msg_title);
            AlttibiTextView tvAlertDialogDescription = (AlttibiTextView)this.alertDialog.findViewById(R.id.special_alert_dialog_msg);
            AlttibiTextView tvAlertDialogFooter = (AlttibiTextView)this.alertDialog.findViewById(R.id.special_alert_dialog_msg_footer);
            NetworkImageView layoutHeaderImage = (NetworkImageView)this.alertDialog.findViewById(R.id.header_image);
            NetworkImageView layoutFullImage = (NetworkImageView)this.alertDialog.findViewById(R.id.full_image);
            this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
            LinearLayout closeButton = (LinearLayout) this.alertDialog.findViewById(R.id.core_splash_close_ll);
            // With no fullImagePath the dialog shows HTML header, description and optional footer
            // text; LinkMovementMethod makes links in the description and footer tappable.
            if (fullImagePath.isEmpty()) {
                tvAlertDialogHeader.setText(Html.fromHtml(headerText));
                tvAlertDialogDescription.setText(Html.fromHtml(descriptionText));
                tvAlertDialogDescription.setClickable(true);
                tvAlertDialogDescription.setMovementMethod(LinkMovementMethod.getInstance());
                // An empty footerText hides the footer view instead of leaving an empty gap.
                if (!footerText.isEmpty()) {
                    tvAlertDialogFooter.setText(Html.fromHtml(footerText));
                    tvAlertDialogFooter.setVisibility(View.VISIBLE);
                    tvAlertDialogFooter.setClickable(true);
                    tvAlertDialogFooter.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else {
                    tvAlertDialogFooter.setVisibility(View.GONE);
                }
                layoutHeaderImage.setImageUrl(imagePath,imageLoader);
            }
            else {
                // Otherwise the texts and header image are hidden and the full image takes their
                // place; a tap on it calls positiveListener.
                tvAlertDialogHeader.setVisibility(View.GONE);
                tvAlertDialogDescription.setVisibility(View.GONE);
                tvAlertDialogFooter.setVisibility(View.GONE);

                layoutHeaderImage.setVisibility(View.GONE);
                layoutFullImage.setVisibility(View.VISIBLE);
                layoutFullImage.setImageUrl(fullImagePath,imageLoader);
                layoutFullImage.setOnClickListener(positiveListener);
                // The regular ok_b is hidden and okB is switched to full_image_ok_b, so the
                // submitText handling below configures the button that belongs to the full-image
                // form.
                this.okB.setVisibility(View.GONE);
                this.okB = (Button)this.alertDialog.findViewById(R.id.full_image_ok_b);
            }
            closeButton.setOnClickListener(negativeListener);
            // An empty submitText hides whichever button okB now holds; otherwise it shows with
            // that text and calls positiveListener. Example: submitText "Join" with an empty
            // fullImagePath shows ok_b labelled Join.
            if (!submitText.isEmpty()) {
                this.okB.setVisibility(View.VISIBLE);
                this.okB.setText(submitText);
                this.okB.setOnClickListener(positiveListener);
                this.okB.setTypeface(face1);
            }
            else {
                this.okB.setVisibility(View.GONE);
            }


            try {
                final Window window = this.alertDialog.getWindow();
                window.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
                window.setLayout(-1,-2);
                window.setGravity(Gravity.CENTER);
                return this.alertDialog;
            }
            catch (Exception e1) {
                Log.w("DialogManager","Problem in show alertDialog, maybe the activity is not running");
            }
        }

        // Reached only when configuring the window of the older layout throws.
        return null;
    }


    /**
     * Build a simple alert dialog with an input field without showing it.
     * @param title the title
     */
    public Dialog showInputAlertDialog(final String title,String positiveText,String negativeText,View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // Built but not shown, like the other builders; the caller shows it and reads the typed
        // text through getInputText().
        this.alertDialog = new Dialog(this.context,R.style.myDialog);
        this.alertDialog.setContentView(R.layout.selvivio_input_alert_dialog_view);
        this.alertDialog.getWindow().setLayout(-1,-2);
        this.alertDialog.setCanceledOnTouchOutside(false);
        this.alertDialog.setCancelable(false);

        // Kept in a field so getInputText() can return it after the dialog is built; a later input
        // dialog replaces it.
        etInput = (EditText) this.alertDialog.findViewById(R.id.et_input);
        etInput.setTypeface(face2);

        // The title goes into a local view; the alertDialogTitleTV field is left unchanged.
        TextView alertDialogTitleTV = (TextView)this.alertDialog.findViewById(R.id.alert_dialog_title);
        alertDialogTitleTV.setText(title);

        etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,boolean hasFocus) {
                // On focus the soft keyboard is forced visible. The listener reads the alertDialog
                // field at focus time, so it affects whichever dialog the field holds at that
                // moment.
                if (hasFocus)
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        Button closeB = (Button)this.alertDialog.findViewById(R.id.close_b);
        closeB.setText(negativeText);

        closeB.setOnClickListener(negativeListener);
        closeB.setTypeface(face1);

        this.okB = (Button)this.alertDialog.findViewById(R.id.ok_b);
        this.okB.setText(positiveText);
        // As with the conference builders, the supplied listeners replace any default, so closing
        // the dialog is up to them.
        this.okB.setOnClickListener(positiveListener);
        this.okB.setTypeface(face1);

        try {
            final Window window = this.alertDialog.getWindow();
            window.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
            window.setLayout(-1,-2);
            window.setGravity(Gravity.CENTER);
            return this.alertDialog;
        }
        catch (Exception e1) {
            Log.w("DialogManager","Problem in show alertDialog, maybe the activity is not running");
            return null;
        }
    }
    /**
     * Returns the input field of the last built input dialog, or null if showInputAlertDialog has
     * not run.
     */
    public EditText getInputText() {
        return this.etInput;
    }

    /**
     * Null until showProgressDialog has run; afterwards it keeps the last progress dialog even
     * after another dialog replaced alertDialog.
     */
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Like the one-argument version, but the caller's listener replaces dismissal, so the dialog
     * stays open unless that listener closes it, for example by calling dismiss().
     */
    public void showAlertDialog(final String message,final View.OnClickListener onClickListener) {
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogManager.this.alertDialog = new Dialog(DialogManager.this.context,R.style.myDialog);
                    DialogManager.this.alertDialog.setContentView(R.layout.selvivio_alert_dialog_view);
                    try {
                        DialogManager.this.alertDialog.getWindow().setLayout(-1,-2);
                        DialogManager.this.alertDialog.getWindow().setBackgroundDrawable(DialogManager.this.context.getResources().getDrawable(R.drawable.selvivio_rounded_corner));
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    DialogManager.this.alertDialogTV = (TextView)DialogManager.this.alertDialog.findViewById(R.id.alert_dialog_msg);

                    DialogManager.this.okB = (Button)DialogManager.this.alertDialog.findViewById(R.id.ok_b);
                    if(DialogManager.this.okB != null)
                        DialogManager.this.okB.setTypeface(face1);

                    DialogManager.this.alertDialogTV.setText(message);
                    DialogManager.this.alertDialog.setCancelable(false);
                    if (DialogManager.this.okB != null) {
                        // okB is null when the layout lacks ok_b, and then no listener is
                        // attached.
                        DialogManager.this.okB.setOnClickListener(onClickListener);
                    }
                    DialogManager.this.alertDialog.show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same timing as the one-argument variant. On the UI thread the new dialog already exists
        // here; from another thread this call is skipped while the new one waits in the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                alertDialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Build an accept or reject dialog without showing it.
     * @param title
     * @param message
     * @param footerText appended to the message when not empty
     * @param positiveText
     * @param negativeText
     * @param positiveListener
     * @param negativeListener
     * @return dialog
     */
    public Dialog showAcceptOrRejectDialogWithListener(String title,String message,String footerText,String positiveText,String negativeText,
                                                             View.OnClickListener positiveListener,
                                                             View.OnClickListener negativeListener) {
        // Uses a different layout whose buttons are TextViews; the dialog is built, made
        // non-cancelable and returned unshown.
        alertDialog = new Dialog(context,R.style.myDialog);
        alertDialog.setContentView(R.layout.input_dialog_redesign);
        alertDialogTV = (TextView)alertDialog.findViewById(R.id.dialog_message_header);
        Typeface.createFromAsset(context.getAssets(),"fonts/new_bold.otf");

        alertDialogTitleTV = (TextView)alertDialog.findViewById(R.id.dialog_title_header);
        // An empty title leaves the title view with its layout text.
        if (!title.isEmpty()) {
            alertDialogTitleTV.setText(title);
        }
        // footerText may be null: null or empty leaves the message as is; otherwise it is joined
        // with two HTML line breaks. Example: "Accept?" and footer "Terms apply" become
        // "Accept?<br><br>Terms apply", shown as two lines with a blank line between.
        if (footerText == null) {
            // Do Nothing
        }
        else if (footerText.isEmpty()) {
            // Do Nothing
        }
        else {
            message = message +"<br><br>"+footerText;
        }
        alertDialogTV.setText(Html.fromHtml(message));
        TextView cancelTextView = (TextView)alertDialog.findViewById(R.id.cancel_button_header);
        cancelTextView.setText(negativeText);
        // Both text buttons only run the supplied listeners; closing the dialog is left to them.
        cancelTextView.setOnClickListener(negativeListener);
        cancelTextView.setTypeface(face1);
        alertDialogTV.setTypeface(face1);

        TextView replyTextView = (TextView)alertDialog.findViewById(R.id.reply_button_header);
        replyTextView.setText(positiveText);
        replyTextView.setOnClickListener(positiveListener);
        // The positive text uses the light font, while the negative text, message and title use
        // the thin font.
        replyTextView.setTypeface(face2);
        alertDialogTitleTV.setTypeface(face1);
        alertDialog.setCancelable(false);

        return alertDialog;
    }

}
