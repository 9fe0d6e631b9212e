/*
 * Holds one plugin's license data. readXML fills the string fields from child tags, and the
 * checking code later sets availability, remaining days and the trial flag. Equality and hashing
 * use only plugin id and version, so sets treat licenses with the same pair as one entry. writeXML
 * writes nothing, so an instance is only ever read from XML, never written back.
 */
package com.fr.plugin;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 插件授权
 */
public class PluginLicense implements XMLable {
    /**
     * Raw type string, mapped by PluginLicType.parse when the license is checked; a null or
     * unknown value fails the type check.
     */
    private String licType;// 验证授权方式
    private String pluginID;// 插件id
    private String version;// 插件版本号
    private String macAddress; // mac地址
    private String licLock; // 授权加密锁
    private String machineID; // 机器码
    private String projectID; // 项目号
    private String vendor; // 供应商
    /**
     * Months as text. licTimeCheck parses it with Integer.parseInt and multiplies it by 30 days,
     * so a null or non-numeric value throws there.
     */
    private String pluginLife; // 插件使用期限（月）
    /**
     * A license counts as usable until a check sets this to false; a freshly built or empty
     * instance reports true.
     */
    private boolean available = true;// 插件是否可用
    /**
     * Stays -1 until a trial or time check stores a day count, which is 0 once expired.
     */
    private int leftTime = -1;// 插件剩余使用期限
    private boolean trial = false;// 试用插件否，默认false
    /**
     * Epoch milliseconds as text, parsed with Long.parseLong in licTimeCheck; when it is null,
     * that check returns false.
     */
    private String startTime; // 授权起始时间


    public String getStartTime() {
        return startTime;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getLicType() {
        return licType;
    }

    public void setPluginID(String id) {
        this.pluginID = id;
    }

    public String getPluginID() {
        return pluginID;
    }

    public String getVersion() {
        return version;
    }

    public String getMACAddress() {
        return macAddress;
    }

    public String getLicLock() {
        return licLock;
    }

    public String getMachineID() {
        return machineID;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getVendor() {
        return vendor;
    }

    public String getPluginLife() {
        return pluginLife;
    }

    public void readXML(XMLableReader reader) {
        // Handles one child element per call; tags that match no case, including any version tag,
        // are ignored.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // The XML tag for the license type is "licTypeChecked", not "licType".
            if ("licTypeChecked".equals(tag)) {
                licType = reader.getElementValue();
            } else if ("pluginID".equals(tag)) {
                pluginID = reader.getElementValue();
            } else if ("macAddress".equals(tag)) {
                macAddress = reader.getElementValue();
            } else if ("licLock".equals(tag)) {
                licLock = reader.getElementValue();
            } else if ("machineID".equals(tag)) {
                machineID = reader.getElementValue();
            } else if ("projectID".equals(tag)) {
                projectID = reader.getElementValue();
            } else if ("vendor".equals(tag)) {
                vendor = reader.getElementValue();
            } else if ("pluginLife".equals(tag)) {
                pluginLife = reader.getElementValue();
            } else if ("startTime".equals(tag)) {
                startTime = reader.getElementValue();
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Only plugin id and version are compared. HashSet.add keeps an existing equal element, so a
     * later check result for the same plugin does not replace the earlier one in a set.
     */
    public boolean equals(Object obj) {
        return obj instanceof PluginLicense
                && ComparatorUtils.equals(((PluginLicense) obj).pluginID, pluginID)
                && ComparatorUtils.equals(((PluginLicense) obj).version, version);
    }

    /**
     * pluginID must be non-null here, because only version has a null guard.
     */
    public int hashCode() {
        return 31 * pluginID.hashCode() + (version != null ? version.hashCode() : 0);
    }
}
