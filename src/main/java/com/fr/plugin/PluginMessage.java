/*
 * Logs a localized plugin version warning, followed by the given text, at error level.
 */
package com.fr.plugin;

import com.fr.general.FRLogger;
import com.fr.general.Inter;

public class PluginMessage {

	public static void remindUpdate(String str) {
		FRLogger.getLogger().error(Inter.getLocText("FR-Basic_Plugin_Version_Warning") + ":" + str);
	}

}
