/*
 * Holds one plugin's description, read from its plugin.xml. readXML fills the fields tag by tag,
 * and readEncryptXml first turns an encrypted file into plain XML. start registers the saved
 * extra-core section with ExtraClassManager, but only once the licence manager reports the plugin
 * as usable. Two plugins are equal when their id and version match, whatever their folder or other
 * fields.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * 插件, read from the plugin.xml of its folder.
 */
public class Plugin implements XMLReadable {
	private String folder;
	private String id;
	private String name;
	private String version;
	private String price; // 价格，空表示免费
	private String md5Key; // jar的md5，空表示不检查
	private String jarTime; // jar的有效期 yyyy-MM-dd
	private boolean hidden = false;
	private boolean waitForRead = false;
	private XMLableReader extraCore; // 插件的扩展，启动时注册

	public Plugin(String folder) {
		this.folder = folder;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getPrice() {
		return price;
	}

	public String getMd5Key() {
		return md5Key;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isWaitForRead() {
		return waitForRead;
	}

	/**
	 * True where the jar's date is before today.
	 */
	public boolean isJarExpired() {
		// The date is trimmed and parsed as ISO yyyy-MM-dd. A blank date means no expiry, and an
		// unparsable one throws DateTimeParseException. For example, 2000-01-01 is expired, but
		// today's date is not, because isBefore is strict.
		return StringUtils.isNotBlank(jarTime) && LocalDate.parse(jarTime.trim()).isBefore(LocalDate.now());
	}

	/**
	 * The plain XML of plugin.xml, whether the file is plain or encrypted.
	 */
	public InputStream readEncryptXml(InputStream in) throws Exception {
		String xml = IOUtils.inputStream2String(in, "UTF-8");
		InputStream plain = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		// Text whose trimmed form starts with '<' is taken as plain XML; anything else goes to the
		// decrypter. The text is rebuilt into a new stream because reading it into a string used
		// up the original one.
		return xml.trim().startsWith("<") ? plain : PluginManagerHelper.XMLLileDecrypt(plain);
	}

	/**
	 * Registers the plugin's extensions, only while its licence or trial holds.
	 */
	public void start(Env env) {
		// Nothing is registered without an extra-core section or when the licence check fails.
		// readStateByID is only asked when there is something to register.
		if (extraCore != null && PluginLicenseManager.getInstance().readStateByID(id)) {
			// One list is shared by every child the manager reads, and it is passed along with
			// this plugin's id.
			final List<String> names = new ArrayList<String>();
			extraCore.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					ExtraClassManager.getInstance().readXML(reader, names, id);
				}
			});
		}
	}

	/**
	 * Only child nodes are handled, unknown tags are ignored, and a repeated tag overwrites the
	 * earlier value. The extra-core reader is stored unread so that start can walk it later.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if ("id".equals(tag)) {
				id = reader.getElementValue();
			} else if ("name".equals(tag)) {
				name = reader.getElementValue();
			} else if ("version".equals(tag)) {
				version = reader.getElementValue();
			} else if ("price".equals(tag)) {
				price = reader.getElementValue();
			} else if ("md5".equals(tag)) {
				md5Key = reader.getElementValue();
			} else if ("jartime".equals(tag)) {
				jarTime = reader.getElementValue();
			} else if ("hidden".equals(tag)) {
				// parseBoolean gives true only for "true" in any letter case; every other value,
				// including a missing one, gives false.
				hidden = Boolean.parseBoolean(reader.getElementValue());
			} else if ("waitForRead".equals(tag)) {
				waitForRead = Boolean.parseBoolean(reader.getElementValue());
			} else if ("extra-core".equals(tag)) {
				extraCore = reader;
			}
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof Plugin
				&& ComparatorUtils.equals(((Plugin) obj).id, id)
				&& ComparatorUtils.equals(((Plugin) obj).version, version);
	}

	public int hashCode() {
		// The hash matches equals: only id and version feed it, and a null one counts as 0.
		return 31 * (id != null ? id.hashCode() : 0) + (version != null ? version.hashCode() : 0);
	}
}
