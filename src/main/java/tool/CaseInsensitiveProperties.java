/*
 * A Properties map whose String keys match ignoring case. get, put, containsKey and getProperty
 * first resolve the key to the spelling already stored here or in the defaults chain, then use
 * that spelling. Defaults are always held as a CaseInsensitiveProperties, so the resolution can
 * recurse down the chain.
 */
package tool;

import java.util.Iterator;
import java.util.Properties;

public class CaseInsensitiveProperties extends Properties{
   
   public CaseInsensitiveProperties(){
      super();
   }
   
   public CaseInsensitiveProperties(Properties defaults){
      // Other Properties are copied into a new CaseInsensitiveProperties, so getKey's cast on
      // defaults holds.
      if(!(defaults instanceof CaseInsensitiveProperties)){
         this.defaults = new CaseInsensitiveProperties();
         // Values reachable only through its own defaults are copied too; its own entries win.
         for(String name : defaults.stringPropertyNames()){
            this.defaults.put(name, defaults.getProperty(name));
         }
         this.defaults.putAll(defaults);
      }else{
         this.defaults = defaults;
      }
   }
   
   /**
    * The key must be a String. This also returns true for a key found only in the defaults.
    */
   public boolean containsKey(Object key){
	   
      if(getKey((String)key) != null){
         return true;
      }
      return false;
   }
   
   public Object get(Object key){
      return super.get(normalize(key));
   }
   
   /**
    * With "Color" stored, put("COLOR", v) replaces the value under "Color" instead of adding a
    * second key.
    */
   public Object put(Object key, Object value){
      return super.put(normalize(key), value);
   }
   
   public String getProperty(String key){
      Object property = get(key);

      // A missing or non-String value falls through to the defaults.
      if( property != null && property instanceof String ){
         return (String)property;
      }else{
         if(defaults != null){
            return defaults.getProperty(key);
         }else{
            return null;
         }
      }
   }
   
   private Object normalize(Object key){
      if( key instanceof String ){
         String normalized = getKey((String)key);
         key = (normalized != null)? normalized : key;
      }
      return key;
   }
   
   /**
    * Tries an exact hash match first, then a linear case-ignoring scan, then the defaults chain.
    */
   private String getKey(String property){
      if(super.containsKey(property)){
         return property;
      }
      
      Iterator i = keySet().iterator();
      String key;
      
      while( i.hasNext() ){
         key = (String)i.next();
         
         if(key.equalsIgnoreCase(property)){
            return key;
         }
      }
      
      if(defaults != null){
         CaseInsensitiveProperties defaults = (CaseInsensitiveProperties)this.defaults;
         return defaults.getKey(property);
      }
      
      return null;
   }
}
