/*
 * Provides the one ICU case-mapping call needed here, using only the JDK's fixed English locale.
 */
package com.ibm.icu.lang;

import java.util.Locale;

/**
 * Minimal static implementation of com.ibm.icu.lang.UCharacter class. Only toLowerCase is implemented.
 *
 */
public class UCharacter {

	public static String toLowerCase(String content) {
		return content.toLowerCase(Locale.ENGLISH);
	}

}
