/*
 * Static helpers for plugin license and integrity files. The checkLic overloads let plugins with a
 * blank price pass. Otherwise they parse a license from a folder's first ".lic" file or from a
 * given stream and hand it to PluginLicenseManager, falling back to a trial when there is none.
 * License and config files hold text encoded through DesUtils in hex: XMLLileDecrypt turns it back
 * into XML bytes, and fileEncrypt rewrites a file in place in that form. getFileMD5 and
 * checkMD5ForJar compare a plugin's md5 key with the digests of its jar files.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.DesUtils;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PluginManagerHelper {

    /**
     * Read buffer size in bytes for hashing.
     */
    private static final int CACHE_SIZE = 1024;
    private static final int DEFAULT_START = 0;
    /**
     * Signum 1 makes BigInteger read the digest bytes as a positive magnitude.
     */
    private static final int SIGNUM = 1;
    private static final int HEX = 16;
    /**
     * The same name PluginLicenseManager uses for its trial schedule file.
     */
    public static final String LOCAL_PLUGIN_INFO = "some.info";

    //d 这里只针对单个插件在检查它的授权
    public static boolean checkLic(Plugin plugin, File fileFolder) throws Exception {
        //没有价格的插件不需要授权
        if (StringUtils.isBlank(plugin.getPrice())) {
            return true;
        }
        //检查 lic是否存在
        if (fileFolder.isDirectory() && fileFolder.listFiles() != null) {
            // Only the first ".lic" file in listing order is used, and its result is returned at
            // once; the listing order is not specified.
            for (File licFile : fileFolder.listFiles()) {
                if (licFile.getName().endsWith(".lic")) {
                    PluginLicense lic = licDecrypt(licFile);
                    return PluginLicenseManager.getInstance().checkLic(plugin, lic);
                }
            }
        }
        // Reached when the folder is not a directory or holds no ".lic" file.
        return PluginLicenseManager.getInstance().trial(plugin);
    }

    public static boolean checkLic(Plugin plugin, InputStream in) throws Exception {
        //没有价格的插件不需要授权
        if (StringUtils.isBlank(plugin.getPrice())) {
            return true;
        }
        //检查 lic是否存在
        if(in != null) {
            // licDecrypt always returns an object. An unreadable stream gives an empty license
            // whose null id will not match a plugin with an id, so checkLic treats it as
            // unlicensed.
            PluginLicense lic = licDecrypt(in);
            return PluginLicenseManager.getInstance().checkLic(plugin, lic);
        }
        return PluginLicenseManager.getInstance().trial(plugin);
    }

    /**
     * Failures are logged with the message only, and the license is returned with whatever fields
     * were read, possibly none.
     */
    public static PluginLicense licDecrypt(File fileTemp) {
        PluginLicense lic = new PluginLicense();
        ByteArrayInputStream baip = XMLLileDecrypt(fileTemp);
        try {
            XMLTools.readInputStreamXML(lic, baip);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return lic;
    }
    public static PluginLicense licDecrypt(InputStream fileTemp) {
        PluginLicense lic = new PluginLicense();
        ByteArrayInputStream baip = XMLLileDecrypt(fileTemp);
        try {
            XMLTools.readInputStreamXML(lic, baip);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return lic;
    }

    public static ByteArrayInputStream XMLLileDecrypt(File fileTemp) {
        ByteArrayInputStream baip = null;
        try {
            FileInputStream fip = new FileInputStream(fileTemp);
            // Reads the whole file as UTF-8 text before decoding; any failure leaves the result
            // null.
            String xmlStrAfterDecrypt = DesUtils.decodeWithHex(IOUtils.inputStream2String(fip, "UTF-8"));
            fip.close();
            baip = new ByteArrayInputStream(xmlStrAfterDecrypt.getBytes());
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return baip;
    }

    public static ByteArrayInputStream XMLLileDecrypt(InputStream in) {
        ByteArrayInputStream baip = null;
        try {
            String xmlStrAfterDecrypt = DesUtils.decodeWithHex(IOUtils.inputStream2String(in, "UTF-8"));
            // Closes the caller's stream after reading it fully.
            in.close();
            baip = new ByteArrayInputStream(xmlStrAfterDecrypt.getBytes());
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return baip;
    }

    /**
     * @param file 要加密的文件
     */
    public static boolean fileEncrypt(File file) {
        try {
            FileInputStream f = new FileInputStream(file);
            String encryptStr = DesUtils.encodeWithHex(IOUtils.inputStream2String(f, "UTF-8"));
            f.close();
            FileOutputStream encryptFileOut = new FileOutputStream(file);
            IOUtils.copyBinaryTo(new ByteArrayInputStream(encryptStr.getBytes("UTF-8")), encryptFileOut);
            encryptFileOut.close();
            return true;
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    public static boolean checkMD5ForJar(Plugin plg, File folder) {
        // Returns false for a null folder, a non-directory, or a folder that cannot be listed.
        if (folder == null || !folder.isDirectory()) {
            return false;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return false;
        }
        return findTargetJar(plg, files);
    }

    private static boolean findTargetJar(Plugin plg, File[] files) {
        String md5Key;
        for (File finalFile : files) {
            md5Key = plg.getMd5Key();
            // With no md5 key, the first file examined returns true, so a folder with no files
            // still returns false.
            if (md5Key == null) {// 没加md5验证就直接返回true
                return true;
            }
            // Returns true on the first ".jar" whose digest equals the key; non-jar files are
            // ignored.
            if (finalFile.getName().endsWith(".jar") && ComparatorUtils.equals(md5Key,
                    getFileMD5(finalFile))) {
                return true;
            }
        }
        return false;
    }

    public static String getFileMD5(File file) {
        try {
            byte[] buf = new byte[CACHE_SIZE];
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int count;
            // Feeds the digest only the bytes actually read in each chunk.
            while ((count = bis.read(buf)) != -1) {
                digest.update(buf, DEFAULT_START, count);
            }
            byte[] array = digest.digest();
            bis.close();
            fis.close();
            BigInteger bigInt = new BigInteger(SIGNUM, array);
            // BigInteger drops leading zeros, so a digest starting with a zero byte gives fewer
            // than 32 hex digits; md5Key must use the same uppercase, unpadded form to match.
            return bigInt.toString(HEX).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } catch (UnsupportedEncodingException e1) {
            FRContext.getLogger().error(e1.getMessage(), e1);
        } catch (IOException e2) {
            FRContext.getLogger().error(e2.getMessage(), e2);
        }
        // Returns null on any failure, and null never equals a non-null md5Key.
        return null;
    }


    /**
     * Overwrites the target with the UTF-8 bytes of the string; returns true on success and false
     * after logging any failure.
     */
    public static boolean writeToFile(String xmlData, File targetFile) {
        try {
            FileOutputStream writer = new FileOutputStream(targetFile);
            IOUtils.copyBinaryTo(new ByteArrayInputStream(xmlData.getBytes("UTF-8")), writer);
            writer.close();
            return true;
        } catch (UnsupportedEncodingException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } catch (FileNotFoundException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return false;
    }
}
