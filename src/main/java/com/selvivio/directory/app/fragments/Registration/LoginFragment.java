/*
 * Drives the login screen for email/password and for Facebook sign-in. initComponents wires the
 * views, a hidden Facebook LoginButton and the click and editor listeners. Email login validates
 * both fields and then hands off to LoginValidate. Facebook login runs in steps: the SDK callback
 * fetches the profile through a Graph "me" request and stores it in fields. checkFacebookUser then
 * asks the server whether that account exists and either completes login or opens
 * VerifyAccountFragment with the stored profile. That fragment's result comes back through
 * onActivityResult. Back presses ask for confirmation while either field holds text.
 */
package com.selvivio.directory.app.fragments.Registration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ClickableText;
import com.selvivio.directory.app.util.Common;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.EditTextHelper;
import com.selvivio.directory.app.util.LanguageUtil;
import com.selvivio.directory.app.util.LoginValidate;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.slide.TitleBarController;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is inflated without a parent in InflaterView, so the lint warning for that is
 * suppressed on the whole class.
 */
@SuppressLint("InflateParams")
public class LoginFragment extends AbstractSelvivioFragment implements IOnBackPressed {
	private static final String PREF_NAME = "SelvivioPref";

	/**
	 * Holds this fragment so anonymous network callbacks can name it as the target of
	 * VerifyAccountFragment.
	 */
	private Fragment fragment;

	private EditText etEmail = null;
	private EditText etPassword = null;

	private LoginValidate loginValidate;

    private FragmentActivity activity;

	private JsonProducer producer = null;
	private DialogManager dialogManager;
    private ConnectionDetector connectionDetectorObj;
	private TextView tvForgetPassword;
	private TextView tvSignup;
	private TextInputLayout tilPassword;
	private TextInputLayout tilEmail;
	private Button btnLogin;
	/**
	 * Label for login errors, hidden at the start of each attempt and passed to
	 * LoginValidate.login to report failures.
	 */
	public static TextView errorLogin;
	private CallbackManager callbackManager;
	private TextView tvLoginWithFB;
	private TextView tvWelcome;

	/**
	 * Kept as a field so the request object outlives the call to checkFacebookUser while its
	 * callbacks are pending.
	 */
	private SelvivioNetworkRequest checkFacebookUser;
    private TitleBarController titleBarControllerObj = null;

	/**
	 * Facebook profile values are written by the Graph callback and later read by
	 * checkFacebookUser's callbacks. email and the names default to "", so a missing email stays
	 * empty rather than null.
	 */
	private String profile_pic;
	private String userId;
	private String email = "";
	private String firstName = "";
	private String lastName = "";
	private String name = "";
	private String token = "";

