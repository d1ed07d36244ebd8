/*
 * Drives AETableContainer over a local datastore: in-memory filters, equality filter columns, a
 * join to another container, multi-column sorting, generated columns, commit-time checks, distinct
 * values and change events. setUp commits Ann, Bob, Cid and ann, which get ids 1 to 4 in that
 * order, and the tests address them by those ids. Edits stay in the container until commit or
 * rollback, and several tests reopen a table through table to see what was stored.
 */
package com.jalnonia.db;

import static org.junit.Assert.*;

import com.google.appengine.tools.development.testing.LocalDatastoreServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.jalnonia.db.appengine.GAEVaadEngine;
import com.vaadin.data.Container;
import com.vaadin.data.util.filter.Compare;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AETableContainerTest {
	private final LocalServiceTestHelper helper = new LocalServiceTestHelper(new LocalDatastoreServiceTestConfig());
	private AETableContainer people;

	@Before
	public void setUp() throws Exception {
		helper.setUp();
		people = table("People", 0);
		people.addNewItem(new Object[] {null, "Ann", 2, 0L});
		people.addNewItem(new Object[] {null, "Bob", 1, 0L});
		people.addNewItem(new Object[] {null, "Cid", 2, 0L});
		people.addNewItem(new Object[] {null, "ann", 1, 0L});
		people.commit();
	}

	@After
	public void tearDown() {
		helper.tearDown();
	}

	/** Columns id, name, kind, ref. */
	static AETableContainer table(String name, long refDefault) throws Exception {
		// The last column defaults to refDefault, and "id" is named as the primary key.
		return new AETableContainer(name, new String[] {"id", "name", "kind", "ref"}, new Object[] {0L, "", 0, refDefault},
			new Class<?>[] {Long.class, String.class, Integer.class, Long.class}, true, "id", new GAEVaadEngine());
	}

	static String column(Container table, String column) {
		StringBuilder s = new StringBuilder();
		for (Object id : table.getItemIds())
			s.append(table.getContainerProperty(id, column).getValue()).append(' ');
		// Values are joined in item order with single spaces; trimming drops a trailing empty
		// value, and an empty container gives "".
		return s.toString().trim();
	}

	@Test
	public void filtersInMemory() throws Exception {
		Compare.Equal kindTwo = new Compare.Equal("kind", 2);
		people.addContainerFilter(kindTwo);
		assertEquals("Ann Cid", column(people, "name"));
		people.removeContainerFilter(kindTwo);
		assertEquals(4, people.size());

		// The value " AN " is trimmed and compared without case, so the prefix match keeps Ann and
		// ann.
		AELikeFilter like = new AELikeFilter(new String[] {"name"}, new int[] {AELikeFilter.KIND_LEFT}, new String[] {" AN "});
		people.cleanAndAddContainerFilter(like);
		assertEquals("Ann ann", column(people, "name"));
		// With CASE_SENSITIVE set, "AN" matches neither name.
		like.updateFilterByType(0, AELikeFilter.KIND_LEFT | AELikeFilter.CASE_SENSITIVE);
		assertEquals("", column(people, "name"));
		like.updateFilter(new String[] {"An"});
		assertEquals("Ann", column(people, "name"));
		// updateFilterByType replaces the whole type, so the case flag set earlier no longer
		// applies.
		like.updateFilterByType(0, AELikeFilter.KIND_RIGHT);
		like.updateFilter(0, "B");
		assertEquals("Bob", column(people, "name"));
		like.updateFilterByType(0, AELikeFilter.KIND_MIDDLE);
		like.updateFilter(0, "I");
		assertEquals("Cid", column(people, "name"));
		like.updateFilterByType(0, AELikeFilter.KIND_EXACT);
		like.updateFilter(0, "an");
		assertEquals("", column(people, "name"));
		// A blank value turns the like filter off and all four rows pass.
		like.updateFilter(0, "  ");
		assertEquals(4, people.size());

		// A null set filters nothing, an empty set hides every row, and a filled set keeps its
		// members.
		people.cleanAndAddContainerFilter(new AEInFilter("name", null));
		assertEquals(4, people.size());
		people.cleanAndAddContainerFilter(new AEInFilter("name", new HashSet<String>()));
		assertEquals(0, people.size());
		people.cleanAndAddContainerFilter(new AEInFilter("name", new HashSet<String>(Arrays.asList("Bob", "Cid"))));
		assertEquals("Bob Cid", column(people, "name"));
		people.removeAllContainerFilters();
		assertEquals(4, people.size());
	}

	@Test
	public void equalityFilterColumns() throws Exception {
		// The string "1" still matches the Integer kind 1.
		people.addEqualContainerFilterColumnAndValue("kind", "1");
		assertEquals("Bob ann", column(people, "name"));
		// Equality filters on two columns both apply, leaving only Bob.
		people.addEqualContainerFilterColumnAndValue("name", "Bob");
		assertEquals("Bob", column(people, "name"));
		Object id = people.addItem();
		// An item added under equality filters takes their values, here name Bob and kind 1.
		assertEquals("Bob", people.getContainerProperty(id, "name").getValue());
		assertEquals(1, people.getContainerProperty(id, "kind").getValue());
		people.rollback();
		people.removeEqualContainerFilterColumn("name");
		assertEquals("Bob ann", column(people, "name"));
		people.removeAllEqualContainerFilterColumns();
		assertEquals(4, people.size());
		try {
			people.addEqualContainerFilterColumnAndValue("none", 1);
			fail("an unknown column was accepted");
		} catch (RuntimeException e) {
			assertEquals("Equal filter none does not exist in container People", e.getMessage());
		}
	}

	@Test
	public void joinWithPrimaryIdFilterFollowsTheJoinedContainer() throws Exception {
		AETableContainer orders = table("Orders", 0);
		orders.addNewItem(new Object[] {null, "o1", 0, 1L});
		orders.addNewItem(new Object[] {null, "o2", 0, 2L});
		orders.addNewItem(new Object[] {null, "o3", 0, 3L});
		orders.commit();
		AEJoinWithPrimaryIdFilter join = new AEJoinWithPrimaryIdFilter(people, "ref", new Container.Filter[] {new Compare.Equal("kind", 2)});
		orders.addContainerFilter(join);
		// Orders pass when ref points at a person of kind 2, persons 1 and 3. Setting Bob's kind
		// to 2, even uncommitted, brings o2 in, so the join follows the joined container's current
		// state; removing it closes the filter.
		assertEquals("o1 o3", column(orders, "name"));
		people.getContainerProperty(2L, "kind").setValue(2);
		assertEquals("o1 o2 o3", column(orders, "name"));
		orders.removeContainerFilter(join);
		assertTrue(join.isFilterClosed());
	}

	@Test
	public void sorting() throws Exception {
		people.sort(new Object[] {"name"}, new boolean[] {false});
		// Descending order compares by character code, so lower-case "ann" comes first and "Ann"
		// last.
		assertEquals("ann Cid Bob Ann", column(people, "name"));
		// The entry for name, column index 1, sorted descending is -2.
		assertEquals(-2, people.sortedColumns[0]);
		people.sort(new Object[] {"kind", "name"}, new boolean[] {true, true});
		assertEquals("Bob ann Ann Cid", column(people, "name"));
		people.changeColumnSortingDirection("kind");
		// Flipping kind puts kind 2 (Ann, Cid) before kind 1 (Bob, ann), with name still
		// ascending.
		assertEquals("Ann Cid Bob ann", column(people, "name"));
		assertFalse(people.isFirstSortColumnAscending());
		people.addSortingColumnAtBeginning("name", true);
		assertEquals("name", people.getFirstSortColumn());
		// Name was already a sort column, so moving it to the front keeps the count at 2.
		assertEquals(2, people.sortedColumnAmount);
		assertEquals("Ann Bob Cid ann", column(people, "name"));
		people.removeSortingColumn("name");
		people.addSortingColumnAtEnd("id", false);
		// Kind descending then id descending gives Cid 3, Ann 1, ann 4, Bob 2.
		assertEquals("Cid Ann ann Bob", column(people, "name"));
		Object id = people.addItem();
		people.getContainerProperty(id, "kind").setValue(9);
		// The new item stays last even though kind 9, sorted descending, would put it first.
		assertTrue(people.isLastId(id));
		people.unsort();
		assertEquals(0, people.sortedColumnAmount);
		assertEquals("Ann Bob Cid ann", column(people, "name"));
		// unsort restores insertion order, and the uncommitted new item still counts, giving 5.
		assertEquals(5, people.size());
	}

	static class Upper implements AETranslation {
		public String getTranslationSoft(String s) {
			return s.toUpperCase();
		}
	}

	@Test
	public void generatedColumns() throws Exception {
		LinkedHashMap<Integer, String> kinds = new LinkedHashMap<Integer, String>();
		kinds.put(1, "one");
		kinds.put(2, "two");
		assertTrue(people.addStringListGeneratedDataForColumn("kind", "kindName", kinds));
		// Upper is applied on top of the kind mapping, so 2 becomes "two" and then "TWO"; an
		// unknown source column returns false.
		assertTrue(people.addStringListGeneratedDataForColumn("kind", "kindUpper", kinds, new Upper()));
		assertFalse(people.addStringListGeneratedDataForColumn("none", "x", kinds));
		assertEquals("two one two one", column(people, "kindName"));
		assertEquals("TWO ONE TWO ONE", column(people, "kindUpper"));
		assertTrue(people.applyTranslation(new AETranslation() {
			public String getTranslationSoft(String s) {
				return s + "!";
			}
		}));
		// The new translation takes the place of Upper, giving "two!" rather than "TWO!".
		assertEquals("two! one! two! one!", column(people, "kindUpper"));

		assertTrue(people.addGeneratedDataStringFormatter("label", new AEFieldFormatter() {
			public Object generateCell(AETableContainer table, AERawItem item, int columnNo, int action) {
				return item.getColumnValue(1) + "/" + item.getColumnValue(2);
			}
		}));
		assertFalse(people.addGeneratedDataStringFormatter("label", null));
		people.getContainerProperty(1L, "kind").setValue(1);
		// Generated values follow the uncommitted kind change at once.
		assertEquals("Ann/1", people.getContainerProperty(1L, "label").getValue());
		assertEquals("one", people.getContainerProperty(1L, "kindName").getValue());

		assertTrue(people.addPasswordGeneratedDataForColumn("pw", "pw2"));
		people.getContainerProperty(1L, "pw").setValue("secret");
		assertEquals("secret", people.getContainerProperty(1L, "pw").getValue());
		people.commit();
		// The password column shows what was typed until commit, then reads ""; pw2 also reads ""
		// after rollback.
		assertEquals("", people.getContainerProperty(1L, "pw").getValue());
		people.getContainerProperty(1L, "pw2").setValue("secret");
		people.rollback();
		assertEquals("", people.getContainerProperty(1L, "pw2").getValue());
		assertEquals("Ann/1", people.getContainerProperty(1L, "label").getValue());

		// Generated columns can be sort keys next to all the table's own columns.
		people.sort(new Object[] {"kindName", "label", "name", "id", "ref"}, null);
		assertEquals(5, people.sortedColumnAmount);
		// kindName puts the three kind-1 rows first, ordered by label "Ann/1", "Bob/1", "ann/1" by
		// character code, and Cid's "two" comes last.
		assertEquals("Ann Bob ann Cid", column(people, "name"));
	}

	@Test
	public void generatedColumnsOfATableDefinition() throws Exception {
		final AETableDefinition definition = new AETableDefinition("People", new String[] {"id", "name", "kind", "ref"},
			new Object[] {0L, "", 0, 0L}, new Class<?>[] {Long.class, String.class, Integer.class, Long.class}, "id", null);
		definition.addGeneratedColumns(new AEGeneratedColumn[] {new AEGeneratedColumn("double", Integer.class, 0, new AEGeneratedData() {
			public Object generateCell(AETableContainer table, AERawItem item, int columnNo, int action) {
				return 2 * (Integer) item.getColumnValue(2);
			}
		})});
		AETableContainer loaded = new GAEVaadEngine() {
			{
				// The instance initializer installs the definition before getContainer loads the
				// People rows committed in setUp; kinds 2, 1, 2, 1 double to 4 2 4 2.
				tableInfo = definition;
			}
		}.getContainer();
		assertEquals("4 2 4 2", column(loaded, "double"));
	}

	@Test
	public void commitChecks() throws Exception {
		people.addUniqueIndex(new String[] {"name"});
		people.addNewItem(new Object[] {null, "Bob", 5, 0L});
		try {
			people.commit();
			fail("a duplicate was committed");
		} catch (AEUniqueIndexViolationException e) {
			// Bob as new item 5 duplicates item 2 on the unique name index, so commit throws.
			assertEquals("Table People unique index violation: item 5 with key [Bob] and item 2 with key [Bob]", e.getMessage());
		}
		people.rollback();

		AETableContainer orders = table("Orders", 0);
		orders.addValidator(new AENotNullIdValidator(new String[] {"ref"}));
		// A ref of 0 fails AENotNullIdValidator at commit, while ref 3 later passes.
		orders.addNewItem(new Object[] {null, "o1", 0, 0L});
		try {
			orders.commit();
			fail("a zero reference was committed");
		} catch (AEInvalidItemException e) {
			assertTrue(e.getMessage().startsWith("Invalid item: "));
		}
		orders.rollback();
		orders.addNewItem(new Object[] {null, "o1", 0, 3L});
		orders.commit();

		people.addForeignKeyConstraint(orders, "ref");
		// Order o1 refers to person 3, so removing Cid breaks the foreign key at commit.
		people.removeItem(3L);
		try {
			people.commit();
			fail("a referenced row was removed");
		} catch (AEForeignKeyException e) {
			assertEquals("Before removing items in table People you must remove referencing items in table Orders", e.getMessage());
		}
		people.rollback();
		people.removeItem(4L);
		people.getContainerProperty(1L, "kind").setValue(7);
		orders.getContainerProperty(orders.firstItemId(), "name").setValue("o2");
		// With orders as dependant, committing people also commits the renamed order; fresh
		// containers read from the datastore confirm both tables.
		people.setCommitDependant(orders);
		people.commit();
		assertTrue(orders.isCommitted());
		assertEquals("o2", column(table("Orders", 0), "name"));
		assertEquals("Ann Bob Cid", column(table("People", 0), "name"));
	}

	@Test
	public void distinctColumnValues() throws Exception {
		people.addContainerFilter(new Compare.Equal("kind", 1));
		assertEquals("[1]", new TreeSet<Object>(people.getDistinctColumnValues("kind")).toString());
		// The filtered form honours the container filter kind = 1, while the Unfiltered form
		// ignores it.
		assertEquals("[1, 2]", new TreeSet<Object>(people.getDistinctColumnValuesUnfiltered("kind")).toString());
		// With a null column the ids come back, here 4 for ann.
		assertEquals("[4]", new TreeSet<Object>(people.getDistinctColumnValues(null,
			new Container.Filter[] {new Compare.Equal("name", "ann")})).toString());
		assertEquals("[Ann, Cid]", new TreeSet<Object>(people.getDistinctColumnValuesUnfiltered("name", "kind", 2)).toString());
		// The column and value pair adds to the container filter, and kind = 2 together with kind
		// = 1 matches nothing.
		assertEquals("[]", people.getDistinctColumnValues("name", "kind", 2).toString());
	}

	@Test
	public void eventsReachListenersAndClosedListenersAreDropped() throws Exception {
		final int[] events = new int[2];
		final boolean[] closed = {false};
		people.addListener(new Container.ItemSetChangeListener() {
			public void containerItemSetChange(Container.ItemSetChangeEvent event) {
				assertSame(people, event.getContainer());
				events[0]++;
			}
		});
		people.addListener(new AEListenerClosable() {
			public void containerItemSetChange(Container.ItemSetChangeEvent event) {
				events[1]++;
			}

			public boolean isClosed() {
				return closed[0];
			}
		});
		people.addContainerFilter(new Compare.Equal("kind", 1));
		people.addItem();
		// addContainerFilter and addItem each reach both listeners once.
		assertArrayEquals(new int[] {2, 2}, events);
		closed[0] = true;
		people.rollback();
		people.removeAllContainerFilters();
		// rollback and removeAllContainerFilters reach the plain listener twice more, but the
		// closed listener counts only one of them.
		assertArrayEquals(new int[] {4, 3}, events);
	}
}
