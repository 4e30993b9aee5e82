/*
 * Helpers that add or replace fragments in an activity's container, each casting the given Context
 * to FragmentActivity. When a commit throws, the add-without-back-stack and replace helpers pass
 * the same arguments to a SelvivioActivity or SelvivioActionBarActivity host as pending work. Any
 * other host loses the change, and only the stack trace is printed. replaceFragmentStartService
 * first checks for a "Stop" key in the shared SubscriptionPlanHolder data; if it is found, the
 * method closes the activity and starts LookingForDoctorService instead.
 */
package com.selvivio.directory.app.util.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.LookingForDoctorService;
import com.selvivio.directory.app.util.SelvivioActionBarActivity;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.SubscriptionPlanHolder;

public class FragmentsUtil {
	/**
	 * Each fragment page of the activity gets an opaque background that takes the touches, so the
	 * pages beneath it neither show through nor react.
	 */
	public static void coverPagesBelow(FragmentActivity activity) {
		// The recursive flag is false, so only fragments held directly by this activity's manager
		// are covered, not nested child fragments.
		activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
				// An existing background is kept, and only views without one get the page colour;
				// being clickable, the view consumes touches that would otherwise fall through.
				if (v.getBackground() == null)
					v.setBackgroundResource(R.color.screens_page_background);
				v.setClickable(true);
			}
		}, false);
	}

	/**
	 * There is no try here, so a failing commit throws to the caller. The "myFragment" tag is
	 * shared by all helpers that set a tag, so it does not identify one fragment.
	 */
	public static void addFragment(Context context, int layoutId,
			Fragment fragment) {
		((FragmentActivity) context).getSupportFragmentManager()
				.beginTransaction().add(layoutId, fragment, "myFragment")
				.addToBackStack(null).commit();
	}

	public static void addFragmentWithoutBackStack(Context context,
			int layoutId, Fragment fragment) {

		try {
			FragmentTransaction t = ((FragmentActivity) context)
					.getSupportFragmentManager().beginTransaction();
			t.add(layoutId, fragment, "myFragment").commit();
		} catch (Exception ex) {
			// The host gets the same context, container id and fragment, so it can perform the add
			// itself at a later point.
			if (context instanceof SelvivioActivity)
				((SelvivioActivity) context).setPendingAddFragmentWithoutBackStack(context, layoutId,  fragment);
			else if (context instanceof SelvivioActionBarActivity)
				((SelvivioActionBarActivity) context).setPendingAddFragmentWithoutBackStack(context, layoutId,  fragment);
			ex.printStackTrace();
		}
	}

	public static void replaceFragment(Context context, int layoutId,
			Fragment fragment) {
		try {
			FragmentTransaction t = ((FragmentActivity) context)
					.getSupportFragmentManager().beginTransaction();
			t.replace(layoutId, fragment, "myFragment");
			t.addToBackStack(null);
			t.commit();
		} catch (Exception ex) {
			if (context instanceof SelvivioActivity)
				((SelvivioActivity) context).setPendingReplaceFragment(context, layoutId,  fragment);
			else if (context instanceof SelvivioActionBarActivity)
				((SelvivioActionBarActivity) context).setPendingReplaceFragment(context, layoutId,  fragment);
			ex.printStackTrace();
		}
	}

	public static void replaceFragmentStartService(Context context,
			int layoutId, Fragment fragment) {
		// "Stop" acts as a one-shot flag: it is removed once seen, so only the first call after it
		// is set takes the service path.
		if (!SubscriptionPlanHolder.getInstance().getData()
				.containsKey("Stop")) {
			try {
				FragmentTransaction t = ((FragmentActivity) context)
						.getSupportFragmentManager().beginTransaction();
				t.replace(layoutId, fragment, "myFragment");
				t.addToBackStack(null);
				t.commit();
			} catch (Exception ex) {
				if (context instanceof SelvivioActivity)
					((SelvivioActivity) context).setPendingReplaceFragment(context, layoutId,  fragment);
				else if (context instanceof SelvivioActionBarActivity)
					((SelvivioActionBarActivity) context).setPendingReplaceFragment(context, layoutId,  fragment);
				ex.printStackTrace();
			}
		} else {
			SubscriptionPlanHolder.getInstance().getData().remove("Stop");
			((FragmentActivity) context).finish();
			Intent intent = new Intent(context,
					LookingForDoctorService.class);
			// On this path the fragment is never shown; only its arguments are used, copied into
			// the service intent's extras.
			intent.putExtras(fragment.getArguments());
			context.startService(intent);
		}
	}

	/**
	 * No tag and no back-stack entry, so pressing Back does not bring back the replaced fragment.
	 */
	public static void replaceFragmentWithoutBackStack(Context context,
			int layoutId, Fragment fragment) {
		try {
			FragmentTransaction t = ((FragmentActivity) context)
					.getSupportFragmentManager().beginTransaction();
			t.replace(layoutId, fragment);
			t.commit();
		} catch (Exception ex) {
			if (context instanceof SelvivioActivity)
				((SelvivioActivity) context).setPendingReplaceFragment(context, layoutId,  fragment);
			else if (context instanceof SelvivioActionBarActivity)
				((SelvivioActionBarActivity) context).setPendingReplaceFragment(context, layoutId,  fragment);
			ex.printStackTrace();
		}
	}

}
