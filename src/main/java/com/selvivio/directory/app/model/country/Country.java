/*
 * Plain data for one country, with an id and two names, read by Simple XML and carried by Java
 * serialization.
 */
package com.selvivio.directory.app.model.country;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A country as listed in the countries XML asset and kept inside a stored Member.
 */
@Root(name = "country")
public class Country implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each element is optional: a missing id stays 0 and missing names stay "", so the getters
     * return null only if a setter supplied it.
     */
    @Element(required = false)
    private int id;
    @Element(required = false)
    private String name = "";
    @Element(required = false)
    private String nameEN = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEN() {
        return nameEN;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }
}
