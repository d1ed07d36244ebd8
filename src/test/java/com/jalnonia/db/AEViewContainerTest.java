/*
 * Builds AEViewContainer views joining Orders, People and Kinds by Orders.ref to a person id and
 * People.kind to a kind id, then edits, filters, sorts and commits through them. setUp commits
 * kinds basic 1 and gold 2, people Ann 1 (kind 2), Bob 2 (kind 1) and Cid 3 (kind 2), and orders
 * o1, o2 and o3 referring to persons 1, 2 and 9. View items take the id of their Orders row, and
 * edits reach the base tables only on commit. Further tests cover aliases, generated columns,
 * argument checks and a hierarchy over a parent column.
 */
package com.jalnonia.db;

import static org.junit.Assert.*;

import com.google.appengine.tools.development.testing.LocalDatastoreServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.jalnonia.db.appengine.GAEVaadEngine;
import com.vaadin.data.Container;
import com.vaadin.data.util.filter.Compare;

import java.util.Collection;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AEViewContainerTest {
	private final LocalServiceTestHelper helper = new LocalServiceTestHelper(new LocalDatastoreServiceTestConfig());
	private AETableContainer orders, people, kinds;

	@Before
	public void setUp() throws Exception {
		helper.setUp();
		kinds = AETableContainerTest.table("Kinds", 0);
		kinds.addNewItem(new Object[] {null, "basic", 0, 0L});
		kinds.addNewItem(new Object[] {null, "gold", 0, 0L});
		kinds.commit();
		people = AETableContainerTest.table("People", 0);
		people.addNewItem(new Object[] {null, "Ann", 2, 0L});
		people.addNewItem(new Object[] {null, "Bob", 1, 0L});
		people.addNewItem(new Object[] {null, "Cid", 2, 0L});
		people.commit();
		orders = AETableContainerTest.table("Orders", 0);
		orders.addNewItem(new Object[] {null, "o1", 0, 1L});
		orders.addNewItem(new Object[] {null, "o2", 0, 2L});
		orders.addNewItem(new Object[] {null, "o3", 0, 9L});
		orders.commit();
	}

	@After
	public void tearDown() {
		helper.tearDown();
	}

	private AEViewContainer view(boolean[] readOnly, int[] outer, Container.Filter[] where, String[] sort) throws Exception {
		// Read-only flags, outer join kinds, where filters and sort columns come from the caller,
		// and the remaining arguments stay null.
		return new AEViewContainer("V", new AETableContainer[] {orders, people, kinds}, readOnly, new String[] {"Orders.ref", "People.kind"},
			outer, where, sort, null, null, null, null);
	}

	@Test
	public void joinedViewIsEditedAndCommittedBack() throws Exception {
		AEViewContainer view = view(new boolean[] {false, true, true}, null, null, null);
		// An inner join drops o3, whose person 9 does not exist.
		assertEquals("o1 o2", AETableContainerTest.column(view, "Orders.name"));
		assertEquals("Ann Bob", AETableContainerTest.column(view, "People.name"));
		assertEquals("gold basic", AETableContainerTest.column(view, "Kinds.name"));

		assertTrue(view.setPropertiesOfItem(2L, "Orders.ref", 3L));
		// Pointing order 2 at person 3 re-resolves the joined columns at once.
		assertEquals("Cid", view.getContainerProperty(2L, "People.name").getValue());
		// The array gives one row per table, null for a new order and existing ids 2 and 1 for
		// people and kinds; the stored ref of 2 below shows the link was written.
		Object added = view.addItem(new Object[] {null, 2L, 1L}, new String[] {"Orders.name"}, new Object[] {"o4"});
		assertEquals("Bob", view.getContainerProperty(added, "People.name").getValue());
		assertTrue(view.removeItem(1L));
		view.commit();
		assertEquals("o2 o4", AETableContainerTest.column(view, "Orders.name"));
		AETableContainer stored = AETableContainerTest.table("Orders", 0);
		assertEquals("o2 o3 o4", AETableContainerTest.column(stored, "name"));
		// Committed refs read 3 for o2, 9 for o3 and 2 for o4.
		assertEquals("3 9 2", AETableContainerTest.column(stored, "ref"));

		view.setPropertiesOfItem(2L, "Orders.name", "x");
		view.addItem(new Object[] {null, 1L, 2L}, null, null);
		view.removeItem(2L);
		// Rollback undoes the edit, the add and the removal in the view and leaves the orders
		// table as committed.
		view.rollback();
		assertEquals("o2 o4", AETableContainerTest.column(view, "Orders.name"));
		assertEquals("o2 o3 o4", AETableContainerTest.column(orders, "name"));
	}

	@Test
	public void joinKindsAliasesGeneratedColumnsFiltersAndSort() throws Exception {
		AEViewContainer outer = view(null, new int[] {AEViewContainer.VIEW_LEFT_OUTER_JOIN, AEViewContainer.VIEW_LEFT_OUTER_JOIN}, null, null);
		assertEquals("o1 o2 o3", AETableContainerTest.column(outer, "Orders.name"));
		// With left outer joins o3 stays; its People and Kinds columns take defaults, 0L and "",
		// and the empty name is trimmed out of the column text.
		assertEquals("Ann Bob", AETableContainerTest.column(outer, "People.name"));
		assertEquals(0L, outer.getContainerProperty(3L, "People.id").getValue());
		assertEquals("", outer.getContainerProperty(3L, "Kinds.name").getValue());
		AEViewContainer writable = view(new boolean[] {false, false, true}, new int[] {AEViewContainer.VIEW_LEFT_OUTER_JOIN,
			AEViewContainer.VIEW_LEFT_OUTER_JOIN}, null, null);
		writable.setPropertiesOfItem(3L, "Orders.name", "o9");
		writable.commit();
		assertEquals("o1 o2 o9", AETableContainerTest.column(AETableContainerTest.table("Orders", 0), "name"));

		AEViewContainer sorted = view(null, null, new Container.Filter[] {new Compare.Equal("Kinds.name", "gold")}, new String[] {"People.name"});
		// Only Ann's kind is gold, so only o1 passes.
		assertEquals("o1", AETableContainerTest.column(sorted, "Orders.name"));
		people.getContainerProperty(2L, "kind").setValue(2);
		people.commit();
		// Once Bob's kind 2 is committed, o2 appears too, sorted after o1 by person name.
		assertEquals("o1 o2", AETableContainerTest.column(sorted, "Orders.name"));
		sorted.changeColumnSortingDirection("People.name");
		assertEquals("o2 o1", AETableContainerTest.column(sorted, "Orders.name"));

		LinkedHashMap<String, String> aliases = new LinkedHashMap<String, String>();
		aliases.put("name", "title");
		AEViewContainer aliased = new AEViewContainer("A", new AETableContainer[] {people}, null, null, null, null, null, null, aliases,
			new AEGeneratedColumn[] {new AEGeneratedColumn("shout", String.class, "", new AEGeneratedData() {
				public Object generateCell(AETableContainer table, AERawItem item, int columnNo, int action) {
					return item.getColumnValue(1) + "!";
				}
			})}, null);
		// The alias renames name to title in place, and the generated column goes last.
		assertEquals("[id, title, kind, ref, shout]", aliased.getContainerPropertyIds().toString());
		assertEquals("Ann! Bob! Cid!", AETableContainerTest.column(aliased, "shout"));

		aliases.put("id", "key");
		AEViewDefinition joined = new AEViewDefinition("J", new AETableContainer[] {orders, people}, null, new String[] {"Orders.ref"},
			null, null, null, null, aliases, null, null);
		// Aliases apply to the column part of table-qualified names, so Orders.id becomes
		// Orders.key.
		assertEquals("Orders.key", joined.primaryKeyColumn);
		assertEquals("o1 o2", AETableContainerTest.column(new AEViewContainer(joined), "Orders.title"));
		joined.addGeneratedColumns(new AEGeneratedColumn[] {new AEGeneratedColumn("none", String.class, "", null)});
		// Adding a generated column with null data keeps columnAmount equal to the number of
		// column names.
		assertEquals(joined.columnNames.length, joined.columnAmount);
	}

	@Test
	public void removalLevelsAndReadOnlyTables() throws Exception {
		AEViewContainer readOnly = view(null, null, null, null);
		// With every table read-only, removal is refused.
		assertFalse(readOnly.removeItem(1L));
		AEViewContainer view = view(new boolean[] {false, false, true}, null, null, null);
		// Removal level 2 is refused here, while level 1 below succeeds.
		assertFalse(view.removeItem(1L, 2));
		people.addNewItem(new Object[] {null, "Dan", 2, 0L});
		people.commit();
		orders.addNewItem(new Object[] {null, "o5", 0, 1L});
		orders.commit();
		assertEquals("o1 o2 o5", AETableContainerTest.column(view, "Orders.name"));
		// Level 1 removes Ann along with o1, and o5, which also refers to Ann, leaves the view
		// too; the commit writes both tables.
		assertTrue(view.removeItem(1L, 1));
		assertEquals("o2", AETableContainerTest.column(view, "Orders.name"));
		view.commit();
		assertEquals("Bob Cid Dan", AETableContainerTest.column(AETableContainerTest.table("People", 0), "name"));
		assertEquals("o2 o3", AETableContainerTest.column(AETableContainerTest.table("Orders", 0), "name"));
	}

	@Test
	public void definitionRefusesBadArguments() {
		String[][] messages = {
			{"Tables cannot be null or emtpy in view container"},
			{"AEViewContainer V readOnlyTables parameter must have the same dimension as in tables"},
			{"joinLeftTableFields parameter dimension must be the table number minus 1"},
			{"joinLeftTableFields parameter \"People.kind\" does not match any column in previous table(s) (it must be in the form of TableName.ColumnName))"},
			{"Sorry, groupBy is not supported yet! Wait for new releases"}};
		AETableContainer[] two = {orders, people};
		// Each row of arguments goes with the message at the same index, and every construction
		// must throw exactly that message.
		Object[][] arguments = {
			{new AETableContainer[0], null, null, null},
			{two, new boolean[1], new String[] {"Orders.ref"}, null},
			{two, null, null, null},
			{two, null, new String[] {"People.kind"}, null},
			{two, null, new String[] {"Orders.ref"}, new AEGroupInfo[] {new AEGroupInfo("name", AEGroupInfo.Operation.GROUPBY)}}};
		for (int i = 0; i < messages.length; i++) {
			try {
				new AEViewDefinition("V", (AETableContainer[]) arguments[i][0], (boolean[]) arguments[i][1], (String[]) arguments[i][2], null,
					null, null, null, null, null, (AEGroupInfo[]) arguments[i][3]);
				fail(messages[i][0]);
			} catch (Exception e) {
				assertEquals(messages[i][0], e.getMessage());
			}
		}
	}

	@Test
	public void treeOverAParentColumn() throws Exception {
		AETableContainer nodes = new AETableContainer("Node", new String[] {"id", "name", "parent"}, new Object[] {0L, "", 0},
			new Class<?>[] {Long.class, String.class, Integer.class}, true, "id", new GAEVaadEngine());
		nodes.addNewItem(new Object[] {null, "root", 0});
		nodes.addNewItem(new Object[] {null, "child", 1});
		nodes.addNewItem(new Object[] {null, "leaf", 2});
		nodes.addNewItem(new Object[] {null, "other", 0});
		nodes.commit();
		// global is a second container over the stored Node table, given to the hierarchy beside
		// the view.
		AETableContainer global = new AETableContainer("Node", nodes.columnNames, nodes.columnDefaults, nodes.columnTypes, true, "id",
			new GAEVaadEngine());
		AEViewHierarchicalContainer tree = new AEViewHierarchicalContainer("parent", global, new AEViewDefinition("T",
			new AETableContainer[] {nodes}, null, null, null, null, null, null, null, null, null));
		Collection<?> roots = tree.rootItemIds();
		// Nodes whose parent is 0, root and other with ids 1 and 4, are the roots.
		assertEquals("[1, 4]", roots.toString());
		Object root = roots.iterator().next();
		assertTrue(tree.isRoot(root));
		assertTrue(tree.hasChildren(root));
		assertTrue(tree.areChildrenAllowed(root));
		Object child = tree.getChildren(root).iterator().next();
		assertEquals("child", tree.getContainerProperty(child, "name").getValue());
		assertFalse(tree.isRoot(child));
		// getParent returns the parent column's Integer value.
		assertEquals(1, tree.getParent(child));
		Object leaf = tree.getChildren(child).iterator().next();
		assertFalse(tree.hasChildren(leaf));
		// A leaf has no children, and getChildren returns null rather than an empty collection.
		assertNull(tree.getChildren(leaf));
		// setParent is refused.
		assertFalse(tree.setParent(leaf, root));
		nodes.removeAllItems();
		nodes.commit();
		// After the nodes are deleted and committed, global is refreshed before the roots are read
		// again.
		global.refresh();
		assertTrue(tree.rootItemIds().isEmpty());
	}
}
