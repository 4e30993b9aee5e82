/*
 * Holds only a city name, stored by Simple XML as an optional element and carried by Java
 * serialization inside Member.
 */
package com.selvivio.directory.app.model.city;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class City implements Serializable {

    private static final long serialVersionUID = 1L;

    @Element(required = false)
    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
