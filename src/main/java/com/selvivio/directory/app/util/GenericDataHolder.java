/*
 * Keeps a single process-wide instance, created on first use, that holds arbitrary objects by key
 * and a default language string that starts empty.
 */
package com.selvivio.directory.app.util;

import java.util.HashMap;
import java.util.Map;

public class GenericDataHolder {
    private static GenericDataHolder anInstance;
    Map <String, Object> data = new HashMap();
    private String defaultLanguage = "";

    private GenericDataHolder(){    }

    public static GenericDataHolder getInstance(){
        if (anInstance == null){
            anInstance = new GenericDataHolder();
        }
        return anInstance;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String lang) {
        this.defaultLanguage = lang;
    }

    public void save(String id, Object object){
        data.put(id, object);
    }

    public Object retrieve(String id){
        Object objectWeakReference  = data.get(id);
        return objectWeakReference;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Tells a key mapped to null apart from a missing key, which retrieve cannot, since it returns
     * null for both.
     */
    public boolean hasKey(String key) {
        return data.containsKey(key);
    }
}
