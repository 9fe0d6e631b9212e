/*
 * Tests how ClusterManager finds out which node in cluster.xml it is. Three local HTTP servers
 * play the nodes, and each records "name URI" for every request it gets. setUp() writes their real
 * addresses into cluster.xml in a new env and puts a fresh ClusterManager into the static
 * singleton, so no test sees identification state from an earlier one.
 */
package com.fr.web.cluster;

import com.fr.file.BaseClusterHelper;
import com.fr.file.ClusterConfigManager;
import com.fr.test.TestEnv;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class ClusterManagerTest {

	/**
	 * Handlers add to this list from the servers' own threads, while the test reads it.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer self;
	private HttpServer node2;
	private HttpServer node3;

	private HttpServer server(String ip, final String name) throws IOException {
		// Port 0 lets the system pick a free port; node() reads it back for cluster.xml.
		HttpServer server = HttpServer.create(new InetSocketAddress(ip, 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(name + " " + exchange.getRequestURI());
				// Status 200 with length -1 means an empty body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static String node(String name, HttpServer server, boolean main) {
		InetSocketAddress address = server.getAddress();
		return "<Service name='" + name + "' ip='" + address.getAddress().getHostAddress() + "' port='" + address.getPort()
				+ "' path='/ctx/servlet' main='" + main + "'/>";
	}

	/**
	 * Only the local port and __redirect_from are stubbed; every other getter gives Mockito's
	 * default (null or 0).
	 */
	private static HttpServletRequest request(int port, String redirectFrom) {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getLocalPort()).thenReturn(port);
		when(req.getParameter("__redirect_from")).thenReturn(redirectFrom);
		return req;
	}

	@Before
	public void setUp() throws Exception {
		// node1 binds to the address from BaseClusterHelper.getLocalIP() and is the main service;
		// the others bind to 127.0.0.1.
		self = server(BaseClusterHelper.getLocalIP(), "node1");
		node2 = server("127.0.0.1", "node2");
		node3 = server("127.0.0.1", "node3");
		TestEnv.create("resources/cluster.xml", "<Cluster>" + node("node1", self, true) + node("node2", node2, false)
				+ node("node3", node3, false) + "</Cluster>");
		// Replaces the CLUSTER_MANAGER singleton through reflection so each test starts
		// unidentified.
		Field instance = ClusterManager.class.getDeclaredField("CLUSTER_MANAGER");
		instance.setAccessible(true);
		instance.set(null, new ClusterManager());
	}

	@After
	public void tearDown() {
		self.stop(0);
		node2.stop(0);
		node3.stop(0);
	}

	@Test
	public void identifiesItselfByIPAndPortAndPrefixesNames() throws Exception {
		// Before identification the name comes back unchanged; afterwards it gets the node1_
		// prefix.
		assertEquals("lock", ClusterManager.clusterHelp("lock"));
		ClusterManager.getInstance().initClusterServiceConfig(request(self.getAddress().getPort(), null));
		assertEquals("node1_lock", ClusterManager.clusterHelp("lock"));
		assertTrue(ClusterConfigManager.getInstance().getService("node1").isSelf());
		assertEquals("node1", ClusterManager.getInstance().getMainService().getServiceName());
		// This request arrives asynchronously, so the test polls every 100 ms for up to 50 × 100 =
		// 5 seconds.
		for (int i = 0; i < 50 && requests.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("[node1 /ctx/servlet]", requests.toString());
	}

	@Test
	public void anUnknownNodeAnnouncesItselfToEveryOtherNode() {
		// Port 1 matches no node, so there is no self service; all three op=fs requests must have
		// arrived by the time the call returns.
		ClusterManager.getInstance().initClusterServiceConfig(request(1, null));
		assertNull(ClusterManager.getInstance().getSelfService());
		assertEquals(3, requests.size());
		assertTrue(requests.containsAll(List.of("node1 /ctx/servlet?op=fs", "node2 /ctx/servlet?op=fs", "node3 /ctx/servlet?op=fs")));
	}

	@Test
	public void redirectedRequestsDoNotRetryIdentification() {
		ClusterManager manager = ClusterManager.getInstance();
		manager.initClusterServiceConfig(request(1, null));
		// The port now matches node1, but a request that carries __redirect_from does not retry
		// identification.
		manager.initClusterServiceConfig(request(self.getAddress().getPort(), "node2"));
		assertNull(manager.getSelfService());
		manager.initClusterServiceConfig(request(self.getAddress().getPort(), null));
		assertEquals("node1", manager.getSelfService().getServiceName());
	}
}
