package com.selvivio.directory.app.util.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.selvivio.directory.app.fragments.Utils.LookingForDoctorService;
import com.selvivio.directory.app.util.SelvivioActionBarActivity;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.SubscriptionPlanHolder;

public class FragmentsUtil {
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
			intent.putExtras(fragment.getArguments());
			context.startService(intent);
		}
	}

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
