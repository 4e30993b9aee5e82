/* Stand-in for Fresco's RoundingParams: the settings have no effect on the plain SimpleDraweeView stand-in (Fresco cannot run on this SDK level and is not rebuilt here). */
package com.facebook.drawee.generic;

public class RoundingParams {

    public static RoundingParams fromCornersRadius(float radius) {
        return new RoundingParams();
    }

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        return this;
    }
}
