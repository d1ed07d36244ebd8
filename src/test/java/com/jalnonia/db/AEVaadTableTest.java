/*
 * Checks table and field property handling on a GAEVaadEngine subclass whose overrides supply the
 * property text. Lookups ignore case and surrounding spaces, and validateTableAndFieldProperties
 * checks property names against two dictionaries, throwing on the first unknown name it meets.
 */
package com.jalnonia.db;

import static org.junit.Assert.*;

import com.jalnonia.db.appengine.GAEVaadEngine;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class AEVaadTableTest {

	static class People extends GAEVaadEngine {
		private static final long serialVersionUID = 1L;

		People() {
			tableInfo = new AETableDefinition("People", new String[] {"id", "Name"}, new Object[] {0L, ""},
				new Class<?>[] {Long.class, String.class}, "id", null);
		}

		@Override
		public String getVaadinSpecificTableInfo() {
			// Spaces around colons and the quotes are dropped, since "columns" reads back as
			// id,Name.
			return "Caption:People, Columns : \"id,Name\"";
		}

		@Override
		public String getVaadinSpecificFieldInfo(int colno) {
			// Only the first colon of an entry separates name from value, so the label keeps its
			// trailing colon.
			return colno == 1 ? "Width:20,Label:Full name:" : null;
		}
	}

	@Test
	public void tableAndFieldProperties() throws Exception {
		People people = new People();
		assertEquals("People", people.getTableProperty(" CAPTION "));
		assertEquals("id,Name", people.getTableProperty("columns"));
		// Column names match without case, so "name" finds Name.
		assertEquals("20", people.getFieldProperty("name", "WIDTH"));
		assertEquals("Full name:", people.getFieldProperty("Name", "label"));
		people.addTablePropertyList("rows:5");
		assertEquals("5", people.getTableProperty("Rows"));
		people.setTableProperty("rows", null);
		// Setting null removes the property.
		assertNull(people.getTableProperty("rows"));

		HashSet<String> tableDictionary = new HashSet<String>(Arrays.asList("caption", "columns"));
		HashSet<String> fieldDictionary = new HashSet<String>(Arrays.asList("width", "label"));
		people.validateTableAndFieldProperties(tableDictionary, fieldDictionary);
		people.setFieldProperty("id", "height", "3");
		try {
			// height is not in fieldDictionary, so validation fails on column id.
			people.validateTableAndFieldProperties(tableDictionary, fieldDictionary);
			fail("an unknown field property passed");
		} catch (Exception e) {
			assertEquals("Property height for column id in table People is unknown", e.getMessage());
		}
		people.setFieldProperty("id", "height", null);
		// height is removed first, so the check reaches column age, which the table lacks.
		people.addFieldPropertyList("age", "width:3");
		try {
			people.validateTableAndFieldProperties(tableDictionary, fieldDictionary);
			fail("an unknown column passed");
		} catch (Exception e) {
			assertEquals("Property column name age is not present in table People", e.getMessage());
		}
		people.setTableProperty("title", "x");
		try {
			// Although age is still present, the unknown table property is reported, so table
			// properties are checked before field ones.
			people.validateTableAndFieldProperties(tableDictionary, fieldDictionary);
			fail("an unknown table property passed");
		} catch (Exception e) {
			assertEquals("Table property title is unknown", e.getMessage());
		}
	}
}
