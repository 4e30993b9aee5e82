/*
 * Simple XML fills this root from the asset, turning each entry into a Country in one list.
 */
package com.selvivio.directory.app.model.country;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of a countries XML asset: &lt;countries&gt;&lt;country&gt;&lt;id/&gt;&lt;name/&gt;&lt;nameEN/&gt;&lt;/country&gt;...&lt;/countries&gt;.
 */
@Root(name = "countries")
public class Countries {

    /**
     * inline means the country entries sit directly under the root; when none are present the
     * empty list stays.
     */
    @ElementList(inline = true, entry = "country", required = false)
    private List<Country> countries = new ArrayList<>();

    public List<Country> getCountries() {
        return countries;
    }
}
