/* Stand-in for Fresco's GenericDraweeHierarchy: rounding is accepted and not drawn (Fresco cannot run on this SDK level and is not rebuilt here). */
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {

    public void setRoundingParams(RoundingParams roundingParams) {
    }
}
