/*
 * Supplies a fixed three-page ViewPager. Each page is inflated from one layout, given its own
 * title and description strings, and marks its position by drawing the matching one of three dots
 * as selected. instantiateItem adds the built view to the pager at index 0 and returns the view
 * itself as the page key. isViewFromObject matches that key by identity, and destroyItem removes
 * it.
 */
package com.selvivio.directory.app.util.paging;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvivio.util.R;

public class BackgroundPageAdapter extends PagerAdapter {

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection .getContext() .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so layout params from the XML root are not applied. The
		// view is added to the pager further below.
		View view = inflater.inflate(R.layout.core_item_background_page, null);
		TextView paginTitle = (TextView) view.findViewById(R.id.paging_title);
		TextView paginDesc = (TextView) view.findViewById(R.id.paging_desc);
		TextView iv1 = (TextView) view.findViewById(R.id.imageView1);
		TextView iv2 = (TextView) view.findViewById(R.id.imageView2);
		TextView iv3 = (TextView) view.findViewById(R.id.imageView3);
		// Each case sets the title, the description and the three dot states. For example,
		// position 1 shows the page-two strings with only the second dot selected.
		switch (position) {
		case 0:
			paginTitle.setText(R.string.core_page1_title);
			paginDesc.setText(R.string.core_page1_desc);
			iv1.setBackgroundResource(R.drawable.core_dot_selected);
			iv2.setBackgroundResource(R.drawable.core_dot_normal);
			iv3.setBackgroundResource(R.drawable.core_dot_normal);
			break;
		case 1:
			paginTitle.setText(R.string.core_page2_title);
			paginDesc.setText(R.string.core_page2_desc);
			iv1.setBackgroundResource(R.drawable.core_dot_normal);
			iv2.setBackgroundResource(R.drawable.core_dot_selected);
			iv3.setBackgroundResource(R.drawable.core_dot_normal);
			break;
		case 2:
			paginTitle.setText(R.string.core_page3_title);
			paginDesc.setText(R.string.core_page3_desc);
			iv1.setBackgroundResource(R.drawable.core_dot_normal);
			iv2.setBackgroundResource(R.drawable.core_dot_normal);
			iv3.setBackgroundResource(R.drawable.core_dot_selected);
			break;
		case 3:
			paginTitle.setText(R.string.core_page4_title);
			paginDesc.setText(R.string.core_page4_desc);
			iv1.setBackgroundResource(R.drawable.core_dot_normal);
			iv2.setBackgroundResource(R.drawable.core_dot_normal);
			iv3.setBackgroundResource(R.drawable.core_dot_normal);
			break;
		case 4:
			paginTitle.setVisibility(View.GONE);
			paginDesc.setVisibility(View.GONE);
			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			break;
		}
		((ViewPager) collection).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager) collection).removeView((View) object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no adapter state, so after a restore the pages are rebuilt from
		// their position alone.
		return null;
	}
}
