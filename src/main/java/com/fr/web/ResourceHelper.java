/*
 * Serves bundled JavaScript and CSS to the browser, choosing the content by the request's
 * "resource" parameter and writing it to the response. The concatenated file contents are cached
 * in static StringBuffer fields and in DEFAULT_JS_MAP. clearAllJsCache and clearDefaultJsCache
 * drop those caches so the next request rebuilds from the resources. The main script is built from
 * three parts in a fixed order: library files, a per-request header with the locale messages from
 * ensureI18n, then the files registered under "finereport.js". The builders that fill the static
 * buffers are synchronized, and the shared map is a synchronized map used for both script and
 * style entries.
 */
package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.Aggregate;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.Transmitter;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取嵌入式资源.
 *
 */
public class ResourceHelper {

    /**
     * 与环境无关的工具方法
     * 不会根据Locale改变
     */
    private static StringBuffer unnecessaryJS = null;

    /**
     * Holds the files registered under "finereport.js", joined together. It is cleared by
     * clearDefaultJsCache as well as clearAllJsCache, while unnecessaryJS is cleared only by
     * clearAllJsCache.
     */
    private static StringBuffer noReplaceJS = null;

    //css
    private static StringBuffer defaultCss = null;

    //国际化相关js
    private static StringBuffer i18nJS = null;

    //缓存最后的Locale
    public static Locale lastLocale = null;

    public ResourceHelper() {
    }

    /**
     * Resets every cache, so the next call to each builder reads its resources again.
     */
    public static void clearAllJsCache(){

        unnecessaryJS = null;
        defaultCss = null;
        i18nJS = null;

        clearDefaultJsCache();
    }

    /**
     * Keeps unnecessaryJS, defaultCss and i18nJS. Only the map entries and the "finereport.js"
     * file list are rebuilt after this call.
     */
    public static void clearDefaultJsCache() {
        DEFAULT_JS_MAP.clear();

        noReplaceJS = null;
    }

    /**
     * 获取嵌入式资源.
     *
     * @param request  请求
     * @param response 服务器响应
     * @throws Exception 输入输出流处理异常
     */
    public static void dealWithEmbResource(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(request, "resource");

        // When __pre__ is true, the aggregate branch wins over every resource-name check below.
        boolean pre = WebUtils.getHTTPRequestBoolParameter(request, "__pre__");
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // The content type is set from the resource name here. writeJS later sets its own
        // "text/javascript" type with the server charset.
        WebUtils.setResourceContentType(resource, response);
        //是否是希望输出打包压缩的js
        if (pre) {
            // If the aggregate has a transmitter, it produces the output itself. Otherwise the
            // aggregate's files are simply joined with newlines.
            Aggregate aggregate = StableFactory.getJavaScriptAggregate(resource);
            Transmitter transmitter = aggregate.getTransmitter();
            String js = transmitter != null ? transmitter.transmit(request, response, aggregate.getFiles()) : concatArrayString(aggregate.getFiles());
            writeJS(response, js);
        } else if (ComparatorUtils.equals("finereport.js", resource)) {
            // createDefaultJs returns a result cached per request URL and locale, so only the
            // first request for each pair pays for the build.
            writer.write(createDefaultJs(request, WebUtils.getLocale(request)));
        } else if (ComparatorUtils.equals("finereport.css", resource)) {
            writeCss(writer, createDefaultCss());
        } else if (ComparatorUtils.equals("toolbar.css", resource)) {
            //TODO 可以缓存住，需要设计重设机制
            String css = createToolbarCss(request);
            if (css == null) { //有可能图标丢失或者什么之类的。
                css = "";
            }
            writer.write(css);
        } else if (ComparatorUtils.equals("i18n.js", resource)) {
            writer.write(createI18NJs(request, WebUtils.getLocale(request)));
        } else if (ComparatorUtils.equals("finereport.chart.js", resource)) {
            //图表要加载的js文件，按浏览器缓存
            String browser = Browser.resolve(request).toString();
            // The key holds only the browser name, so every locale shares one entry per browser.
            FileCacheKey key = new FileCacheKey(browser);//固定了语言
            String js;
            if (DEFAULT_JS_MAP.containsKey(key)) {
                writer.write(DEFAULT_JS_MAP.get(key));
            } else {
                // Browsers that need canvas get the "chart_ie" file list instead of the standard
                // chart list.
                if (Browser.resolve(request).shouldLoadCanvas()) {
                    js = concatArrayString(StableFactory.getJavaScriptFiles("chart_ie"));
                } else {
                    js = concatArrayString(StableFactory.getJavaScriptFiles("finereport.chart.js"));
                }

                writer.write(js);
                DEFAULT_JS_MAP.put(key, js);
            }
        } else if (ComparatorUtils.equals("finereport.fs.js", resource)) {
            // These framework files are not cached and are concatenated again on every request.
            writeJS(response, concatArrayString(StableFactory.getJavaScriptFiles("finereport.fs.js")));
        } else if (ComparatorUtils.equals("finereport.fs.css", resource)) {
            writeCss(writer, concatArrayString(StableFactory.getStyleFiles("finereport.fs.css")));
        } else if (resource.toLowerCase().endsWith(".js")) {
            writeJS(response, createJavaScriptWithCache(resource, WebUtils.getLocale(request)));
        } else if (resource.toLowerCase().endsWith(".css")) {
            writeCss(writer, createStyleWithCache(resource, WebUtils.getLocale(request)));
        }
        writer.flush();
        writer.close();
    }

