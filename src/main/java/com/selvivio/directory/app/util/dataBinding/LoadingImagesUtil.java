/*
 * Loads an image URL into a Fresco drawee view with circular rounding; a null URL leaves the view
 * unchanged.
 */
package com.selvivio.directory.app.util.dataBinding;

import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class LoadingImagesUtil {
    public static void loadImage(ImageView imageView, String imageUrl) {
        if (imageUrl != null) {
            Uri uri = Uri.parse(imageUrl);
            // The cast throws ClassCastException unless the given ImageView is really a
            // SimpleDraweeView.
            SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            draweeView.getHierarchy().setRoundingParams(roundingParams);
            draweeView.setImageURI(uri);
        }
    }
}
