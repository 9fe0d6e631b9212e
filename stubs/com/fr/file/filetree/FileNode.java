// Stand-in for the product's FileNode: one file of an env folder.
package com.fr.file.filetree;

public class FileNode {

	private final String name;
	private final boolean directory;

	public FileNode(String name, boolean directory) {
		this.name = name;
		this.directory = directory;
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return directory;
	}
}