    /**
     * 利用缓存创建js
     *
     * @param resource 资源名
     * @param locale   语言
     * @return 合并后的js
     */
    private static String createJavaScriptWithCache(String resource, Locale locale) {
        // The key includes the locale even though the file list is looked up by name only. As a
        // result, each locale stores its own copy of the same text.
        FileCacheKey key = new FileCacheKey(resource, locale);

        String js = DEFAULT_JS_MAP.get(key);
        if (js == null) {
            String[] files = StableFactory.getJavaScriptFiles(resource);
            js = concatArrayString(files);
            // Only names with registered files are kept, so unknown names add no entries.
            if (files.length > 0) {
                DEFAULT_JS_MAP.put(key, js);
            }
        }
        return js;
    }

    /**
     * Styles are cached in the same DEFAULT_JS_MAP as scripts, so clearDefaultJsCache also drops
     * them.
     */
    private static String createStyleWithCache(String resource, Locale locale) {
        FileCacheKey key = new FileCacheKey(resource, locale);

        String css = DEFAULT_JS_MAP.get(key);
        if (css == null) {
            String[] files = StableFactory.getStyleFiles(resource);
            css = concatArrayString(files);
            // As with scripts, names with no registered style files are not cached.
            if (files.length > 0) {
                DEFAULT_JS_MAP.put(key, css);
            }
        }
        return css;
    }

    /**
     * 写js
     *
     * @param response 服务器响应
     * @param js       库js
     * @throws IOException 输入输出流异常
     */
    private static void writeJS(HttpServletResponse response, String js) throws IOException {
        // The charset comes from server configuration. For a charset of UTF-8 the header becomes
        // "text/javascript;charset=UTF-8".
        String encode = ConfigManager.getProviderInstance().getServerCharset();
        response.setContentType("text/javascript;charset=" + encode);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.write(js);
        writer.flush();
        writer.close();
    }

    /**
     * 写css
     *
     * @param writer 字符输出流
     * @param css    css
     * @throws IOException 输入输出流异常
     */
    private static void writeCss(PrintWriter writer, String css) throws IOException {
        // The CSS goes through TemplateUtils.dealWithTemplate rather than being written verbatim.
        TemplateUtils.dealWithTemplate(new StringReader(css), writer);
    }

