/*
 * Collects plugin extension objects declared in an XML file named by fileName and hands them to
 * the rest of the program. getInstance lazily builds one shared manager and has the inherited
 * readXMLFile load it. An environment-change listener drops that instance, so the next call
 * rebuilds it. readXML turns each child tag into either a class-name registration
 * (XMLFileManagerProvider, WebService, ActionCMD, FunctionDefineProvider) or a Level instance
 * routed by tag name through seven read helpers to a setter or adder. Single-valued slots keep the
 * last plugin set, multi-valued ones gather into lazily created collections, and getters return
 * empty arrays rather than null. writeXML writes only an empty root element.
 */
package com.fr.plugin;

import com.fr.base.DefaultExcelExportProcessor;
import com.fr.base.FRContext;
import com.fr.data.core.db.tableObject.TableObject;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.file.DefaultClusterServerProcessor;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.record.FunctionRecorderManager;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.report.fun.VerticalTextProcessor;
import com.fr.report.fun.impl.DefaultVerticalTextProcessor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.CustomPasswordCryptProcessor;
import com.fr.stable.fun.CustomRegProvider;
import com.fr.stable.fun.DebugLogProvider;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.fun.EmailProcessor;
import com.fr.stable.fun.ErrorHandler;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.fun.ExcelExportProcessor;
import com.fr.stable.fun.FontProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.fun.IconProvider;
import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.fun.JDBCSaveUpdateProcessor;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.stable.fun.LogProvider;
import com.fr.stable.fun.PerformanceProcessor;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.ResourceProcessor;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.SessionCloseProcessor;
import com.fr.stable.fun.SessionManageProcessor;
import com.fr.stable.fun.SpecialCharProcessor;
import com.fr.stable.fun.SystemEncodeProcessor;
import com.fr.stable.fun.TableDataProcessor;
import com.fr.stable.fun.TemplateControlFilterProcessor;
import com.fr.stable.fun.WebFileHandler;
import com.fr.stable.fun.WidgetSwitcher;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.xml.LogRecordTimeProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ActionCMD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 这个类管理各种扩展类，包括tableobject objecttablemapper dialectcreator等。
 */
public class ExtraClassManager extends XMLFileManager implements ExtraClassManagerProvider {
	/**
	 * Shared instance. It is null until the first getInstance call, and null again after each
	 * environment change until the next call.
	 */
	private static ExtraClassManager classManager;

