/*
 * Tests how ResourceHelper.dealWithEmbResource serves script and style bundles. Its sources are
 * files registered with StableFactory, plugin handlers named in the env's extra.xml, and chart
 * files picked by browser, some of them cached. register() registers the bundle names once for the
 * class, and setUp() gives each test a new env whose extra.xml names the nested handler classes.
 * get() sends a mocked request and returns the body that was written. Each test then checks the
 * content, the order of the parts, or whether a later registration shows up.
 */
package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.general.Inter;
import com.fr.plugin.PluginLoader;
import com.fr.stable.bridge.Aggregate;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.Transmitter;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.IconProvider;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.LocaleFinder;
import com.fr.test.TestEnv;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class ResourceHelperTest {

	private static final String IE8 = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)";
	private static final String CHROME = "Mozilla/5.0 Chrome/120.0";
	/**
	 * The binary-name prefix ("com.fr.web.ResourceHelperTest$"), so that extra.xml can name the
	 * nested classes as they are loaded, for example ResourceHelperTest$GbkScript.
	 */
	private static final String T = ResourceHelperTest.class.getName() + "$";

	/**
	 * The response mock of the latest get() call, kept so a test can verify setContentType
	 * afterwards.
	 */
	private HttpServletResponse res;

	/**
	 * A plugin script handler whose file is read as GBK; the main-bundle test looks for its
	 * Chinese text in the UTF-8 output.
	 */
	public static class GbkScript implements JavaScriptFileHandler {
		public int currentAPILevel() {
			return 1;
		}

		public String[] pathsForFiles() {
			return new String[]{"/com/fr/web/gbk.js"};
		}

		public String encode() {
			return "GBK";
		}
	}

	/**
	 * Keeps GbkScript's API level but serves ie.js with an empty encoding; only the env-change
	 * test names it.
	 */
	public static class IEScript extends GbkScript {
		public String[] pathsForFiles() {
			return new String[]{"/com/fr/web/ie.js"};
		}

		public String encode() {
			return "";
		}
	}

	/**
	 * One class behind four plugin interfaces, so the same class name can fill the CssFileHandler,
	 * LocaleFinder and IconProvider tags in extra.xml.
	 */
	public static class Style implements CssFileHandler, LocaleFinder, IconProvider {
		public int currentAPILevel() {
			return 1;
		}

		public String[] pathsForFiles() {
			return new String[]{"/com/fr/web/b.css"};
		}

		public String encode() {
			return "";
		}

		public String find() {
			return "com/fr/web/locale";
		}

		public Map<String, String> icons() {
			return Collections.singletonMap("save", "/save.png");
		}
	}

	/**
	 * These registrations stay for the whole class; chart_ie holds the files that
	 * finereport.chart.js serves to IE.
	 */
	@BeforeClass
	public static void register() {
		StableFactory.registerJavaScriptFiles("finereport.js", new String[]{"/com/fr/web/a.js"});
		StableFactory.registerStyleFiles("finereport.css", new String[]{"/com/fr/web/b.css"});
		StableFactory.registerJavaScriptFiles("finereport.chart.js", new String[]{"/com/fr/web/a.js"});
		StableFactory.registerJavaScriptFiles("chart_ie", new String[]{"/com/fr/web/ie.js"});
	}

	@Before
	public void setUp() throws Exception {
		// Each test gets a new env folder holding only this extra.xml; TestEnv.create also clears
		// TestEnv.LOG and makes the folder the current env.
		TestEnv.create("resources/extra.xml", "<e><JavaScriptFileHandler class='" + T + "GbkScript'/><CssFileHandler class='"
				+ T + "Style'/><LocaleFinder class='" + T + "Style'/><IconProvider class='" + T + "Style'/></e>");
		PluginLoader.getLoader();
	}

	/**
	 * The query is split on & and then on =, so every pair must be name=value; a pair without =
	 * throws. "resource=plain.js&__pre__=true", for example, stubs two parameters.
	 */
	private String get(String query, String agent) throws Exception {
		HttpServletRequest req = mock(HttpServletRequest.class);
		for (String pair : query.split("&")) {
			when(req.getParameter(pair.split("=")[0])).thenReturn(pair.split("=")[1]);
		}
		when(req.getHeader("User-Agent")).thenReturn(agent);
		when(req.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8075/ctx/servlet"));
		when(req.getContextPath()).thenReturn("/ctx");
		when(req.getServletPath()).thenReturn("/servlet");
		when(req.getScheme()).thenReturn("http");
		when(req.getServerName()).thenReturn("localhost");
		when(req.getServerPort()).thenReturn(8075);
		when(req.getLocale()).thenReturn(Locale.US);
		// A new mock on each call, so verify(res) checks only the last request.
		res = mock(HttpServletResponse.class);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only write(int) is overridden; OutputStream's array writes go through it one byte at a
		// time, so every byte reaches the buffer.
		when(res.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				out.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		});
		ResourceHelper.dealWithEmbResource(req, res);
		return out.toString("UTF-8");
	}

	/**
	 * Expects underscore.js first, then jQuery, then the URL settings, then the locale texts, and
	 * the registered and plugin scripts after those texts.
	 */
	@Test
	public void mainScriptBundleJoinsThirdPartyI18nRegisteredAndPluginFiles() throws Exception {
		String js = get("resource=finereport.js", CHROME);
		verify(res).setContentType("text/javascript;charset=UTF-8");
		assertTrue(js.startsWith(BaseUtils.readResourceAsString("/com/fr/web/underscore.js")));
		int jquery = js.indexOf("jQuery JavaScript Library");
		int i18n = js.indexOf("servletURL : '/ctx/servlet',serverURL : 'http://localhost:8075',server : 'http://localhost:8075/ctx'");
		int texts = js.indexOf("FR.i18n = $.extend(FR.i18n || {}, {\"hello\":\"Hello\"});");
		assertTrue(jquery > 0 && i18n > jquery && texts > i18n);
		assertTrue(js.indexOf("var a = 1;") > texts && js.indexOf("var gbk = '中文';") > texts);
		assertEquals("Hello", Inter.getLocText("hello"));
	}

	@Test
	public void mainStyleBundleAndToolbarCss() throws Exception {
		// The registered b.css and the Style plugin's b.css both appear, with one extra newline
		// between the two copies.
		assertEquals(".b {color: red;}\n\n.b {color: red;}\n", get("resource=finereport.css", CHROME));
		verify(res).setContentType("text/css;charset=UTF-8");
		// Built from Style's icon map: servlet URL /ctx/servlet plus the icon path /save.png.
		assertEquals(".save {background-image: url(/ctx/servlet?op=resource&resource=/save.png);}\n", get("resource=toolbar.css", CHROME));
	}

	/**
	 * Covers the IE8 agent versus Chrome, caching, and what clearing the cache shows.
	 */
	@Test
	public void chartFilesAreChosenAndCachedPerBrowser() throws Exception {
		assertEquals("var ie = 1;\n", get("resource=finereport.chart.js", IE8));
		assertEquals("var a = 1;\n", get("resource=finereport.chart.js", CHROME));
		StableFactory.registerJavaScriptFiles("chart_ie", new String[]{"/com/fr/web/a.js"});
		// chart_ie was just registered again, yet IE8 still gets only ie.js, so the earlier result
		// was cached.
		assertEquals("var ie = 1;\n", get("resource=finereport.chart.js", IE8));
		ResourceHelper.clearDefaultJsCache();
		// After the cache is cleared, both files appear in registration order, so a second
		// registration under chart_ie adds to the first instead of replacing it.
		assertEquals("var ie = 1;\n\nvar a = 1;\n", get("resource=finereport.chart.js", IE8));
	}

	@Test
	public void otherBundlesAndAggregates() throws Exception {
		StableFactory.registerJavaScriptFiles("x.js", new String[]{"/com/fr/web/a.js"});
		assertEquals("var a = 1;\n", get("resource=x.js", CHROME));
		StableFactory.registerJavaScriptFiles("x.js", new String[]{"/com/fr/web/ie.js"});
		// The second registration of x.js does not show up, because the first result is cached and
		// nothing clears it.
		assertEquals("var a = 1;\n", get("resource=x.js", CHROME));
		StableFactory.registerJavaScriptAggregate("plain.js", new Aggregate(new String[]{"/com/fr/web/a.js", "/com/fr/web/ie.js"}, null));
		// An aggregate with no transmitter, requested with __pre__=true, serves its files joined.
		assertEquals("var a = 1;\n\nvar ie = 1;\n", get("resource=plain.js&__pre__=true", CHROME));
		StableFactory.registerJavaScriptAggregate("sent.js", new Aggregate(new String[]{"/a.js"}, new Transmitter() {
			public String transmit(HttpServletRequest req, HttpServletResponse res, String[] files) {
				return "sent " + files[0];
			}
		}));
		// A transmitter's return value becomes the body; /a.js is only passed to it, never read.
		assertEquals("sent /a.js", get("resource=sent.js&__pre__=true", CHROME));
	}

	/**
	 * A new env naming IEScript drops the gbk script without any cache clearing, and ie.js comes
	 * after the registered a.js.
	 */
	@Test
	public void anEnvChangeServesTheNewPluginFiles() throws Exception {
		assertTrue(get("resource=finereport.js", CHROME).contains("var gbk"));
		TestEnv.create("resources/extra.xml", "<e><JavaScriptFileHandler class='" + T + "IEScript'/></e>");
		String js = get("resource=finereport.js", CHROME);
		assertFalse(js.contains("var gbk"));
		assertTrue(js.endsWith("var a = 1;\n\nvar ie = 1;\n"));
	}

	/**
	 * 20000 names on four threads: thread t builds names t, t+4, t+8 and so on, so each name is
	 * built once. Afterwards each name gets ie.js added; the cached result must still be a.js
	 * alone, which shows no cached entry was lost under concurrent inserts.
	 */
	@Test
	public void concurrentScriptRequestsKeepEveryCachedBundle() throws Exception {
		final int names = 20000, threads = 4;
		for (int i = 0; i < names; i++) {
			StableFactory.registerJavaScriptFiles("c" + i + ".js", new String[]{"/com/fr/web/a.js"});
		}
		// createJavaScriptWithCache is private and static, hence getDeclaredMethod, setAccessible
		// and invoke(null, ...).
		final Method cached = ResourceHelper.class.getDeclaredMethod("createJavaScriptWithCache", String.class, Locale.class);
		cached.setAccessible(true);
		ExecutorService pool = Executors.newFixedThreadPool(threads);
		List<Future<Object>> requests = new ArrayList<Future<Object>>();
		for (int t = 0; t < threads; t++) {
			final int first = t;
			requests.add(pool.submit(new Callable<Object>() {
				public Object call() throws Exception {
					for (int i = first; i < names; i += threads) {
						cached.invoke(null, "c" + i + ".js", Locale.US);
					}
					return null;
				}
			}));
		}
		for (Future<Object> request : requests) {
			// get() rethrows a worker's failure as ExecutionException, which fails the test.
			request.get();
		}
		pool.shutdown();
		for (int i = 0; i < names; i++) {
			StableFactory.registerJavaScriptFiles("c" + i + ".js", new String[]{"/com/fr/web/ie.js"});
			assertEquals("var a = 1;\n", cached.invoke(null, "c" + i + ".js", Locale.US));
		}
	}
}
