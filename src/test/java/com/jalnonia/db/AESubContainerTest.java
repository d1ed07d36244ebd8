/*
 * Checks AESubContainer, which exposes chosen columns of a base AETableContainer. The base holds
 * one committed and one uncommitted row; with the flag true only the committed Ann is shown and
 * nextItemId ends after it, with false both rows appear. Naming a column the base lacks throws at
 * construction.
 */
package com.jalnonia.db;

import static org.junit.Assert.*;

import com.google.appengine.tools.development.testing.LocalDatastoreServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AESubContainerTest {
	/**
	 * A fresh local datastore is set up before and torn down after each test.
	 */
	private final LocalServiceTestHelper helper = new LocalServiceTestHelper(new LocalDatastoreServiceTestConfig());

	@Before
	public void setUp() {
		helper.setUp();
	}

	@After
	public void tearDown() {
		helper.tearDown();
	}

	@Test
	public void showsSomeColumnsAndHidesTrailingNewRows() throws Exception {
		AETableContainer base = AETableContainerTest.table("People", 0);
		base.addNewItem(new Object[] {null, "Ann", 1, 0L});
		base.commit();
		base.addNewItem(new Object[] {null, "Bob", 2, 0L});
		AESubContainer sub = new AESubContainer(base, true, new String[] {"name", "kind"});
		assertEquals(Arrays.asList("name", "kind"), sub.getContainerPropertyIds());
		assertEquals(1, sub.size());
		assertEquals("Ann", AETableContainerTest.column(sub, "name"));
		assertTrue(sub.isLastId(sub.firstItemId()));
		assertNull(sub.nextItemId(sub.firstItemId()));

		AESubContainer all = new AESubContainer(base, false, null);
		// A null column list exposes all four base columns.
		assertEquals(4, all.getContainerPropertyIds().size());
		assertEquals("Ann Bob", AETableContainerTest.column(all, "name"));
		try {
			new AESubContainer(base, true, new String[] {"name", "none"});
			fail("an unknown column was accepted");
		} catch (RuntimeException e) {
			assertEquals("AESubContainer: Column none is not present in the base table", e.getMessage());
		}
	}
}