	static {
		// Registered once when the class loads. On an environment change the cached manager is
		// dropped, so the next getInstance builds a new one and rereads the file. Code that still
		// holds the old instance keeps its old plugin objects.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				ExtraClassManager.envChanged();
			}
		});
	}

	/**
	 * Assignment and readXMLFile both run while holding the class lock that envChanged also takes.
	 * Another thread calling getInstance therefore waits until the file has been read, and a reset
	 * cannot clear the field in the middle of loading.
	 */
	public static synchronized ExtraClassManager getInstance() {
		if (classManager == null) {
			classManager = new ExtraClassManager();
			classManager.readXMLFile();
		}

		return classManager;
	}

	/**
	 * Only clears the reference. Nothing registered by the old instance is undone, and the next
	 * getInstance starts from empty collections.
	 */
	private static synchronized void envChanged() {
		classManager = null;
	}

	private AttachmentDownloader attachmentDownLoader = null;
	private EmailProcessor emailProcessor = null;
	private ExcelExportCellValueProvider exportCellValueProvider = null;
	private PrintCellValueProvider printCellValueProvider = null;
	private RequestParameterHandler requestParameterHandler = null;
	private RequestParameterCollector requestParameterCollector = null;
	/**
	 * Created eagerly, unlike most collections here, so getServices can call toArray without a
	 * null check. As a HashSet, it ignores an instance equal to one already present.
	 */
	private Set<Service> services = new HashSet<Service>();
	/**
	 * Also eager. addDialectCreator adds to it directly, and getDialectCreators converts it to an
	 * array without a null check.
	 */
	private Set<DialectCreator> dialectCreators = new HashSet<DialectCreator>();
	private WidgetSwitcher widgetSwitcher = null;
	/**
	 * Holds paths after fixEncodeFilePath has appended any encoding. The same path with the same
	 * encoding from two handlers is kept once.
	 */
	private Set<String> javaScriptFileHandlers = null; // 由JavaScriptFileHandler插件产生的js文件列表
	private Set<String> cssFileHandlers = null; // 由CssFileHandler插件产生的css文件列表
	/**
	 * Filled by addXMLFileManager from class names. The set is created on the first call, even if
	 * loading the class then fails.
	 */
	private Set<XMLFileManagerProvider> xmlFileManagers = null;

	private Set<TableObject> tableObjects = null;
	private Set<ObjectTableMapper> objectTableMappers = null;
	private HttpAuthProcessor httpAuthProcessor; // http请求认证处理

	private ResourceProcessor resourceProcessor = null;

	private VerticalTextProcessor verticalTextProcessor = null;

	private LogDBRecordProcessor logRecordProcessor = null;

	private ReportFitProcessor reportFitProcessor = null;

	private CustomRegProvider customRegProvider = null;

	private TableDataProcessor tableDataProcessor = null;

	private ImageLayoutDescriptionProcessor layoutDescriptionProcessor = null;

	/**
	 * Two-level lookup from op, then cmd, to one ActionCMD instance created by addHackActionCMD.
	 * That instance is returned for every matching getActionCMD call.
	 */
	private Map<String, Map<String, ActionCMD>> hackActionMap = null;

	private TemplateControlFilterProcessor controlFilterProcessor = null;
	
    private Set<FunctionDef> functions = null;
    
    private DataModelFilterProcessor dataModelFilterProcessor = null;
    
    /**
     * Public and may be null; getExcelExportProcessor replaces null with a default. Reading the
     * field directly skips that default.
     */
    public ExcelExportProcessor excelExportProcessor;
    
    /**自定义的密码加密器*/
    public CustomPasswordCryptProcessor customPasswordCryptProcessor  = null;
    
    /**自定义SessionManageProcessor*/
    public SessionManageProcessor sessionManageProcessor = null;
    
    /**自定义JDBCSaveUpdateProcessor*/
    public JDBCSaveUpdateProcessor jdbcSaveUpdateProcessor = null;
    
    private SystemEncodeProcessor encodeProcessor = null; //自定义编码处理方式
    
    /** 日志处理功能*/
    private List<DebugLogProvider> debugLogProviders;
    
    private ErrorHandler errorHandler = null;
    
    private ClusterServerProcessor clusterServerProcessor = null;
    
    private SpecialCharProcessor specialCharProcessor = null;

    private SessionCloseProcessor sessionCloseProcessor = null;
    
	/** 日志记录扩展 */
    private List<LogProvider> logProviders;
    
    private FontProcessor fontProcessor = null;
    
    private Set<IconProvider> iconProviders = null;
    
    /**性能监控功能*/
    private PerformanceProcessor performanceProcessor = null;

	/**
	 * Returns null unless a PerformanceProcessor tag was read or the setter was called.
	 */
	public PerformanceProcessor getPerformanceProcessor() {
		return performanceProcessor;
	}

	/**
	 * Same pattern as the other Level setters: check the API level first, then cast. A failed
	 * check throws before the field changes, so the earlier processor stays. A successful call
	 * replaces any earlier one.
	 */
	public void setPerformanceProcessor(Level opt, String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		performanceProcessor = (PerformanceProcessor) opt;
    }

	/**
	 * Every caller in this class passes 1 as the key. When the collector reports an error, the
	 * exception message is the localized update notice followed by the plugin's currentAPILevel().
	 */
	private void validAPILevel(Level opt, int key, String pluginID) {
		if (PluginCollector.getCollector().isError(opt, key, pluginID)){
			throw new RuntimeException(Inter.getLocText("FR-Plugin_API-Need-Update")+opt.currentAPILevel());
		}
	}

	/**
	 * Returns a new array on each call. It is empty, not null, when no icon provider has been
	 * added.
	 */
	public IconProvider[] getIconProviders() {
	    if(iconProviders == null){
	        return new IconProvider[0];
	    }
		return iconProviders.toArray(new IconProvider[iconProviders.size()]);
    }

	/**
	 * The set is created before validation, so a plugin that fails the API check still leaves an
	 * empty, non-null set behind.
	 */
	private void addIconProvider(Level opt, String pluginID) throws Exception {
	    if(iconProviders == null){
	        iconProviders = new HashSet<IconProvider>();
	    }
		validAPILevel(opt, 1, pluginID);
		iconProviders.add((IconProvider) opt);
    }
	
	/**
	 * 获取字体设置插件设置
	 */
	public FontProcessor getFontProcessor() {
		return fontProcessor;
	}

	/**
	 * 设置字体设置插件
	 */
	public void setFontProcessor(Level opt, String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		fontProcessor = (FontProcessor) opt;
	}

	/**
	 * Copies the list, so callers may iterate while more providers are added. The array keeps
	 * insertion order because the backing store is an ArrayList.
	 */
	public LogProvider[] getLogProviders() {
		if (logProviders == null) {
			return new LogProvider[0];
		}
		return logProviders.toArray(new LogProvider[logProviders.size()]);
	}

	/**
	 * Calls each provider in insertion order with the same record. There is no catch, so an
	 * exception from one provider stops the rest and reaches the caller.
	 */
	public void recordLog(LogRecordTimeProvider record){
		LogProvider[] logProviders = getLogProviders();
		for (LogProvider logProvider : logProviders) {
			logProvider.record(record);
		}
	}
	
	/**
	 * Validates and casts, then goes through the untyped overload so the null check and lazy list
	 * creation live in one place.
	 */
	public void addLogProvider(Level opt,String pluginID) throws Exception{
		validAPILevel(opt, 1, pluginID);
		addLogProvider((LogProvider) opt);
	}

	/**
	 * A null provider is ignored. The list, unlike the icon set, keeps duplicates, so one provider
	 * added twice records each entry twice.
	 */
	public void addLogProvider(LogProvider logProvider) {
		if (logProvider == null) {
			return;
		}
		if (logProviders == null) {
			logProviders = new ArrayList<LogProvider>();
		}
		logProviders.add(logProvider);
	}
	
	public SessionCloseProcessor getSessionCloseProcessor() {
		return sessionCloseProcessor;
	}
    
	
	/**
	 * Replaces any earlier session-close processor once the API check passes.
	 */
	public void setSessionCloseProcessor(Level opt,String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		this.sessionCloseProcessor = (SessionCloseProcessor) opt;
	}

	
	/**
	 * 获取自定义密码处理器
	 */
	public CustomPasswordCryptProcessor getCustomPasswordCryptProcessor(){
		return customPasswordCryptProcessor;
	}
	
	/**
	 * 设置自定义密码编码处理器
	 */
	public void setCustomPasswordEncodeProcessor(Level opt,String pluginID) throws Exception{
		// Reached from the CustomPasswordCryptProcessor tag, even though the method name says
		// Encode.
		validAPILevel(opt, 1, pluginID);
		customPasswordCryptProcessor = (CustomPasswordCryptProcessor)opt;
	}
	
	/**
	 * 获取自定义的编码处理器
	 */
	public SystemEncodeProcessor getEncodeProcessor() {
		return encodeProcessor;
	}
	
	/**
	 * 设置自定义编码处理器
	 */
	public void setEncodeProcessor(Level opt,String pluginID) throws Exception {
		// Reached from the CustomEncodeProcessor tag.
		validAPILevel(opt, 1, pluginID);
		encodeProcessor = (SystemEncodeProcessor) opt;
	}
	
	
	/**
	 * 获取Session管理类
	 */
	public SessionManageProcessor getSessionManageProcessor() {
		return sessionManageProcessor;
	}
	
    /**
     * 设置自定义Sesssion管理类.
     */
	public void setSessionManageProcessor(Level opt, String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		sessionManageProcessor = (SessionManageProcessor)opt;
	}

	/**
	 * 获取自定义的报表数据模块数据过滤器
	 */
	public DataModelFilterProcessor getDataModelFilterProcessor() {
		return dataModelFilterProcessor;
	}

	/**
	 * 设置自定义数据过滤器
	 */
	public void setDataModelFilterProcessor(Level opt, String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		dataModelFilterProcessor = (DataModelFilterProcessor)opt;
	}

	/**
	 * 获取EXCEL导出处理器, 没有则使用默认处理器
	 */
	public ExcelExportProcessor getExcelExportProcessor() {
		// The first call without a plugin installs a DefaultExcelExportProcessor and keeps it, so
		// later calls return that same object. A later setExcelExportProcessor replaces it.
		if(excelExportProcessor == null){
			excelExportProcessor = new DefaultExcelExportProcessor();
		}
		return excelExportProcessor;
	}

	/**
	 * 设置EXCEL导出处理器
	 */
	public void setExcelExportProcessor(Level opt, String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		// Overwrites the field even if the getter has already put the default there.
		excelExportProcessor = (ExcelExportProcessor)opt;
	}
	
	/**
	 * 获取表达式中特殊字符处理器, 没有则返回null.
	 * @return 特殊字符处理器或null.
	 */
	public SpecialCharProcessor getSpecialCharProcessor(){
		// No default here, so callers must handle null.
		return this.specialCharProcessor;
	}

	/**
	 * 设置表达式中特殊字符处理器.
	 * @param opt 特殊字符处理器.
	 * @param pluginID 插件编号.
	 */
	public void setSpecialCharProcessor(Level opt, String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		specialCharProcessor = (SpecialCharProcessor) opt;
	}
	
	/**
	 * 获取文件下载Provider
	 */
	public AttachmentDownloader getAttachmentDownLoader() {
		return attachmentDownLoader;
	}

	/**
	 * 设置控件转换插件
	 */
	public void setWidgetSwitcher(Level opt,String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		// Reached from the WidgetSwitcher tag; the last valid one read wins.
		widgetSwitcher = (WidgetSwitcher) opt;
	}

	public WidgetSwitcher getWidgetSwitcher() {
		return widgetSwitcher;
	}

	/**
	 * 获取自定义的数据集处理器
	 */
	public TableDataProcessor getTableDataProcessor() {
		return tableDataProcessor;
	}

	/**
	 * 设置数据集处理器
	 */
	public void setTableDataProcessor(Level opt,String pluginID) throws Exception{
		validAPILevel(opt, 1, pluginID);
		// Reached from the TableDataProcessor tag in readDataBaseRelated.
		tableDataProcessor = (TableDataProcessor)opt;
	}

	/**
	 * 获取图片布局描述插件.
	 * @return 图片布局描述插件.
	 */
	public ImageLayoutDescriptionProcessor getLayoutDescriptionProcessor() {
		return this.layoutDescriptionProcessor;
	}

	/**
	 * 设置图片布局描述插件.
	 * @param opt 图片布局描述插件.
	 */
	public void setLayoutDescriptionProcessor(Level opt, String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		// Reached from the ImageLayoutDescriptionProcessor tag.
		this.layoutDescriptionProcessor = (ImageLayoutDescriptionProcessor)opt;
	}

	/**
	 * 获取报表中包含的条件控件过滤器
	 */
	public TemplateControlFilterProcessor getControlFilterProcessor() {
		return controlFilterProcessor;
	}
	
	/**
	 * 设置模板控件过滤器
	 */
	public void setControlFilterProcessor(Level opt,String pluginID)  throws Exception{
		validAPILevel(opt, 1, pluginID);
		// Reached from the TemplateControlFilterProcessor tag in readPrivilegeRelated.
		controlFilterProcessor = (TemplateControlFilterProcessor)opt;
	}
	
	/**
	 * 自定义报表Fit类
	 */
	public void setReportFitProcessor(Level opt,String pluginID)  throws Exception{
		validAPILevel(opt, 1, pluginID);
		// Reached from the ReportFitProcessor tag in readOtherAttr.
		reportFitProcessor = (ReportFitProcessor)opt;
	}
	
	public CustomRegProvider getCustomRegProvider() {
		return customRegProvider;
	}
	
	/**
	 * 自定义报表CustomReg类
	 */
	public void setCustomRegProvider(Level opt,String pluginID) throws Exception{
		validAPILevel(opt, 1, pluginID);
		this.customRegProvider = (CustomRegProvider)opt;
	}

	public ReportFitProcessor getReportFitProcessor() {
		return reportFitProcessor;
	}

	public void setAttachmentDownLoader(Level opt,String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		// Reached from the AttachmentDownloader tag in readIOFileRelated.
		attachmentDownLoader = (AttachmentDownloader) opt;
	}

	public JDBCSaveUpdateProcessor getJdbcSaveUpdateProcessor() {
		return jdbcSaveUpdateProcessor;
	}

	public void setJdbcSaveUpdateProcessor(Level opt, String pluginID) throws Exception{
		validAPILevel(opt, 1, pluginID);
		// Stored in a public field, so other code may also read or replace it directly.
		jdbcSaveUpdateProcessor = (JDBCSaveUpdateProcessor)opt;
	}

	public EmailProcessor getEmailProcessor() {
		return emailProcessor;
	}

	/**
	 * Declares no checked exception. validAPILevel only throws a RuntimeException, and the cast
	 * can only throw ClassCastException.
	 */
	public void setEmailProcessor(Level opt,String pluginID) {
		validAPILevel(opt, 1, pluginID);
		emailProcessor = (EmailProcessor) opt;
	}

	public ExcelExportCellValueProvider getExportCellValueProvider() {
		return exportCellValueProvider;
	}

	public void setExportCellValueProvider(Level opt,String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		// Reached from the ExcelExportCellValueProvider tag.
		exportCellValueProvider = (ExcelExportCellValueProvider) opt;
	}

	public PrintCellValueProvider getPrintCellValueProvider() {
		return printCellValueProvider;
	}

	public void setPrintCellValueProvider(Level opt, String pluginID) throws Exception{
		validAPILevel(opt, 1, pluginID);
		// Reached from the PrintCellValueProvider tag.
		printCellValueProvider = (PrintCellValueProvider) opt;
	}

	public RequestParameterHandler getRequestParameterHandler() {
		return requestParameterHandler;
	}

	public void setRequestParameterHandler(Level opt, String pluginID) throws Exception{
		validAPILevel(opt, 1, pluginID);
		// Reached from the RequestParameterHandler tag in readParameterRelated.
		requestParameterHandler = (RequestParameterHandler) opt;
	}

	public RequestParameterCollector getRequestParameterCollector() {
		return this.requestParameterCollector;
	}

	public void setRequestParameterCollector(Level opt,String pluginID) throws Exception{
		validAPILevel(opt, 1, pluginID);
		// Reached from the RequestParameterCollector tag.
		this.requestParameterCollector = (RequestParameterCollector) opt;
	}

	public Service[] getServices() {
		// Never null, because the set is built at construction. The array is empty when no
		// WebService tag loaded successfully.
		return services.toArray(new Service[services.size()]);
	}

	/**
	 * 如果有web service插件，就获得实例，并将其加入到set里面
	 */
	private void addService(String className) {
		// A blank class name is skipped without logging. Any failure to load, instantiate or cast
		// to Service is only logged through recordClassLoadError, and the class is not added.
		if (StringUtils.isNotBlank(className)) {
			try {
				Class clazz = GeneralUtils.classForName(className);
				services.add((Service)clazz.newInstance());
			} catch (Exception e) {
				recordClassLoadError(className);
			}
		}
	}

	public DialectCreator[] getDialectCreators() {
		return dialectCreators.toArray(new DialectCreator[dialectCreators.size()]);
	}

	public void addDialectCreator(Level opt, String pluginID) throws Exception{
		validAPILevel(opt, 1, pluginID);
		// Adds to the set, so an equal creator registered twice is kept once.
		dialectCreators.add((DialectCreator) opt);
	}

	/**
	 * 获取所有的JS文件.
	 * @return 返回所有JS文件数组.
	 */
	public String[] getJavaScriptFiles() {
		// ArrayUtils.EMPTY_STRING_ARRAY is returned when no handler has been added, so callers
		// never get null.
		if (javaScriptFileHandlers == null) {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}

		return javaScriptFileHandlers.toArray(new String[javaScriptFileHandlers.size()]);
	}

	private void addJavaScriptFileHandler(Level opt, String pluginID) throws Exception{
		if (javaScriptFileHandlers == null) {
			// Created before the API check, so a rejected handler still leaves an empty set.
			javaScriptFileHandlers = new HashSet<String>();
		}
		validAPILevel(opt, 1, pluginID);

		JavaScriptFileHandler handler = (JavaScriptFileHandler) opt;
		// The handler's file list is read once. Each entry is stored with its encoding suffix, not
		// as the bare path.
		String[] paths = handler.pathsForFiles();
		for (int i = 0; i < paths.length; i++) {
			String encodedPath = fixEncodeFilePath(handler, paths[i]);
			javaScriptFileHandlers.add(encodedPath);
		}
	}

	/**
	 * 获得所有css文件.
	 * @return 返回所有Css文件数组.
	 */
	public String[] getCssFiles() {
		// Same empty-array rule as getJavaScriptFiles.
		if (cssFileHandlers == null) {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
		return cssFileHandlers.toArray(new String[cssFileHandlers.size()]);
	}

	private void addCssFileHandler(Level opt,String pluginID) throws Exception{
		if (cssFileHandlers == null) {
			cssFileHandlers = new HashSet<String>();
		}

		validAPILevel(opt, 1, pluginID);

		CssFileHandler handler = (CssFileHandler) opt;
		// Handled like the JavaScript list: each path from this handler gets the same encoding
		// suffix before it goes into the CSS set.
		String[] paths = handler.pathsForFiles();
		for (int i = 0; i < paths.length; i++) {
			String encodedPath = fixEncodeFilePath(handler, paths[i]);
			cssFileHandlers.add(encodedPath);
		}
	}

	/**
	 * Appends the handler's encoding as a query parameter. For example, path "/css/a.css" with
	 * encode "gbk" becomes "/css/a.css?encode=gbk". A null or empty encode leaves the path
	 * unchanged.
	 */
	private String fixEncodeFilePath(WebFileHandler handler,String path){
		String encode = handler.encode();
		if(StringUtils.isNotEmpty(encode)){
			path += "?encode="+encode;
		}
		return path;
	}

	public TableObject[] getTableObjects() {
		// Returns a fresh empty array while no TableObject has been added.
		return tableObjects == null ? new TableObject[0] : tableObjects.toArray(new TableObject[tableObjects.size()]);
	}

	public void addTableObject(Level opt,String pluginID) throws Exception{
		if (tableObjects == null) {
			tableObjects = new HashSet<TableObject>();
		}
		validAPILevel(opt, 1, pluginID);
		tableObjects.add((TableObject) opt);
	}

	public ObjectTableMapper[] getObjectTableMappers() {
		// Same null-to-empty rule as getTableObjects.
		return objectTableMappers == null ? new ObjectTableMapper[0] : objectTableMappers.toArray(new ObjectTableMapper[objectTableMappers
				.size()]);
	}

	public void addObjectTableMapper(Level opt ,String pluginID) throws Exception {
		if (objectTableMappers == null) {
			objectTableMappers = new HashSet<ObjectTableMapper>();
		}
		validAPILevel(opt, 1, pluginID);
		// Validation happens after the set exists, so a failing plugin leaves an empty set.
		objectTableMappers.add((ObjectTableMapper) opt);
	}

	public XMLFileManagerProvider[] getXmlFileManagers() {
		// Empty array when no XMLFileManagerProvider tag has been processed.
		return xmlFileManagers == null ? new XMLFileManagerProvider[0] : xmlFileManagers
				.toArray(new XMLFileManagerProvider[xmlFileManagers.size()]);
	}

	public LogDBRecordProcessor getLogRecordProcessor() {
		return logRecordProcessor;
	}

	public void setLogRecordProcessor(Level opt,String pluginID) throws Exception{
		validAPILevel(opt, 1, pluginID);
		// Reached from the LogDBRecordProcessor tag in readDataBaseRelated.
		logRecordProcessor = (LogDBRecordProcessor) opt;
	}

	/**
	 * Unlike addService, this does not check for a blank name first. A failed load or cast is only
	 * logged, and the set stays created.
	 */
	public void addXMLFileManager(String className) {
		if (xmlFileManagers == null) {
			xmlFileManagers = new HashSet<XMLFileManagerProvider>();
		}

		try {
			// The instance comes from StableUtils.getInstance on the loaded class, not from
			// newInstance as in addService.
			XMLFileManagerProvider instance = (XMLFileManagerProvider) StableUtils.getInstance(GeneralUtils
					.classForName(className));
			xmlFileManagers.add(instance);
		} catch (Exception e) {
			recordClassLoadError(className);
		}
	}
	
	public HttpAuthProcessor getHttpAuthProcessor() {
		return httpAuthProcessor;
	}

	public void setHttpAuthProcessor(Level opt,String pluginID) throws Exception{
		validAPILevel(opt, 1, pluginID);
		// Reached from the HttpAuthProcessor tag.
		this.httpAuthProcessor = (HttpAuthProcessor) opt;
	}

	public VerticalTextProcessor getVerticalTextProcessor() {
		// Lazily installs DefaultVerticalTextProcessor and keeps it until a plugin setter replaces
		// it. It is reached from the VerticalText tag.
		if(verticalTextProcessor == null){
			verticalTextProcessor = new DefaultVerticalTextProcessor();
		}

		return verticalTextProcessor;
	}

	public void setVerticalTextProcessor(Level opt,String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		verticalTextProcessor = (VerticalTextProcessor) opt;
	}

    /**
     * Holds no field and is not registered from XML. It always returns FunctionRecorderManager's
     * shared instance.
     */
    public FunctionProcessor getFunctionProcessor() {
        return FunctionRecorderManager.getInstance();
    }

	public ResourceProcessor getResourceProcessor() {
		return resourceProcessor;
	}

	public void setResourceProcessor(Level opt, String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		// Reached from the ResourceProcessor tag.
		resourceProcessor = (ResourceProcessor) opt;
	}

	/**
	 * 获取开发者赋值的服务器id.
	 * @return 实现了获取ServerId接口的插件.
	 */
    public ClusterServerProcessor getClusterServerProcessor() {
    	// Lazily installs DefaultClusterServerProcessor, so this getter never returns null. A
    	// later setter call replaces it.
    	if(clusterServerProcessor == null){
    		clusterServerProcessor = new DefaultClusterServerProcessor();
    	}
		return clusterServerProcessor;
	}

    /**
     * 设置开发者赋值的服务器id.
     * @param opt 实现了获取ServerId接口的插件.
     * @param pluginID 插件id.
     */
	public void setClusterServerProcessor(Level opt, String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		clusterServerProcessor = (ClusterServerProcessor) opt;
	}

	/**
	 * 增加语言包文件插件，增加后就会被载入到语言控件中。
	 */
	public void addLocaleFinder(Level opt, String pluginID) throws Exception {
		// Keeps nothing in this manager. The finder is passed to Inter to load its language
		// entries, and the single path from find() is registered as a one-element locale file
		// array.
		validAPILevel(opt, 1, pluginID);
		LocaleFinder finder = (LocaleFinder) opt;
		Inter.loadLanguageFromPlugin(finder);
		StableFactory.registerLocaleFile(new String[]{finder.find()});
	}

	/**
	 * 获取可Hack的servlet请求处理类.
	 */
	public ActionCMD getActionCMD(String op, String cmd) {
		// Delegates with ActionCMD.class, so any registered command matches the type check.
		return getActionCMD(op, cmd, ActionCMD.class);
	}
	
	/**
	 * 获取可Hack的servlet请求处理类, 类型不匹配时返回null.
	 */
	public <T extends ActionCMD> T getActionCMD(String op, String cmd, Class<T> classz) {
		// Returns null in five cases: blank op or cmd, no map yet, unknown op, unknown cmd, or a
		// stored command whose class fails classInstanceOf against classz. For example, a command
		// stored under op "x" and cmd "y" is found for ("x","y",ActionCMD.class).
		if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
			return null;
		}
		if (hackActionMap == null) {
			return null;
		}

		Map map = hackActionMap.get(op);
		if (map == null) {
			return null;
		}
		// The inner map is a raw Map, so the cast is needed. Only ActionCMD instances are put in
		// by addHackActionCMD.
		ActionCMD actionCmd = (ActionCMD) map.get(cmd);
		if (actionCmd == null) {
			return null;
		}
        if(StableUtils.classInstanceOf(actionCmd.getClass(), classz)){
			// This unchecked cast is backed by the classInstanceOf test just above.
			return (T) actionCmd;
        }
        return null;
	}

	/**
	 * 增加可Hack的servlet请求处理类.
	 */
	public void addHackActionCMD(String op, String cmd, String className) {
		// Blank op or cmd is dropped quietly. Unlike the other loaders, no error is logged.
		if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
			return;
		}

		if (hackActionMap == null) {
			hackActionMap = new HashMap<String, Map<String, ActionCMD>>();
		}

		// The inner map for op is created and stored before the class loads. A failed load
		// therefore still leaves an empty entry for that op.
		Map map = hackActionMap.get(op);
		if (map == null) {
			map = new HashMap<String, ActionCMD>();
			hackActionMap.put(op, map);
		}
		try {
			// A new instance is made for each registration. Registering the same op and cmd again
			// replaces the earlier command.
			map.put(cmd, (ActionCMD) GeneralUtils.classForName(className).newInstance());
		} catch (Exception e) {
			recordClassLoadError(className);
		}
	}

	/**
	 * 获取所有函数对象
	 */
    public FunctionDef[] getFunctionDef() {
        // Returns an empty array while no function has been added.
        if(functions == null){
            return new FunctionDef[0];
        }
        return functions.toArray(new FunctionDef[functions.size()]);
    }

    /**
     * 增加一个函数
     */
    public void addFunctionDef(String name,String description,String className) {
        // Name and class name must be non-blank; the description may be empty. The set is created
        // only when a function is actually added.
        if(StringUtils.isNotBlank(name) && StringUtils.isNotBlank(className)){
            if(functions == null){
                functions = new HashSet<FunctionDef>();
            }
            functions.add(new FunctionDef(name,description,className));
        }
    }
    /**
     * 增加DebugLogProvier
     */
    public void addDebugLogProvider(Level opt,String pluginID) throws Exception{
        // The list is created before validation, and duplicates are kept because it is a list.
        if(debugLogProviders == null){
        	debugLogProviders = new ArrayList<DebugLogProvider>();
        }
    	validAPILevel(opt, 1, pluginID);
		this.debugLogProviders.add((DebugLogProvider) opt);
    }
    
    /**
     * 获取DebugLogProvider
     */
    public DebugLogProvider[] getDebugLogProviders(){
    	if(debugLogProviders == null){
    		return new DebugLogProvider[0];
    	}
    	// Copy in insertion order; empty when nothing has been added.
    	return debugLogProviders.toArray(new DebugLogProvider[debugLogProviders.size()]);
    }
    
	/**
	 * Passes the same string to each provider in order. An exception from one provider skips the
	 * remaining ones.
	 */
	public void sendDebugLog(String logString) {
		DebugLogProvider[] debugLogProviders = getDebugLogProviders();
		for (DebugLogProvider debugLogProvider : debugLogProviders) {
			debugLogProvider.addLog(logString);
		}
	}

	/**
	 * 获得自定义异常处理类.
	 * @return 实现了ErrorHandler的设计人员自定义处理类.
	 */
	public ErrorHandler getErrorHandler() {
		// Returns null unless an ErrorHandler tag was read successfully.
		return errorHandler;
	}

	/**
	 * 设置自定义异常处理类.
	 * @param opt 实现了ErrorHandler的设计人员自定义处理类.
	 * @param pluginID 插件id.
	 */
	public void setErrorHandler(Level opt, String pluginID) throws Exception {
		validAPILevel(opt, 1, pluginID);
		// Reached from the ErrorHandler tag in readOtherAttr.
		this.errorHandler = (ErrorHandler) opt;
	}
	
	private void recordClassLoadError(String className){
	    // Only the class name is logged, at error level. The caught exception and its cause are
	    // dropped.
	    FRContext.getLogger().error("Error to load:" + className);
	}

	/**
	 * 定义存在本地的文件名。
	 * 
	 * @return 返回文件名。
	 */
	public String fileName() {
		// Name of the file this manager loads, used by the inherited XML file handling.
		return "extra.xml";
	}

	/**
	 * 读取参数。
	 * 
	 * @param reader
	 *            目标对象。
	 */
	public void readXML(XMLableReader reader) {
		// Passes null for the name list and an empty plugin ID, so tag names are not collected.
		readXML(reader, null, "");
	}

	/**
	 * Handles only child nodes. For each one, it records the tag name when a list is given, skips
	 * the tag if the class attribute is empty, then registers it.
	 */
	public void readXML(XMLableReader reader, List<String> pluginName, String pluginID) {
		if (reader.isChildNode()) {
			String field = reader.getTagName();
			if (StringUtils.isEmpty(field)) {
				return;
			}
			// The tag name is collected before the class check, so tags without a class attribute
			// are listed too.
			if (pluginName != null) {
				pluginName.add(field);
			}
			String classString = reader.getAttrAsString("class", "");
			if (StringUtils.isEmpty(classString)) {
				return;
			}
			// These four tags are registered by class name. They skip the Level instantiation and
			// the API-level check, and their failures are logged instead of reported to
			// PluginMessage.
			if (field.equals("XMLFileManagerProvider")) {
				addXMLFileManager(classString);
			} else if (field.equals("WebService")) {
				addService(classString);
			} else if (field.equals("ActionCMD")) {
				addHackActionCMD(reader.getAttrAsString("op", ""), reader.getAttrAsString("cmd", ""), classString);
			} else if (field.equals("FunctionDefineProvider")) {
	            // The description defaults to an empty string; addFunctionDef needs only the name
	            // and class name to be non-blank.
	            addFunctionDef(reader.getAttrAsString("name", ""), reader.getAttrAsString("description", ""),
	                    classString);
	        } else {
	        	try{
	        		// The class is instantiated before the tag is checked, so an unrecognised tag
	        		// still creates an object that is then discarded without any message.
	        		Level opt = (Level) GeneralUtils.classForName(classString).newInstance();
        	        // Each helper tests the tag on its own. Each tag name appears in only one
        	        // helper, so at most one registration happens per tag, even though all seven
        	        // run.
        	        readDataBaseRelated(field, opt, pluginID);
        	        readIOFileRelated(field, opt, pluginID);
        	        readParameterRelated(field, opt, pluginID);
        	        readCellValueRelated(field, opt, pluginID);
        	        readWidgetRelated(field, opt, pluginID);
        	        readPrivilegeRelated(field, opt, pluginID);
        	        readOtherAttr(field, opt, pluginID);
	        	}catch (Exception e) {
	        		// Any failure in this branch is reported here as a prompt to update the
	        		// plugin, with the class name: class not found, not a Level, API check failed,
	        		// or wrong type for the tag.
	        		PluginMessage.remindUpdate(classString);
				}
	        }
		}
	}
	
	/**
	 * Database-related tags. DialectCreator, TableObject and ObjectTableMapper add to collections;
	 * the other three replace a single slot.
	 */
	private void readDataBaseRelated(String field, Level opt, String pluginID) throws Exception{
		if (field.equals("DialectCreator")) {
			addDialectCreator(opt, pluginID);
		} else if (field.equals("TableObject")) {
			addTableObject(opt, pluginID);
		} else if (field.equals("ObjectTableMapper")) {
			addObjectTableMapper(opt, pluginID);
		} else if (field.equals("LogDBRecordProcessor")) {
			setLogRecordProcessor(opt, pluginID);
		} else if(field.equals("TableDataProcessor")){
			setTableDataProcessor(opt, pluginID);
		} else if(field.equals("JDBCSaveUpdateProcessor")){
			setJdbcSaveUpdateProcessor(opt, pluginID);
		}
	}

	/**
	 * File- and output-related tags. CustomEncodeProcessor maps to setEncodeProcessor, and
	 * JavaScriptFileHandler and CssFileHandler store paths rather than handlers.
	 */
	private void readIOFileRelated(String field, Level opt, String pluginID) throws Exception{
		if (field.equals("AttachmentDownloader")) {
			setAttachmentDownLoader(opt, pluginID);
		} else if (field.equals("JavaScriptFileHandler")) {
			addJavaScriptFileHandler(opt, pluginID);
		} else if (field.equals("CssFileHandler")) {
			addCssFileHandler(opt, pluginID);
		} else if (field.equals("ResourceProcessor")) {
			setResourceProcessor(opt, pluginID);
		} else if(field.equals("ImageLayoutDescriptionProcessor")) {
			setLayoutDescriptionProcessor(opt, pluginID);
		} else if(field.equals("ExcelExportProcessor")) {
			setExcelExportProcessor(opt, pluginID);	
		} else if (field.equals("CustomEncodeProcessor")) {
			setEncodeProcessor(opt, pluginID);
		} else if(field.equals("LogProvider")){
			addLogProvider(opt, pluginID);
		} else if(field.equals("FontProcessor")){
			setFontProcessor(opt, pluginID);
		}
	}
	
	/**
	 * Request-parameter tags. Each replaces its single processor.
	 */
	private void readParameterRelated(String field, Level opt, String pluginID) throws Exception{
		if (field.equals("RequestParameterHandler")) {
			setRequestParameterHandler(opt, pluginID);
		} else if (field.equals("RequestParameterCollector")) {
			setRequestParameterCollector(opt, pluginID);
		}
	}
	
	/**
	 * Cell-value tags. VerticalText maps to setVerticalTextProcessor.
	 */
	private void readCellValueRelated(String field, Level opt, String pluginID) throws Exception{
		if (field.equals("ExcelExportCellValueProvider")) {
			setExportCellValueProvider(opt, pluginID);
		} else if (field.equals("PrintCellValueProvider")) {
			setPrintCellValueProvider(opt, pluginID);
		} else if (field.equals("VerticalText")) {
			setVerticalTextProcessor(opt, pluginID);
		} else if(field.equals("DataModelFilterProcessor")){
			setDataModelFilterProcessor(opt, pluginID);
		}
	}
	
	/**
	 * Widget-related tags: WidgetSwitcher and CustomRegProvider.
	 */
	private void readWidgetRelated(String field, Level opt, String pluginID) throws Exception{
		if (field.equals("WidgetSwitcher")) {
			setWidgetSwitcher(opt, pluginID);
		} else if (field.equals("CustomRegProvider")) {
			setCustomRegProvider(opt, pluginID);
		}
	}
	
	/**
	 * Authentication and template-filter tags.
	 */
	private void readPrivilegeRelated(String field, Level opt, String pluginID) throws Exception{
		if (field.equals("HttpAuthProcessor")) {
			setHttpAuthProcessor(opt, pluginID);
		} else if(field.equals("TemplateControlFilterProcessor")) {
			setControlFilterProcessor(opt, pluginID);
		}
	}
	
	/**
	 * Remaining tags. LocaleFinder registers language files at once, DebugLogProvider and
	 * IconProvider add to collections, and CustomPasswordCryptProcessor maps to
	 * setCustomPasswordEncodeProcessor.
	 */
	private void readOtherAttr(String field, Level opt, String pluginID) throws Exception{
		if (field.equals("EmailProcessor")) {
			setEmailProcessor(opt, pluginID);
		} else if (field.equals("LocaleFinder")) {
			addLocaleFinder(opt, pluginID);
		} else if(field.equals("ReportFitProcessor")){
			setReportFitProcessor(opt, pluginID);			
		} else if(field.equals("CustomPasswordCryptProcessor")){
			setCustomPasswordEncodeProcessor(opt, pluginID);
		} else if(field.equals("SessionManageProcessor")){
			setSessionManageProcessor(opt, pluginID);
		} else if(field.equals("DebugLogProvider")){
			addDebugLogProvider(opt, pluginID);
		} else if(field.equals("ErrorHandler")){
			setErrorHandler(opt, pluginID);
		} else if(field.equals("ClusterServerProcessor")){
			setClusterServerProcessor(opt, pluginID);
		} else if(field.equals("SpecialCharProcessor")){
			setSpecialCharProcessor(opt, pluginID);
		} else if(field.equals("SessionCloseProcessor")){
			setSessionCloseProcessor(opt, pluginID);
		} else if(field.equals("IconProvider")){
			addIconProvider(opt, pluginID);
		} else if(field.equals("PerformanceProcessor")){
			setPerformanceProcessor(opt, pluginID);
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Writes an empty ExtraClassManager element; none of the registered classes or their
		// attributes are written back.
		writer.startTAG("ExtraClassManager");
		writer.end();
	}
}
