// Stand-in for the product's CustomPasswordCryptProcessor extension kind.
package com.fr.stable.fun;

import com.fr.stable.xml.XMLable;

public interface CustomPasswordCryptProcessor extends Level, XMLable {

	String encodePassword(String raw);

	String decodePassword(String encodedPassword);
}
