/*
 * Keeps this node's cluster identity in one shared instance: its own service, the main service,
 * and its local IP and port. On the first call, initClusterServiceConfig resolves the self and
 * main services from configuration, falling back to matching the local IP and port. Later calls
 * retry only that fallback, and only while the self service is unknown and the request lacks
 * __redirect_from. identifySelf marks the matching configuration entry as self; when it is still
 * unmatched, it sends an op=fs request to each other node that answers. clusterHelp prefixes names
 * with the self service name.
 */
package com.fr.web.cluster;

import com.fr.base.FRContext;
import com.fr.file.BaseClusterHelper;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.http.HttpClient;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 这个类的用意是把集群方面的方法提供出来
 */
public class ClusterManager {
    public static final String ACTIONOP = "fr_cluster";
    /**
     * Becomes true after the first full initialization and is read through CLUSTER_MANAGER.
     */
    private boolean isInit = false;
    private String localIp = null;
    private String localPort = null;

    private ClusterService selfService = null;
    private ClusterService mainService = null;

    private static ClusterManager CLUSTER_MANAGER = new ClusterManager();

    public static ClusterManager getInstance() {
        return CLUSTER_MANAGER;
    }

    public ClusterService getSelfService() {
        return selfService;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getLocalPort() {
        return localPort;
    }

    public ClusterService getMainService() {
        return mainService;
    }

    /**
     * 加载集群配置
     */
    public synchronized void initClusterServiceConfig(HttpServletRequest req) {
        // Main-service resolution runs only on this first pass; later calls never change
        // mainService.
        if (!CLUSTER_MANAGER.isInit) {
            //一个节点自己能辨别出自己是谁就已经很好了
            selfService = ClusterConfigManager.getInstance().resolveSelfServices();
            //配置中找不到时，按本机IP和端口推断
            if (selfService == null) {
                initSelfService(req);
            }
            mainService = ClusterConfigManager.getInstance().resolveMainServices();
            CLUSTER_MANAGER.isInit = true;
        } else {
            // Requests carrying __redirect_from skip the retry.
            if (selfService == null && WebUtils.getHTTPRequestParameter(req, "__redirect_from") == null) {
                initSelfService(req);
            }
        }
    }

    /**
     * 根据本机IP和端口初始化自身节点
     *
     * @param req http请求
     */
    private void initSelfService(HttpServletRequest req) {
        try {
            // An IP from BaseClusterHelper is preferred; the container's local address is used
            // when that returns null.
            localIp = BaseClusterHelper.getLocalIP();
            if (localIp == null) {
                localIp = req.getLocalAddr();
            } else {
                localIp = localIp.trim();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // The port always comes from the request, even when the IP lookup threw.
        localPort = String.valueOf(req.getLocalPort()).trim();
        // Without both values, selfService stays null and no node is contacted.
        if (StringUtils.isNotEmpty(localIp) && StringUtils.isNotEmpty(localPort)) {
            selfService = ClusterConfigManager.getInstance().resolveSelfServicesByIPAndPort(localIp, localPort);
            identifySelf();
        }
    }

    /**
     * 在各个集群节点中表明自己是谁
     */
    private void identifySelf() {
        //如果列表里早就有了，那就可以直接修改了。
        if (selfService != null) {
            // Marks the configuration entry found by this service's name as the self node.
            ClusterConfigManager.getInstance().getService(selfService.getServiceName()).setSelf(true);
            if (selfService.isMain()) {
                // A main node starts a background thread that calls
                // ClusterConfigManager.waitForMainService, so the caller is not blocked.
                reinitMain();
            }
            return;
        }
        //逐个请求其他节点
        for (ClusterService service : ClusterConfigManager.getInstance().getOtherServices(selfService)) {
            String serviceUrl = ClusterConfigManager.getDefaultUrl(service);
            HashMap paramMap = new HashMap();
            //op=fs
            paramMap.put("op", "fs");
            HttpClient httpClient = new HttpClient(serviceUrl, paramMap);

            // Nodes that are not alive are skipped without error.
            if (httpClient.isServerAlive()) {

                try (InputStream response = httpClient.getResponseStream()) {
                    // The request itself announces this node; the answer is only closed, to release the connection.
                } catch (IOException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    private void reinitMain() {
        new Thread(new Runnable() {

            public void run() {
                ClusterConfigManager.waitForMainService();
            }
        }).start();
    }

    /**
     * 给名字加上自身节点的服务名前缀
     *
     * @param cmd 名字
     * @return 带服务名前缀的名字，无自身节点时原样返回
     */
    public static String clusterHelp(String cmd) {
        // For a self service named "node1", "lock" becomes "node1_lock".
        ClusterService service = getInstance().getSelfService();
        if (service != null && service.getServiceName() != null) {
            cmd = service.getServiceName() + "_" + cmd;
        }
        return cmd;
    }

}
