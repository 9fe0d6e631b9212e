// Stand-in for the product's ClusterService: one node of cluster.xml.
package com.fr.file;

public class ClusterService {

	private final String serviceName;
	private final String ip;
	private final String port;
	private final String path;
	private final boolean main;
	private boolean self = false;

	public ClusterService(String serviceName, String ip, String port, String path, boolean main) {
		this.serviceName = serviceName;
		this.ip = ip;
		this.port = port;
		this.path = path;
		this.main = main;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public boolean isMain() {
		return main;
	}

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}
}
