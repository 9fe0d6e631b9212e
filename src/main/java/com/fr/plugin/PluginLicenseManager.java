/*
 * Singleton that decides whether each priced plugin may run and records the result. It loads a map
 * of plugin id to trial start time when it is built, and reloads it on every environment change.
 * checkLic first checks that the license is bound to this machine, lock or project, then checks
 * its time span. When no bound license exists it falls back to trial, which starts a 30-day trial
 * on first use and saves the schedule through writeConfig. Each checked license is added to
 * pluginLicenses, which readStateByID and getPluginLicenseByID query.
 */
package com.fr.plugin;

import Sense4.Elite4;
import Sense4.LockUtils;

import com.fr.base.FRContext;
import com.fr.general.AppContentGenerator;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 插件授权管理
 */
public class PluginLicenseManager implements XMLable {
    /**
     * Trial length in days, compared against whole elapsed days.
     */
    private static final int TRIAL_TIME = 30;// 试用时间默认30天
    /**
     * leftTime stored for any expired trial or license.
     */
    private static final int TIMEOUT = 0;// 过期后的剩余天数
    /**
     * 24 * 60 * 60 * 1000; dividing elapsed milliseconds by it truncates to whole days.
     */
    private static final int MS_OF_A_DAY = 86400000;// 一天多少毫秒
    /**
     * Months are converted at a flat 30 days, so 12 months give 360 days.
     */
    private static final int DAYS_OF_A_MONTH = 30;// 一个月多少天
    /**
     * writeConfig writes the trial schedule to a file of this name under the environment home.
     */
    private static final String LOCAL_PLUGIN = "some.info";// 储存信息的文件名

    /**
     * Shared instance returned for unknown ids; its available flag keeps the default true, and any
     * change to it is seen by every later lookup.
     */
    private static final PluginLicense EMPTY = new PluginLicense();

    //d 所有插件的授权信息
    public Set<PluginLicense> pluginLicenses = new HashSet<PluginLicense>();

    /**
     * Plugin id mapped to trial start in epoch milliseconds as text; writeConfig turns each key
     * into an XML tag name.
     */
    public HashMap<String, String> licTrialSchedule = new HashMap<String, String>();

    /**
     * Built eagerly when the class loads, so readConfig and the listener registration run at that
     * point.
     */
    private static final PluginLicenseManager PLUGIN_LICENSE_MANAGER = new PluginLicenseManager();

