/*
 * Shows the logged-in member's profile. It loads the member's details from the server and places
 * either a profile fragment or, when offline, a no-connection fragment in a single container.
 * initComponents builds the JSON helpers and a DataLoader. That loader's readJson turns the
 * response into a Member, copies the session's stored password onto it and adds the profile
 * fragment. The static shownInfo flag is reset in onCreate, so connected() fetches again only
 * until the first response has been shown.
 */
package com.selvivio.directory.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selvivio.directory.app.fragments.Utils.InternetConnectionFragment;
import com.selvivio.directory.app.fragments.profile.ShowProfileFragment;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.ProfileJsonReader;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.util.R;
import com.selvivio.util.activity.ParentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends SelvivioActivity implements ParentActivity.INetworkState {

	private JsonGetter getter = null;
	private JsonProducer producer = null;
	private ConnectionDetector connectionDetector = null;
	private ProfileJsonReader reader = null;
	private Member m;
	private Member member = new Member();
	/**
	 * Static, so it is shared across instances. onCreate resets it, so each new screen fetches
	 * again.
	 */
	private static Boolean shownInfo = false;
	protected IOnBackPressed iOnBackPressed;
	private DataLoader infoLoaderDataLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity_profile);
		setTitle(getString(R.string.account_profile_title));
		shownInfo = false;
		initComponents();
	}

	private void initComponents() {
		getter = new JsonGetter(this);
		producer = new JsonProducer();
		reader = new ProfileJsonReader();
		connectionDetector = new ConnectionDetector(this);
		// The member from the session supplies the id for the request and the password kept on the
		// fetched result.
		member = sessionManager.getMemberDetails();

		infoLoaderDataLoader = new DataLoader(null, this) {

			@Override
			public void stopTask() {
			}

			@Override
			public void readJson(JSONObject json) throws JSONException {
				shownInfo = true;
				m = reader.getMemberInfo(json);
				m.setPassword(member.getPassword());
				Fragment fragment = new ShowProfileFragment();
				Bundle args = new Bundle();
				args.putSerializable("member", m);
				fragment.setArguments(args);
				FragmentsUtil.addFragmentWithoutBackStack(ProfileActivity.this, R.id.frames_container, fragment);
			}

		};

		if (connectionDetector.isConnect()) {
			getMemberBasicInfo();
		} else {
			Fragment fragment = new InternetConnectionFragment();
			FragmentsUtil.addFragmentWithoutBackStack(ProfileActivity.this, R.id.frames_container, fragment);
		}
	}

	private void getMemberBasicInfo() {
		getter.getData(producer.produceJsonObjToGetMemberData(member.getId()), "/restapi/className/Member/methodName/getMemberInfo", infoLoaderDataLoader);
	}

	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.frames_container);
		// The back press is handed to the current fragment only when the fragment implements
		// IOnBackPressed and a listener has been set through setOnBackPressedListener. The call
		// goes to the fragment itself.
		if (f instanceof IOnBackPressed && iOnBackPressed != null) {
			((IOnBackPressed) f).doOnBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	public void setOnBackPressedListener(IOnBackPressed iOnBackPressed) {
		this.iOnBackPressed = iOnBackPressed;
	}

	@Override
	public void connected() {
		// Fetches again on reconnection only if no profile has been shown yet.
		if (!shownInfo) {
			getMemberBasicInfo();
		}
	}

	@Override
	public void notConnected() {

	}

	@Override
	public void suspended() {

	}
}
