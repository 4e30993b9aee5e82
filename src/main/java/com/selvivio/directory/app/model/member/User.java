/*
 * Adds an optional nickname and password-confirmation value to Member under the Simple XML "user"
 * root; both start as empty strings.
 */
package com.selvivio.directory.app.model.member;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A patient filling the registration or profile form.
 */
@Root(name = "user")
public class User extends Member {

    private static final long serialVersionUID = 1L;

    @Element(required = false)
    private String nickName = "";
    @Element(required = false)
    private String confirmPassword = "";

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        // Stores the value as given; a null here replaces the empty-string default.
        this.nickName = nickName;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