    private PluginLicenseManager() {
        readConfig();
        // On an environment change, both collections are cleared and the schedule is reread, so
        // results from earlier checks are dropped.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                if (null == pluginLicenses || null == licTrialSchedule) {
                    return;
                }
                pluginLicenses.clear();
                licTrialSchedule.clear();
                readConfig();
            }
        });
    }

    /**
     * 取得PluginLicenseManager对象
     *
     * @return PluginLicenseManager
     */
    public static PluginLicenseManager getInstance() {
        return PLUGIN_LICENSE_MANAGER;
    }


    /**
     * 根据插件ID读取对应的状态
     *
     * @param id 插件id
     * @return true表示可用，false表示不可用
     */
    public boolean readStateByID(String id) {
        PluginLicense pl = getPluginLicenseByID(id);
        // Unknown ids resolve to EMPTY rather than null, so the result then comes from EMPTY's
        // default flag.
        return pl != null && pl.isAvailable();
    }

    /**
     * 根据插件ID提取其对应的插件授权对象。
     *
     * @param id 插件id
     * @return PluginLicense
     */
    public PluginLicense getPluginLicenseByID(String id) {
        // Linear scan over a HashSet, whose order is unspecified; the first entry with a matching
        // id wins.
        for (PluginLicense pl : pluginLicenses) {
            if (ComparatorUtils.equals(pl.getPluginID(), id)) {
                return pl;
            }
        }
        return EMPTY;
    }

    //d 检查插件授权
    public boolean checkLic(Plugin plg, PluginLicense lic) throws Exception {
        // 有授权文件，但是授权过期返回 false
        if (lic != null && ComparatorUtils.equals(plg.getId(), lic.getPluginID())) {
            // A null license, one for another id, or one bound elsewhere falls through to trial. A
            // bound but expired license returns false without a trial.
            if (licTypeCheck(lic)) {
                return licTimeCheck(plg, lic);
            }
        }
        // 无有效授权文件, 返回试用
        return trial(plg);
    }

    //d 试用授权检查
    public boolean trial(Plugin plg) throws Exception {
        String id = plg.getId();
        String trialStartTime = licTrialSchedule.get(id);
        PluginLicense lic = new PluginLicense();
        lic.setPluginID(plg.getId());
        lic.setTrial(true);
        if (trialStartTime != null) {
            // Whole days since the stored start, truncated; a start 45.5 days ago gives 45. A
            // non-numeric stored value throws NumberFormatException out of this method.
            int trialedTime = Integer.parseInt(String.valueOf((System.currentTimeMillis() - Long.parseLong(trialStartTime))
                    / MS_OF_A_DAY));
            // Strictly greater, so day 30 is still within the trial with leftTime 0; day 31
            // expires. A trial on day 12 gets leftTime 18.
            if (trialedTime > TRIAL_TIME) {
                //超过试用期
                lic.setAvailable(false);
                lic.setLeftTime(TIMEOUT);
                // Expired results are recorded too, so readStateByID reports them as unavailable.
                pluginLicenses.add(lic);
                String log = plg.getName() + Inter.getLocText("FR-Plugin-Plug-trial_Expired") + plg.getId();
                FRLogger.getLogger().error(log);
                return false;
            } else {
                lic.setAvailable(true);
                lic.setLeftTime(TRIAL_TIME - trialedTime);
                pluginLicenses.add(lic);
                return true;
            }
        } else {
            // 尚未试用过，开始试用
            lic.setAvailable(true);
            lic.setLeftTime(TRIAL_TIME);
            pluginLicenses.add(lic);
            // Now becomes the trial start and is saved at once, so later runs continue the same
            // trial instead of starting a new one.
            licTrialSchedule.put(lic.getPluginID(), System.currentTimeMillis() + "");
            // 写入配置文件
            writeConfig();
            return true;
        }
    }

    private boolean licTypeCheck(PluginLicense lic) {
        // A MACHINE license needs both a MAC match and a UUID match. A lock license compares the
        // hex serial read through Elite4 with licLock. A project license compares the generated
        // app content with projectID.
        if (PluginLicType.parse(lic.getLicType()) == PluginLicType.MACHINE) {
            // mac地址验证和uuid验证
            return checkMACAddress(lic.getMACAddress()) && checkUUID(lic.getMachineID());
        } else if (PluginLicType.parse(lic.getLicType()) == PluginLicType.LIC_LOCK) {

            // 加密锁序列号验证
            return ComparatorUtils.equals(LockUtils.toHexString(Elite4.readElite4Serial()), lic.getLicLock());
        } else if (PluginLicType.parse(lic.getLicType()) == PluginLicType.PROJECT) {
            // 项目号验证
            return ComparatorUtils.equals(AppContentGenerator.generateAppContent(), lic.getProjectID());
        }
        // A null or unrecognized type never validates, which sends checkLic to trial.
        return false;
    }

    /**
     * 验证mac地址是否一致
     *
     * @param macAddress 授权中的mac地址
     * @return 本机任一mac地址与之一致时返回true
     */
    public boolean checkMACAddress(String macAddress) {
        try {
            //mac地址可能有多个，其中只要和授权一致即可。
            String[] macs = GeneralUtils.getMacAddresses();
            for (String mac : macs) {
                if (ComparatorUtils.equals(mac, macAddress)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            // Failing to read addresses counts as a mismatch rather than an error passed to the
            // caller.
            FRLogger.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 验证uuid是否一致
     *
     * @param machineID 授权中的机器码
     * @return 与本机uuid一致时返回true
     */
    public boolean checkUUID(String machineID) {
        return ComparatorUtils.equals(GeneralUtils.getUUID(), machineID);
    }

    /**
     * 验证时间类授权有效期
     *
     * @param plg 插件
     * @param lic 插件授权
     * @return 授权在有效期内返回true
     */
    public boolean licTimeCheck(Plugin plg, PluginLicense lic) throws Exception {
        String startTime = lic.getStartTime();
        if (startTime == null) {
            // With no start time the license counts as invalid, and because checkLic returns this
            // result directly, no trial is offered.
            return false;
        }
        int usedTime = Integer.parseInt(String.valueOf((System.currentTimeMillis() - Long.parseLong(startTime))
                / MS_OF_A_DAY));

        // 授权期为lic.getPluginLife()个月
        if (usedTime <= Integer.parseInt(lic.getPluginLife()) * DAYS_OF_A_MONTH) {
            // 天数没有到，有效
            lic.setAvailable(true);
            lic.setLeftTime(Integer.parseInt(lic.getPluginLife()) * DAYS_OF_A_MONTH - usedTime);
            pluginLicenses.add(lic);
            return true;
        } else {
            //超过授权期限无效
            lic.setAvailable(false);
            lic.setLeftTime(TIMEOUT);
            pluginLicenses.add(lic);
            String log = plg.getName() + Inter.getLocText("FR-Plugin-Plug_Expired") + plg.getId();
            FRLogger.getLogger().error(log);
            return false;
        }
    }

    /**
     * 写入配置信息。
     */
    public void writeConfig() {
        // The whole file is overwritten each time with the full in-memory schedule.
        File file = new File(StableUtils.pathJoin(ProductConstants.getEnvHome(), LOCAL_PLUGIN));
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            PrintWriter printWriter = new PrintWriter(outputStreamWriter);
            XMLPrintWriter writer = XMLPrintWriter.create(printWriter);
            // The root tag is "pluginID", with one child per plugin id holding its start time,
            // which is the layout readXML maps back.
            writer.startTAG("pluginID");
            for (Map.Entry<String, String> entry : licTrialSchedule.entrySet()) {
                writer.startTAG(entry.getKey()).textNode(entry.getValue()).end();
            }
            writer.end();
            writer.flush();
            // All writers are closed before encryption, because fileEncrypt reopens the file and
            // rewrites the complete XML text.
            writer.close();
            printWriter.close();
            outputStreamWriter.close();
            fileOutputStream.close();
            PluginManagerHelper.fileEncrypt(file);
        } catch (FileNotFoundException exp) {
            FRContext.getLogger().error(exp.getMessage(), exp);
        } catch (IOException ee) {
            FRContext.getLogger().error(ee.getMessage(), ee);
        }
    }

    private void readConfig() {
        InputStream input = null;
        try {
            // Any failure, or a null stream, leaves the schedule as it was (empty after the
            // listener clears it), so plugins without a license start fresh trials.
            input = FRContext.getCurrentEnv().readPluginConfig();
            if (input != null) {
                XMLTools.readInputStreamXML(this, input);
            }
        } catch (Exception e) {
            //读取失败时忽略
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String value = reader.getElementValue();
            // Each child's tag name becomes the plugin id key and its text the start time, which
            // mirrors writeConfig.
            licTrialSchedule.put(tagName, value);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // 配置由writeConfig写入
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
