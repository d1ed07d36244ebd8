/*
 * Declares one method, getTranslationSoft, that maps a given string to a result string.
 */
package com.jalnonia.db;

public interface AETranslation {
	public String getTranslationSoft(String s);
}
