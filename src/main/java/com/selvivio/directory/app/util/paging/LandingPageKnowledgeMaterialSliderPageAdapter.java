/*
 * Pages a list of image URLs in a ViewPager. Each page is a NetworkImageView that loads its URL
 * through the shared Volley ImageLoader from MySingleton. The page count is fixed at the list's
 * size when the adapter is constructed. instantiateItem inflates a page, adds it to the container
 * and records it in mHolderArray at its position, and destroyItem removes it from both.
 */
package com.selvivio.directory.app.util.paging;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selvivio.directory.app.util.MySingleton;
import com.selvivio.util.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class LandingPageKnowledgeMaterialSliderPageAdapter extends PagerAdapter {


    private ArrayList<String> knowledgeMaterialItems;
    private ImageLoader imageLoader;
    private int mSize;



    private final ArrayList<View> mHolderArray = new ArrayList<View>();

    public LandingPageKnowledgeMaterialSliderPageAdapter(ArrayList<String> knowledgeMaterialItems, Context context) {
        this.knowledgeMaterialItems = knowledgeMaterialItems;
        // The size is captured once here, so later changes to the list do not alter getCount.
        this.mSize = knowledgeMaterialItems.size();
        imageLoader = MySingleton.getInstance(context).getImageLoader();

    }
    @Override
    public int getCount() {
        return mSize;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView((View) object);
            mHolderArray.remove(object);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection .getContext() .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pagerView = inflater.inflate(R.layout.core_item_landing_slider, null);


        try {
            if(position<knowledgeMaterialItems.size()) {
                NetworkImageView nivImage = (NetworkImageView) pagerView.findViewById(R.id.nivImage);
                nivImage.setImageUrl(knowledgeMaterialItems.get(position), imageLoader);
                collection.addView(pagerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // add(position, view) throws if position exceeds the current size of mHolderArray,
                // for example when building page 3 while only two are held. The catch prints the
                // error, and the view, already in the container, is still returned.
                mHolderArray.add(position, pagerView);



            }


        }catch (Exception ex)
        {
            ex.printStackTrace();
        }



        return pagerView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page instead of
        // keeping the existing ones.
        return POSITION_NONE;
    }


}
