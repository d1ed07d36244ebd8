package com.jalnonia.db;

/**
 * Generated data whose texts can be translated again.
 */
public interface AEApplyTranslation {
	/**
	 * Implementations replace their translatable texts using the given translation.
	 */
	public void applyTranslation(AETranslation translation);
}
