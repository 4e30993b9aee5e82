/*
 * Adds three registration strings to the Member fields, each an optional XML element defaulting to
 * "", under its own location root name.
 */
package com.selvivio.directory.app.model.member;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A doctor (member type "2") filling the registration form.
 */
@Root(name = "location")
public class Location extends Member {

    /**
     * A serialization id separate from Member's; changing it breaks reading objects serialized
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    @Element(required = false)
    private String fullArabicName = "";
    @Element(required = false)
    private String fullEnglishName = "";
    @Element(required = false)
    private String confirmPassword = "";

    public void setFullArabicName(String fullArabicName) {
        this.fullArabicName = fullArabicName;
    }

    public void setFullEnglishName(String fullEnglishName) {
        this.fullEnglishName = fullEnglishName;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
