// Stand-in for the product's env: a folder holding resources/, plugins/ and logdb/.
package com.fr.base;

import com.fr.file.filetree.FileNode;
import com.fr.plugin.Plugin;
import com.fr.plugin.PluginManagerHelper;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Env {

	private final String path;

	public Env(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The stream of dir/name in the env, null where it is missing.
	 */
	public InputStream readBean(String name, String dir) throws Exception {
		File file = new File(StableUtils.pathJoin(path, dir, name));
		return file.isFile() ? new FileInputStream(file) : null;
	}

	public InputStream readResource(String name) throws Exception {
		return readBean(name, "resources");
	}

	/**
	 * The files of dir in the env, none where it is missing.
	 */
	public FileNode[] listFile(String dir) throws Exception {
		File[] files = new File(path, dir).listFiles();
		if (files == null) {
			return new FileNode[0];
		}
		FileNode[] nodes = new FileNode[files.length];
		for (int i = 0; i < files.length; i++) {
			nodes[i] = new FileNode(files[i].getName(), files[i].isDirectory());
		}
		return nodes;
	}

	public boolean isTruePluginMD5(Plugin plugin, File folder) {
		return PluginManagerHelper.checkMD5ForJar(plugin, folder);
	}

	/**
	 * The decrypted plugin settings kept in the product's home, null where there are none.
	 */
	public InputStream readPluginConfig() {
		File file = new File(ProductConstants.getEnvHome(), PluginManagerHelper.LOCAL_PLUGIN_INFO);
		return file.isFile() ? PluginManagerHelper.XMLLileDecrypt(file) : null;
	}
}
