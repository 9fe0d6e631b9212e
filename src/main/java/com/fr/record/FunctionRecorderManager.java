/*
 * A single shared FunctionProcessor that reports API level 1, the value that level checks compare
 * against.
 */
package com.fr.record;

import com.fr.stable.fun.FunctionProcessor;

/**
 * 函数使用记录
 */
public class FunctionRecorderManager implements FunctionProcessor {

	private static final FunctionRecorderManager MANAGER = new FunctionRecorderManager();

	public static FunctionRecorderManager getInstance() {
		return MANAGER;
	}

	public int currentAPILevel() {
		return 1;
	}
}