    /**
     * 创建i18n相关js
     *
     * @param request 请求
     * @param locale  语言
     * @return i18n相关js
     * @throws Exception 输入输出流异常
     */
    private static synchronized String createI18NJs(HttpServletRequest request,
                                                    Locale locale) throws Exception {
        StringBuffer js = new StringBuffer();

        // The calculator carries the request, so placeholders such as ${servletURL} and
        // ${contextPath} resolve against this request.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(HttpServletRequest.class, request);

        // This header is rendered on every call because its URLs depend on the request. The
        // trailing ";" separates it from the i18n script that follows.
        js.append(TemplateUtils.render("if (window.FR == null) {window.FR = {};}"
                + "$.extend(FR, {"
                + "servletURL : '${servletURL}',"
                + "serverURL : '${serverURL}',"
                + "server : '${serverURL}${contextPath}',"
                + "PROJECTNAME:'${lic_PROJECTNAME}',"
                + "shouldSendHeartBeat : ${session_heart_beat}});", calculator)).append(";");

        // This must run before i18nJS is appended, because i18nJS may still be null or built for
        // another locale.
        ensureI18n(locale);

        //国际化部分由ensureI18n生成并缓存
        js.append(i18nJS);

        return js.toString();
    }

    /**
     * 确保I18N
     *
     * @param locale 语言类型
     */
    private static synchronized void ensureI18n(Locale locale) {
        //下面这几个条件只要满足一个就可以进行资源的重新装配
        if (i18nJS == null || lastLocale == null || !ComparatorUtils.equals(lastLocale, locale)) {

            // One JSON object collects the keys of every locale file. A key found in a later file
            // replaces the earlier value, since JSONObject.put overwrites.
            JSONObject jo = new JSONObject();
            String[] localeFiles = StableFactory.getLocaleFiles();
            for (String localeFile : localeFiles) {
                ResourceBundle bundle = null;
                try {
                    // If lookup for the requested locale throws, the inner block retries with
                    // Locale.US.
                    bundle = ResourceBundle.getBundle(localeFile, locale, Inter.class.getClassLoader());
                } catch (Exception e) {
                    try {
                        bundle = ResourceBundle.getBundle(localeFile, Locale.US, Inter.class.getClassLoader());
                        FRLogger.getLogger().error("No suitable international properties file, use EN_US to replace!");
                    } catch (Exception ex) {
                        FRLogger.getLogger().error("No suitable international properties file");
                    }
                }
                // Reached with null only when both lookups failed; that file contributes no keys.
                if (bundle == null) {
                    continue;
                }
                Enumeration enumeration = bundle.getKeys();
                while (enumeration.hasMoreElements()) {
                    String key = (String) enumeration.nextElement();

                    try {
                        jo.put(key, bundle.getString(key));
                    } catch (JSONException e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                }


            }
            // "i18n_props" is the name under which the template sees the collected messages.
            Map map = new HashMap();
            map.put("i18n_props", jo);
            try {
                i18nJS = new StringBuffer().append(TemplateUtils.renderTemplate("/com/fr/web/core/js/i18n4properties.js", map));
                // Set only when rendering succeeded, so a failed render is retried on the next call.
                lastLocale = locale;
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 利用缓存创建js
     *
     * @param request 请求
     * @param locale  语言
     * @return 返回js
     * @throws Exception 输入输出流异常
     */
    public static synchronized String createDefaultJs(HttpServletRequest request, Locale locale) throws Exception {

        // Built once and kept until clearAllJsCache. The list order matters: jQuery comes before
        // the plugins that extend it.
        if (unnecessaryJS == null) {

            String[] unnecessaryJsFiles = new String[]{
                    "/com/fr/web/underscore.js",
                    "/com/fr/web/jquery.js",
                    "/com/fr/web/jquery-migrate.js",
                    "/com/fr/web/core/js/third/jquery.hotkeys.js",
                    "/com/fr/web/core/js/third/jquery.draggable.js",
                    "/com/fr/web/core/js/third/jquery.droppable.js",
                    "/com/fr/web/core/js/third/jquery.resizable.js",
                    "/com/fr/web/core/js/third/jquery.sortable.js",
            };

            // The trailing newline keeps the last library file apart from the i18n header appended
            // after it.
            unnecessaryJS = new StringBuffer().append(customAndConcatJs(unnecessaryJsFiles)).append("\n");
        }


        if (noReplaceJS == null) {

            String[] noReplaceJsFiles = StableFactory.getJavaScriptFiles("finereport.js");

            noReplaceJS = new StringBuffer().append(customAndConcatJs(noReplaceJsFiles));
        }

        // getRequestURL excludes the query string, so requests that differ only in their
        // parameters share one entry per locale.
        FileCacheKey key = new FileCacheKey(request.getRequestURL().toString(), locale);
        String cached = DEFAULT_JS_MAP.get(key);


        if (cached == null) {

            // The order is library, i18n, then the "finereport.js" files. The i18n header rendered
            // for the first request is reused for every later hit on this key.
            cached = new StringBuffer().append(unnecessaryJS)
                    .append(createI18NJs(request, locale))
                    .append(noReplaceJS)
                    .toString();
            DEFAULT_JS_MAP.put(key, cached);
        }


        return cached;
    }

    /**
     * 自定义并连接js
     *
     * @param fileNames js文件名
     * @return 合并后的js
     */
    private static String customAndConcatJs(String[] fileNames) {
        //把所有的东西装配起来
        StringBuffer buffer = new StringBuffer();
        // Files are joined with a newline between them but none after the last, so three files get
        // two separators.
        for (int i = 0; i < fileNames.length; i++) {
            buffer.append(readResourceAsString(fileNames[i]));
            if (i < fileNames.length - 1) {
                buffer.append('\n');
            }
        }
        return buffer.toString();
    }

    /**
     * 创建css
     *
     * @return css
     */
    public static synchronized String createDefaultCss() throws Exception {
        // Built once from the "finereport.css" list and kept until clearAllJsCache.
        if (defaultCss != null) {
            return defaultCss.toString();
        }
        String[] cssFiles = StableFactory.getStyleFiles("finereport.css");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < cssFiles.length; i++) {
            buffer.append(readResourceAsString(cssFiles[i]));
            if (i < cssFiles.length - 1) {
                buffer.append("\n");
            }
        }
        defaultCss = buffer;

        return defaultCss.toString();
    }

    /**
     * 读资源成字符串，文件名可带"?encode=编码"后缀
     *
     * @param file 数据源
     * @return 字符串
     */
    private static String readResourceAsString(String file) {
        // A name like "a.js?encode=GBK" splits into "a.js" and "GBK" and is read with that
        // encoding. A plain name gives one element and uses the default read.
        String[] strs = file.split("\\?encode=");
        String resource;
        if (ArrayUtils.getLength(strs) < 2) {
            resource = BaseUtils.readResourceAsString(file);
        } else {
            resource = BaseUtils.readResourceAsString(strs[0], strs[1]);
        }
        return resource;
    }


    /**
     * 返回工具栏css文件
     *
     * @param req http请求
     * @return css内容
     */
    private static String createToolbarCss(HttpServletRequest req) {
        // The CSS is built from the servlet URL and the resolved browser. The caller replaces a
        // null result with an empty string.
        return IconManager.getIconManager().getCssFile(WebUtils.createServletURL(req), Browser.resolve(req));
    }

    /**
     * 把数组合并
     *
     * @param array 数组
     * @return 合并完成的字符串
     */
    private static String concatArrayString(String[] array) {
        // Joins the named files with '\n' between them.
        return IOUtils.concatFiles(array, '\n');
    }

    //缓存所有的写上去的依赖的js
    private static final Map<FileCacheKey, String> DEFAULT_JS_MAP = Collections.synchronizedMap(new HashMap<FileCacheKey, String>());

}
