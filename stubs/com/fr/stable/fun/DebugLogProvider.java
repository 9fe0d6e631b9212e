// Stand-in for the product's DebugLogProvider extension kind.
package com.fr.stable.fun;

public interface DebugLogProvider extends Level {

	void addLog(String log);
}
