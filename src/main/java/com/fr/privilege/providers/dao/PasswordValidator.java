/*
 * Declares how passwords are checked, encoded and turned into JSON, adding username-aware forms to
 * the crypt-processor contract. It also defines integer codes for the no-encryption, custom-class
 * and MD5 modes. EMPTY_PASSWORD_VALIDATOR is the no-encryption implementation: encoding and
 * decoding return their input, and validation compares the entered text with the stored value
 * directly.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.fun.CustomPasswordCryptProcessor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 密码校验器
 */
public interface PasswordValidator extends CustomPasswordCryptProcessor{
    
    public static final String XML_TAG = "PasswordValidator";
    
    /**
     * MD5加密算法
     */
    public static final int PV_MD5 = 2;
    
    /**
     * 自定义类
     */
    public static final int PV_CLASS = 1;
    
    /**
     * 不加密
     */
    public static final int PV_EMPTY = 0;
    
    /**
     * This is a shared singleton, and clone returns this same instance, so cloning never produces
     * a second copy.
     */
    PasswordValidator EMPTY_PASSWORD_VALIDATOR = new PasswordValidator(){
        
        public int currentAPILevel(){
            return 1;
        }
        
        
        public Object clone() throws CloneNotSupportedException {
            return this;
        }
        
        public boolean validatePassword(String raw, String encrypted){
            // The "" + raw concatenation turns a null raw into the text "null", which is what then
            // gets compared. For example, raw "abc" matches a stored "abc" and nothing else.
            return ComparatorUtils.equals("" + raw, encrypted);
        }
        
        public void readXML(XMLableReader reader) {   
        }
        
        public void writeXML(XMLPrintWriter writer) {   
        }
        
        // The username is ignored, so this gives the same result as the two-argument form.
        public boolean validatePassword(String raw, String source, String usernameRaw) {
            return ComparatorUtils.equals("" + raw, source);
        }
        
        public String encodePassword(String raw, String usernameRaw) {
            return raw;
        }
        
        public String encodePassword(String raw) {
            return raw;
        }
        
        public String decodePassword(String encodedPassword){
            return encodedPassword;
        }
        
        
        public boolean shouldIgnoreUsername() {
            return true;
        }
        
        // Serializes with encrypt 0, equal to PV_EMPTY, and an empty myencrypt entry.
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jo = new JSONObject();
            jo.put("encrypt", 0);
            jo.put("myencrypt", "");
            return jo;
        }
        
    };
    
    public boolean validatePassword(String raw, String source);
    
    public boolean validatePassword(String raw, String source, String usernameRaw);
    
    /**
     * 
     * @param raw
     *            输入的密码
     * @param usernameRaw
     *            输入的用户名
     * @return
     */
    public String encodePassword(String raw, String usernameRaw);
    
    /**
     * AbstractPasswordValidator and EMPTY_PASSWORD_VALIDATOR both return true here.
     */
    public boolean shouldIgnoreUsername();
    
    /**
     * json化PasswordValidator类,将这种封装映射到json上。
     * 
     * @return
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException;
    
}
