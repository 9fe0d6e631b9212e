// Example: what a caller of this library does with an env folder.
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.Plugin;
import com.fr.plugin.PluginLicenseManager;
import com.fr.plugin.PluginLoader;
import com.fr.privilege.providers.dao.AbstractPasswordValidator;
import com.fr.record.DBRecordManager;
import com.fr.stable.fun.LogProvider;
import com.fr.stable.xml.LogRecordTimeProvider;

/**
 * Registered by example/env: as a LogProvider in extra.xml, as a password validator by the demo plugin.
 */
public class Example extends AbstractPasswordValidator implements LogProvider {

	/**
	 * Only an exact match of the raw password and the stored one is accepted. A null raw password
	 * is refused rather than throwing.
	 */
	public boolean validatePassword(String raw, String source) {
		return raw != null && raw.equals(source);
	}

	public void record(LogRecordTimeProvider record) {
		System.out.println("log: " + record);
	}

	public static void main(String[] args) throws Exception {
		// The env folder comes from the first argument. It is set before the loader and managers
		// are fetched, so all of them work on that folder.
		FRContext.setCurrentEnv(new Env(args[0]));
		PluginLoader loader = PluginLoader.getLoader();
		System.out.println("plugins: " + loader.pluginsToString());
		PluginLicenseManager licences = PluginLicenseManager.getInstance();
		// readStateByID is the same check Plugin.start uses to decide whether a plugin's
		// extensions get registered.
		for (Plugin plugin : loader.getInstalled()) {
			System.out.println(plugin.getId() + ": available " + licences.readStateByID(plugin.getId())
					+ ", days left " + licences.getPluginLicenseByID(plugin.getId()).getLeftTime());
		}
		ExtraClassManager extra = ExtraClassManager.getInstance();
		System.out.println("log providers: " + extra.getLogProviders().length
				+ ", password crypt processor: " + extra.getCustomPasswordCryptProcessor().getClass().getName());
		DBRecordManager recorder = new DBRecordManager();
		// The level is passed as a short because the level column is SMALLINT. isOK then reports
		// whether the log database came up.
		recorder.recordErrorInfo("admin", (short) 1, "node1", "example error", "trace");
		System.out.println("recorded: " + recorder.isOK());
		// Both are static, so they are stopped once for the whole process rather than once per
		// manager.
		DBRecordManager.shutdownDB();
		DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
	}
}
