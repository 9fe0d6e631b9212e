/*
 * Provides default behaviour for password validators: API level 1, no-op XML reading and writing,
 * a null JSON form, a plain clone, and encoding and decoding that return their input unchanged.
 * Subclasses still supply the two-argument validatePassword. The username-aware methods reach the
 * username-free forms only when the username is empty.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractPasswordValidator implements PasswordValidator{
    
    public int currentAPILevel(){
        return 1;
    }
    
    public void readXML(XMLableReader reader) {
        
    }
    
    
    public void writeXML(XMLPrintWriter writer) {
    }
    
    
    public JSONObject toJSONObject() throws JSONException {
        return null;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    
    /**
     * With a non-empty username this logs the message and fails, so validation succeeds only
     * through the two-argument form.
     */
    public boolean validatePassword(String raw, String source, String usernameRaw) {
        if(StringUtils.isEmpty(usernameRaw)){
            return validatePassword(raw, source);
        }
        FRLogger.getLogger().info("unexpected way using class password validator.");
        return false;
    }
    
    
    public boolean shouldIgnoreUsername() {
        return true;
    }
    
    
    public String encodePassword(String raw, String usernameRaw) {
        if(StringUtils.isEmpty(usernameRaw)){
            return encodePassword(raw);
        }
        // With a non-empty username the raw text comes back as is, without passing through the
        // overridable one-argument encodePassword.
        return raw;
    }
    
    
    public String encodePassword(String raw) {
        return raw;
    }
    
    
    public String decodePassword(String encodedPassword){
        return encodedPassword;
    }
}