	/**
	 * Clears any earlier Facebook grant before the screen is built, then applies the saved
	 * language and creates the callback manager that onActivityResult feeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disconnectFromFacebook();
        //SET language
        LanguageUtil.changeLanguage(getActivity(), AppInit.getLanguageShared(getActivity()));

		FacebookSdk.sdkInitialize(getActivity());
		callbackManager = CallbackManager.Factory.create();

	}

	@Override
	public View InflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, null);
	}

	/**
	 * Runs after inflation and sets up every view, listener and helper this fragment uses.
	 * Listeners that touch tilEmail or tilPassword rely on these being assigned later in this
	 * method, before any user input can arrive.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initComponents(View v, FragmentActivity activity) {
        setTitleForActionBarActivity(getString(R.string.login));

		fragment = this;

        this.activity = activity;

        connectionDetectorObj = new ConnectionDetector(activity);
        producer = new JsonProducer();

        dialogManager = new DialogManager(activity);

        titleBarControllerObj = new TitleBarController(activity);

		//Set statusBar Color
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Window window = activity.getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(getResources().getColor(R.color.status_bar));
		}
		 
		tvForgetPassword = (TextView) v.findViewById(R.id.tvForgetPSW);
		tvForgetPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forgetPassword(v);
			}
		});

		tvSignup = (TextView) v.findViewById(R.id.tvSignup);
		// Makes the sign-up text clickable, shown in red, and swaps in the registration screen in
		// the mainPage container.
		new ClickableText() {

			@Override
			public void onTextClicked(View v) {
				Fragment register = new MemberRegistrationFragment();
				FragmentsUtil.replaceFragment(activity, R.id.mainPage, register);
			}
		}.clickableText(activity, tvSignup, getString(R.string.dont_have_account_SignUp), R.color.red);


        // The Facebook button is created in code and never added to the layout. The visible
        // tvLoginWithFB text triggers it through performClick, and setFragment routes the login
        // result back to this fragment's onActivityResult.
        final LoginButton loginButton;
        loginButton = new LoginButton(activity);
        loginButton.setFragment(this);

        tvLoginWithFB = (TextView) v.findViewById(R.id.tvLoginWithFB);
        tvLoginWithFB.setEnabled(true);

        // Only the email permission is requested, so the Graph request may still return a profile
        // without an email.
        List<String> permissionNeeds = Arrays.asList("email");
        loginButton.setReadPermissions(permissionNeeds);
        loginButton
                .registerCallback(callbackManager,  new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is kept for the server check and for the arguments passed to
                        // VerifyAccountFragment.
                        AccessToken accessToken = loginResult.getAccessToken();
                        token = accessToken.getToken();
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {

                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {
                                        try {
                                            // The progress dialog covers the server check that
                                            // follows. It is dismissed either by a
                                            // checkFacebookUser callback or here on a parsing
                                            // error.
                                            dialogManager.showProgressDialog();

                                            userId = object.getString("id");

                                            // The picture URL is built from the user id at a fixed
                                            // 400x400 size.
                                            profile_pic = "http://graph.facebook.com/" + userId + "/picture?width=400&height=400";
                                            name = object.getString("name");
                                            // The user may deny the email permission. In that case
                                            // email keeps its previous value, "" on first use.
                                            if(object.has("email"))
                                                email = object.getString("email");
                                            firstName = object.getString("first_name");
                                            lastName = object.getString("last_name");
                                            // Any missing required field (id, name, first_name,
                                            // last_name) throws JSONException first, so the server
                                            // is only contacted with a complete profile.
                                            checkFacebookUser(email);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            dialogManager.dismissProgressDialog();
                                        }

                                    }

                                });
                        // Graph "me" returns only the fields listed here, which match the keys
                        // read in onCompleted.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });


        // Clears stale field errors, then disables the text until the flow finishes so repeated
        // taps cannot start a second login. backFacebookAction re-enables it.
        tvLoginWithFB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tilEmail.setError("");
                tilPassword.setError("");

                AnalyticsTracker.sendEvent("Login", "Login_LoginWithFacebook", "FacebookVerifyAccount");

                // With no connection nothing happens and the text stays enabled.
                if (connectionDetectorObj.isConnect() == true) {

                    if (tvLoginWithFB != null)
                        tvLoginWithFB.setEnabled(false);
                    loginButton.performClick();
                }

            }
        });

		errorLogin = (TextView) v.findViewById(R.id.errorLogin);
		tilPassword = (TextInputLayout) v.findViewById(R.id.tilPassword);
		tilEmail = (TextInputLayout) v.findViewById(R.id.tilUserEmail);
		etEmail = (EditText) v.findViewById(R.id.userEmail);
		etPassword = (EditText) v.findViewById(R.id.userPassword);

		// Password characters are masked with asterisks.
		etPassword.setTransformationMethod(new Common.AsteriskPasswordTransformationMethod());

		etPassword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Go action repeats the login button's steps: hide the error, check
				// the connection, validate, then log in.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					AnalyticsTracker.sendEvent("Login", "Request_Login", "Login");
					errorLogin.setVisibility(View.GONE);
					if (connectionDetectorObj.isConnect() == true) {
						if (checkValidation()) {
							loginValidate.login(v, dialogManager,errorLogin);
						}
					}
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// for the action still runs.
				return false;
			}

		});

		/* setting Typeface for all edittext */
		tilEmail.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/new_light.otf"));
		tilPassword.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/new_light.otf"));
		etEmail.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/new_light.otf"));
		etPassword.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/new_light.otf"));

