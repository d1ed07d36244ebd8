/*
 * Exercises UniVector in several roles: a list that holds each element once and answers indexOf
 * through a key index, a key/value store of cells, an ordered container, a sorted and filtered
 * view kept beside the list, and a text and Properties converter. Each test builds its own
 * vectors, so no state passes between tests. Ranked gives the view a comparison that can tie,
 * which shows where tied and replaced items land.
 */
package com.beltetro.core;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class UniVectorTest {

	@Test
	public void hashedListAndKeyValueMap() {
		UniVector v = new UniVector();
		for (String s : new String[] {"a", "b", "c", "d", "e"})
			v.add(s);
		// The second "c" is dropped, so six adds leave five elements.
		v.add("c");
		assertEquals(5, v.size());
		assertEquals(2, v.indexOf("c"));
		v.remove("b");
		assertEquals(1, v.indexOf("c"));
		// After removing "b" the list is [a, c, d, e]; setting "d" at 0 also drops the "d" at
		// index 2, so no element appears twice.
		v.set(0, "d");
		assertEquals("[d, c, e]", v.toString());
		v.removeRange(1, 9);
		assertEquals("[d]", v.toString());

		UniVector map = new UniVector();
		map.addKeyAndValue("name", "Ann");
		map.addKeyAndValue(70000L, "big");
		// Adding an existing key replaces its value instead of adding an entry, so the size stays
		// 2.
		map.addKeyAndValue("name", "Bob");
		assertEquals(2, map.size());
		assertEquals("Bob", map.getValueByKey("name"));
		assertEquals("big", map.getValueByKey(70000L));
		assertEquals("70000", map.getKey(1));
		assertEquals("Bob", map.getValue(0));
		// The second argument is only the start value for a missing key: "other" gives 9 + 1 = 10,
		// while the existing "count" just goes from 1 to 2.
		assertEquals(1, map.longValueSafeIncrement("count"));
		assertEquals(2, map.longValueSafeIncrement("count", 9));
		assertEquals(10, map.longValueSafeIncrement("other", 9));
		assertEquals(2, map.longValueGetValueByKey("count", -1));
		assertEquals(-1, map.longValueGetValueByKey("none", -1));
		map.WBaddKeyAndValue("bytes", 42L);
		map.WBaddKeyAndValue(new byte[] {1, 2}, "pair");
		assertEquals(42L, map.WBgetLongValueByKey("bytes"));
		assertEquals("pair", map.WBgetObjectValueByKey(new byte[] {1, 2}));
		assertEquals(Long.MIN_VALUE, map.WBgetLongValueByKey("none"));

		StrCell cell = (StrCell) map.get(0);
		// Renaming a cell in place leaves the key index stale until notifyOfKeyChange updates its
		// entry, so the lookup in between fails.
		cell.setName("renamed");
		assertEquals(-1, map.indexOf("renamed"));
		map.notifyOfKeyChange(0);
		assertEquals(0, map.indexOf("renamed"));
	}

	@Test
	public void appendsAtTheEnd() {
		UniVector v = new UniVector();
		v.addAll(0, Arrays.asList("a", "b"));
		v.add(v.size(), "c");
		// The repeated "a" is skipped, and inserting "x" at 1 shifts the later indexes, so "d" is
		// found at 4.
		v.addAll(v.size(), Arrays.asList("d", "a"));
		v.add(1, "x");
		assertEquals("[a, x, b, c, d]", v.toString());
		assertEquals(4, v.indexOf("d"));
	}

	@Test
	public void orderedInsertAndSortedFilteredView() {
		UniVector v = new UniVector();
		for (String s : new String[] {"m", "c", "x", "a"})
			v.addKeyAndValueOrdered(s, s.toUpperCase());
		assertEquals("[a, c, m, x]", v.toString());
		assertEquals(1, v.addOrdered(new ConfigElement("b", "B")));
		assertEquals(3, v.indexOf("m"));

		UniVector cells = new UniVector();
		LongCell[] items = new LongCell[5];
		for (int i = 0; i < 5; i++)
			cells.add(items[i] = new LongCell(new long[] {50, 10, 40, 20, 30}[i]));
		items[1].setFiltered(false);
		// items[1] (10) is filtered out before the rebuild, so the view holds the other four in
		// ascending order and items[3] (20) comes first.
		cells.reSortFilter();
		assertEquals("[20, 30, 40, 50]", cells.getSortedFilteredSource().toString());
		assertEquals(4, cells.getSortedFilteredSize());
		assertEquals(0, cells.getSortedFilteredIndex(items[3]));
		items[0].w = 5;
		// Changing w in place needs updateSortedFilteredItemPlace to move the item; after 50
		// becomes 5, 20 leaves and 10 returns, the view reads 5, 10, 30, 40.
		cells.updateSortedFilteredItemPlace(items[0]);
		items[3].setFiltered(false);
		cells.updateSortedFilteredItemPlace(items[3]);
		items[1].setFiltered(true);
		cells.updateSortedFilteredItemPlace(items[1]);
		assertEquals("[5, 10, 30, 40]", cells.getSortedFilteredSource().toString());
		assertEquals(3, cells.getSortedFilteredIndex(items[2]));
		cells.clearSortingFiltering();
		assertEquals(5, cells.getSortedFilteredSize());

		UniVector ranked = new UniVector();
		Ranked first = new Ranked(1, 5), second = new Ranked(2, 5), third = new Ranked(3, 7);
		ranked.add(first);
		ranked.reSortFilter();
		ranked.add(second);
		// second ties with first on rank 5 and lands after it; add, remove and set keep the view
		// current without another reSortFilter, and clearing a clone leaves it alone.
		assertEquals(1, ranked.getSortedFilteredIndex(second));
		ranked.remove(second);
		assertEquals("[1]", ranked.getSortedFilteredSource().toString());
		((UniVector) ranked.clone()).clear();
		assertEquals("[1]", ranked.getSortedFilteredSource().toString());
		ranked.set(0, third);
		assertEquals("[3]", ranked.getSortedFilteredSource().toString());
	}

	/** An item that sorts by its rank alone. */
	static class Ranked extends LongCell {
		final long rank;

		Ranked(long key, long rank) {
			super(key);
			this.rank = rank;
		}

		@Override
		public int compareTo(Object o) {
			// Only ranks are compared, so equal ranks tie, and the cast admits only Ranked items
			// to the same view.
			return Long.compare(rank, ((Ranked) o).rank);
		}
	}

	@Test
	public void textAndMapConversions() {
		UniVector v = new UniVector();
		v.addKeyAndValue("a", "1, (2)");
		v.addKeyAndValue("Password", "secret");
		v.addKeyAndValue("none", null);
		String text = v.smartGetKeysAndValues();
		assertTrue(text, text.startsWith("!("));
		// The Password value is absent from the text as written, yet parsing restores it, so it is
		// stored in another form.
		assertFalse(text, text.contains("secret"));
		UniVector back = new UniVector();
		back.smartAddKeysAndValues(text);
		assertEquals("1, (2)", back.getValueByKey("a"));
		assertEquals("secret", back.getValueByKey("Password"));

		UniVector empty = new UniVector();
		empty.smartAddKeysAndValues(new UniVector().smartGetKeysAndValues());
		assertEquals(0, empty.size());

		Properties properties = v.getProperties();
		// The null-valued key is left out of Properties, leaving two entries.
		assertEquals(2, properties.size());
		assertEquals("1, (2)", properties.getProperty("a"));
		assertEquals("secret", UniVector.getPropertiesByKeysAndValues(text).getProperty("Password"));

		UniVector plain = new UniVector();
		// Entries split on "~" and only the first "=" separates key from value, so y gets "a=b".
		plain.smartAddKeysAndValues("(x=12~y=a=b)");
		assertEquals("a=b", plain.getValueByKey("y"));
		// The first argument selects the parse; with 0x2C01 the text "k#v,j#w" gives key j the
		// value w, and with 0x0002 "n#7" reads back as the long 7.
		UniVector pairs = UniVector.getUniVectorFromString(0x2C01, "k#v,j#w");
		assertEquals("w", pairs.getValueByKey("j"));
		assertEquals(7, UniVector.getUniVectorFromString(0x0002, "n#7").longValueGetValueByKey("n", 0));
		assertEquals("[p, q]", UniVector.getUniVectorFromString(0, "p;q").toString());
		// A blank string gives null here, while a null string with 0x81 gives an empty vector.
		assertNull(UniVector.getUniVectorFromString(1, " "));
		assertEquals(0, UniVector.getUniVectorFromString(0x81, null).size());
		assertEquals("", UniVector.getPropertiesFromString(0, "p;q").getProperty("q"));

		UniVector prefixed = new UniVector();
		prefixed.setPrefixed(plain, "pre.");
		assertEquals("12", prefixed.getValueByKey("pre.x"));
		// getPrefixed with 1 strips the prefix and with 0 keeps full keys; it returns a separate
		// vector, so adding to the copy leaves prefixed at "12".
		assertEquals("12", prefixed.getPrefixed(1, "pre.").getValueByKey("x"));
		assertEquals("12", prefixed.getPrefixed(0, "pre.").getValueByKey("pre.x"));
		UniVector copy = prefixed.getPrefixed(0, "");
		copy.addKeyAndValue("pre.x", "13");
		assertEquals("12", prefixed.getValueByKey("pre.x"));
		assertEquals(2, ((UniVector) prefixed.clone()).size());
	}
}
