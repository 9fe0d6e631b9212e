// Stand-in for the product's LogProvider extension kind.
package com.fr.stable.fun;

import com.fr.stable.xml.LogRecordTimeProvider;

public interface LogProvider extends Level {

	void record(LogRecordTimeProvider record);
}
