// Stand-in for the product's FunctionDef: a formula function that a plugin defines.
package com.fr.stable.script;

public class FunctionDef {

	private String name;
	private String description;
	private String className;

	public FunctionDef(String name, String description, String className) {
		this.name = name;
		this.description = description;
		this.className = className;
	}
}
