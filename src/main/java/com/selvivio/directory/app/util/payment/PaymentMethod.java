/*
 * Base type for payment options. Subclasses decide how to open their payment screen, while the
 * shared fields describe the option and sortOrder ranks it. Ordering compares sortOrder alone, so
 * sorting puts lower values first.
 */
package com.selvivio.directory.app.util.payment;

import android.content.Context;
import android.os.Bundle;

public abstract class PaymentMethod implements Comparable<PaymentMethod> {

    private String type;
    private String name;
    private String description;
    private String paymentMethodPrice;
    private String image;
    private int sortOrder;
    /**
     * Gson skips transient fields by default, so this local resource id is neither read from nor
     * written to JSON.
     */
    private transient int imageResource;

    public abstract void redirectToPaymentScreen(Context context, Bundle bundle);

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPaymentMethodPrice() {
        return paymentMethodPrice;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    @Override
    public int compareTo(PaymentMethod another) {
        // Example: sortOrder 1 against 3 gives -1. Equal orders give 0 even when other fields
        // differ.
        return sortOrder < another.sortOrder ? -1 : (sortOrder == another.sortOrder ? 0 : 1);
    }
}
