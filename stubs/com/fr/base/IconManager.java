// Stand-in for the product's icon manager: the toolbar's CSS from the registered IconProviders.
package com.fr.base;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.IconProvider;
import com.fr.web.Browser;

import java.util.Map;

public class IconManager {

	private static final IconManager ICON_MANAGER = new IconManager();

	public static IconManager getIconManager() {
		return ICON_MANAGER;
	}

	/**
	 * One rule for each icon, its image served by the servlet as a resource.
	 */
	public String getCssFile(String servletURL, Browser browser) {
		StringBuilder css = new StringBuilder();
		for (IconProvider provider : ExtraClassManager.getInstance().getIconProviders()) {
			for (Map.Entry<String, String> icon : provider.icons().entrySet()) {
				css.append('.').append(icon.getKey()).append(" {background-image: url(").append(servletURL)
						.append("?op=resource&resource=").append(icon.getValue()).append(");}\n");
			}
		}
		return css.toString();
	}
}
