// Stand-in for the product's general context: env-changed and plugin-read listeners.
package com.fr.general;

import com.fr.stable.EnvChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GeneralContext {

	private static final List<EnvChangedListener> ENV_LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();
	private static final List<EnvChangedListener> LAST_ENV_LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();
	private static final List<Runnable> PLUGIN_READ_LISTENERS = new CopyOnWriteArrayList<Runnable>();

	public static void addEnvChangedListener(EnvChangedListener listener) {
		ENV_LISTENERS.add(listener);
	}

	/**
	 * The listener is fired after all those added by addEnvChangedListener.
	 */
	public static void addEnvChangedListenerToLast(EnvChangedListener listener) {
		LAST_ENV_LISTENERS.add(listener);
	}

	public static void fireEnvChangedListener() {
		for (EnvChangedListener listener : ENV_LISTENERS) {
			listener.envChanged();
		}
		for (EnvChangedListener listener : LAST_ENV_LISTENERS) {
			listener.envChanged();
		}
	}

	public static void addPluginReadListener(Runnable listener) {
		PLUGIN_READ_LISTENERS.add(listener);
	}

	public static void firePluginReadListener() {
		for (Runnable listener : PLUGIN_READ_LISTENERS) {
			listener.run();
		}
	}
}
