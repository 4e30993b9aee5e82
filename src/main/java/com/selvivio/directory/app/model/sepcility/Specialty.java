/*
 * Serializable specialty name that Simple XML treats as an optional element; it starts empty and
 * changes only through setSepcilityName.
 */
package com.selvivio.directory.app.model.sepcility;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Specialty implements Serializable {

    private static final long serialVersionUID = 1L;

    @Element(required = false)
    private String sepcilityName = "";

    public void setSepcilityName(String sepcilityName) {
        this.sepcilityName = sepcilityName;
    }
}
