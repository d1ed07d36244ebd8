/*
 * Tests LingName's parsing of language-tagged text, its choice of string for the current language,
 * and how it rewrites and reloads the design string. The current language is static, so the @After
 * method resets it to EN.
 */
package com.beltetro.core;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class LingNameTest {

	@After
	public void english() {
		LingName.setCurrentLanguage("EN");
	}

	@Test
	public void namesInThreeLanguagesWithFallback() {
		LingName city = new LingName("UA:=Київ RU:=Киев EN:=Kyiv");
		assertEquals("Київ", city.getString(LingName.UA));
		assertEquals("Киев", city.getString(LingName.RU));
		assertEquals("Kyiv", city.toString());
		LingName.setCurrentLanguage("ru");
		assertEquals("Киев", city.toString());
		// The rewritten design string lists the languages as UA, EN, RU. Reloading with equal
		// content returns false, and reloading with changed content returns true.
		assertEquals("UA:=Київ EN:=Kyiv RU:=Киев", city.getUpdatedDesignStr());
		assertFalse(city.reload("UA:=Київ EN:=Kyiv RU:=Киев"));
		assertTrue(city.reload("UA:=Львів"));
		assertEquals("Львів", city.toString());
		LingName.setCurrentLanguage("EN");
		assertEquals("#5", LingName.getSingleNo(5));
		city.setString("Lviv");
		assertEquals("Lviv", city.toString());
		assertEquals("", new LingName(null).toString());
	}
}
