/*
 * A process-wide string map behind a lazily created singleton; save overwrites a key's earlier
 * value, and retrieve returns null for unknown keys.
 */
package com.selvivio.directory.app.util;

import java.util.HashMap;
import java.util.Map;

public class SubscriptionPlanHolder {

 private static SubscriptionPlanHolder anInstance;

 Map<String, String> data = new HashMap<>();

 private SubscriptionPlanHolder(){}

 public static SubscriptionPlanHolder getInstance() {
  if(anInstance==null) {
   anInstance = new SubscriptionPlanHolder();
  }
  return anInstance;
 }

 public void save(final String key, String data){
  this.data.put(key,data);
 }


 public String retrieve(String key){
  String objectWeakReference=data.get(key);
  return objectWeakReference;
 }
 
 /**
  * Returns the live map itself.
  */
 public Map<String, String> getData() {
  return data;
 }
}
