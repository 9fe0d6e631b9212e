// Stand-in for the product's log record, handed to LogProviders.
package com.fr.stable.xml;

public interface LogRecordTimeProvider {
}
