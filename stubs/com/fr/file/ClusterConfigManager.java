// Stand-in for the product's cluster configuration: the nodes of the current env's cluster.xml.
package com.fr.file;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.http.HttpClient;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

public class ClusterConfigManager extends XMLFileManager {

	private static final int RETRY_INTERVAL = 1000;

	private static ClusterConfigManager manager;

	static {
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				manager = null;
			}
		});
	}

	private final List<ClusterService> services = new ArrayList<ClusterService>();

	public static synchronized ClusterConfigManager getInstance() {
		if (manager == null) {
			manager = new ClusterConfigManager();
			manager.readXMLFile();
		}
		return manager;
	}

	public String fileName() {
		return "cluster.xml";
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Service".equals(reader.getTagName())) {
			services.add(new ClusterService(reader.getAttrAsString("name", null), reader.getAttrAsString("ip", null),
					reader.getAttrAsString("port", null), reader.getAttrAsString("path", ""),
					Boolean.parseBoolean(reader.getAttrAsString("main", "false"))));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	/**
	 * The node already marked self, null where none is.
	 */
	public ClusterService resolveSelfServices() {
		return find(ClusterService::isSelf);
	}

	public ClusterService resolveMainServices() {
		return find(ClusterService::isMain);
	}

	public ClusterService resolveSelfServicesByIPAndPort(String ip, String port) {
		return find(service -> ComparatorUtils.equals(service.getIp(), ip) && ComparatorUtils.equals(service.getPort(), port));
	}

	public ClusterService getService(String name) {
		return find(service -> ComparatorUtils.equals(service.getServiceName(), name));
	}

	private ClusterService find(Predicate<ClusterService> test) {
		for (ClusterService service : services) {
			if (test.test(service)) {
				return service;
			}
		}
		return null;
	}

	/**
	 * All nodes but self.
	 */
	public List<ClusterService> getOtherServices(ClusterService self) {
		List<ClusterService> others = new ArrayList<ClusterService>(services);
		others.remove(self);
		return others;
	}

	public static String getDefaultUrl(ClusterService service) {
		return "http://" + service.getIp() + ":" + service.getPort() + service.getPath();
	}

	/**
	 * Asks the main node until it answers.
	 */
	public static void waitForMainService() {
		ClusterService main = getInstance().resolveMainServices();
		while (main != null && !new HttpClient(getDefaultUrl(main), new HashMap()).isServerAlive()) {
			try {
				Thread.sleep(RETRY_INTERVAL);
			} catch (InterruptedException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
				return;
			}
		}
	}
}
