package com.jalnonia.db;

/**
 * Generated String column that formats a row for display.
 */
public interface AEFieldFormatter extends AEGeneratedData {
}