		btnLogin = (Button) v.findViewById(R.id.login);
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login(v);
			}
		});

		// Both greetings bold the salutation and append the welcome text. Html.fromHtml renders
		// the tags.
		String strMorning = "<b>"+getString(R.string.good_morning)+"</b>" + " "+getString(R.string.welcome);
		String sourceStringAfterNoon =  "<b>"+getString(R.string.good_evening)+"</b>" + " "+getString(R.string.welcome);
		tvWelcome  = (TextView)v.findViewById(R.id.welcome);
		tvWelcome.setText(getString(R.string.good_morning));

		// AM_PM splits the day at noon. For example, at 09:30 the morning text is shown, and at
		// 14:00 the evening text is shown.
		if(Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM){
			tvWelcome.setText(Html.fromHtml(strMorning));
		}
		else tvWelcome.setText(Html.fromHtml(sourceStringAfterNoon));

		// Created last so it holds the already-bound email and password fields.
		loginValidate = new LoginValidate(activity,etEmail, etPassword);
	}


    /**
     * Revokes the app's permissions by sending DELETE to /me/permissions. Only after that
     * completes does it log the SDK out, set PaymentChooserActivity.firstRun and re-enable the
     * Facebook text if it exists yet.
     */
    public void disconnectFromFacebook()
    {
	     FacebookSdk.sdkInitialize(this.getActivity());   
	    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
	            .Callback() {
	        @Override
	        public void onCompleted(GraphResponse graphResponse) {

	        	LoginManager.getInstance().logOut();
				PaymentChooserActivity.firstRun = true;
				// This is called from onCreate, before initComponents, so the view may still be
				// null when the response arrives.
				if (tvLoginWithFB != null) {
					tvLoginWithFB.setEnabled(true);
				}
					}
	    	}).executeAsync();
    	}

    /**
     * The button's path: hide the old error and, only when online and both fields are valid, pass
     * the error label to LoginValidate for the request.
     */
    public void login(View v)
    {
        errorLogin.setVisibility(View.GONE);
        if (connectionDetectorObj.isConnect() == true) {
            AnalyticsTracker.sendEvent("Login", "Request_Login", "Login");
            if (checkValidation()) {
                loginValidate.login(v, dialogManager, errorLogin);
            }
        }

    }

	/**
	 * Records the typed email as an analytics parameter, then opens ForgotPasswordFragment.
	 * Offline, nothing happens.
	 */
	public void forgetPassword(View v) {

		if (connectionDetectorObj.isConnect() == true) {
			JSONObject params = new JSONObject();
			try {
				params.put("email", etEmail.getText().toString());
				AnalyticsTracker.sendEventWithParams("Login", "Login_RequestForgetPassword", "Registration", params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Fragment fragment = new ForgotPasswordFragment();
			FragmentsUtil.replaceFragment(getActivity(), R.id.mainPage, fragment);
		}

	}

	/**
	 * Forwards every result to backFacebookAction, which covers both the Facebook SDK result and
	 * the one from VerifyAccountFragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


        backFacebookAction(requestCode, resultCode, data);

	}

    public void backFacebookAction(int requestCode, int resultCode, Intent data)
    {
        // The callback manager must see the result for the LoginButton's onSuccess, onCancel or
        // onError to run. Re-enabling the text afterward covers cancelled and failed logins as
        // well.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (tvLoginWithFB != null) {
            tvLoginWithFB.setEnabled(true);
        }

        // Request code 3 is the one given to VerifyAccountFragment in setTargetFragment. When it
        // also returns result code 3, the Facebook session is logged out and the button is made
        // available again.
        if (requestCode == 3 && resultCode == 3) {
            if (tvLoginWithFB != null) {
                tvLoginWithFB.setEnabled(false);
            }
            FacebookSdk.sdkInitialize(this.getActivity());
            LoginManager.getInstance().logOut();
            if (tvLoginWithFB != null) {
                tvLoginWithFB.setEnabled(true);
            }
        }

    }


    /**
     * Posts the Graph profile (userId, email, token) to the checkFacebookStatus endpoint. Success
     * means a known member, a process failure means the account must still be verified, and
     * onFailure is a transport error. Each callback dismisses the progress dialog shown in the
     * Graph callback.
     */
    private void checkFacebookUser(final String email)
    {
        if (connectionDetectorObj.isConnect() == true) {
            checkFacebookUser = new SelvivioNetworkRequest() {

                @Override
                public void onProcessSuccess(JSONObject json)
                        throws JSONException {
                    try {

                        // The toast styling is wrapped in try so that a toast view without a
                        // TextView child cannot stop the login from completing below.
                        dialogManager.dismissProgressDialog();
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.messageFacebookLogin), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);

                        ViewGroup group = (ViewGroup) toast.getView();
                        TextView messageTextView = (TextView) group.getChildAt(0);
                        messageTextView.setTextSize(15);

						// setTextAlignment is only called on API levels above JELLY_BEAN_MR1.
						if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
							messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
						}
                        toast.show();
                    }catch (Exception ev){
                        ev.printStackTrace();
                    }
                    // Creates a fresh LoginValidate from the activity alone, since Facebook login
                    // has no edit fields, and lets it finish login toward PaymentChooserActivity.
                    LoginValidate loginValidate = new LoginValidate(activity);
                    loginValidate.checkIsLoginSuccessFacebook(json, email, PaymentChooserActivity.class,false,false);
                }

                // The server has no matching member, so the profile collected from Graph is
                // bundled for VerifyAccountFragment.
                @Override
                public void onProcessFailed(JSONObject json)
                        throws JSONException {
                    dialogManager.dismissProgressDialog();
                    Fragment verifyAccount = new VerifyAccountFragment();
                    // Request code 3 links the verify screen's result back to backFacebookAction.
                    verifyAccount.setTargetFragment(fragment, 3);

                    Bundle bundle = new Bundle();
                    bundle.putString("firstName", firstName);
                    bundle.putString("lastName", lastName);
                    bundle.putString("email", email);
                    bundle.putString("userID", userId);
                    bundle.putString("memberName", name);
                    bundle.putString("accessToken", token);
                    bundle.putString("urlPic", profile_pic);

                    verifyAccount.setArguments(bundle);


                    FragmentsUtil.replaceFragment(activity, R.id.mainPage, verifyAccount);
                }

                // A network or server error leaves the user on this screen with a toast.
                @Override
                public void onFailure() {
                    dialogManager.dismissProgressDialog();
                    Toast.makeText(getActivity(), getString(R.string.servererror), Toast.LENGTH_LONG).show();
                }
            };
            checkFacebookUser.getNetworkRequest(activity, "/restapi/className/Member/methodName/checkFacebookStatus",
                    producer.produceJsonObjTosetFacebookInfo(userId, email, token));
        }

    }




	/**
	 * Rebuilds LoginValidate around the current fields. Both checks run before the && because each
	 * result is stored first, so a bad email does not skip the password check.
	 */
	private boolean checkValidation() {

		loginValidate = new LoginValidate(activity,etEmail, etPassword);
		boolean emailValidateWithOutFocus = loginValidate
				.isEmailOrPasswordValid(etEmail,tilEmail);
		boolean passwValidateWithOutFocus = loginValidate
				.isPasswordValid(etPassword, tilPassword);

		return emailValidateWithOutFocus && passwValidateWithOutFocus;
	}

    @Override
    public void doOnBackPressed() {
        // With both fields empty, back leaves at once: it pops the back stack when there are
        // entries and otherwise finishes the activity.
        if(etEmail.getText().length() <= 0 && etPassword.getText().length() <=0)
        {
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            else getActivity().finish();
        }
        else if (!dialogManager.getAlertDialog().isShowing()) {
            // Ask before leaving with unsaved input
            Button btnCentre = dialogManager.conferenceAlertDialog("", getString(R.string.no_data_save));

            // Confirming the dialog leaves the same way as the empty-field case.
            btnCentre.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogManager.dismiss();
                    if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    else getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and resets both fields against their layouts through
        // EditTextHelper.
        EditTextHelper editTextObj = new EditTextHelper(activity);                       // Reset pattern for editText
        editTextObj.resetEditText(etEmail, tilEmail);
        editTextObj.resetEditText(etPassword, tilPassword);
    }
}
