/*
 * Runs AETableContainer over JdbcVaadTable against an in-memory H2 database in MySQL mode, and
 * checks the results over a second plain JDBC connection. Before each test Person and Task are
 * created with an auto-increment id and a Time_Stamp column, and after it everything is dropped,
 * so ids restart at 1. stored reads Person straight through SQL, so asserts see what the engine
 * wrote rather than what a container caches. fill commits three rows with ids 1 to 3.
 */
package com.jalnonia.db.jdbc;

import static org.junit.Assert.*;

import com.jalnonia.db.AEFilter;
import com.jalnonia.db.AESort;
import com.jalnonia.db.AETableContainer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JdbcVaadTableTest {
	static final String DRIVER = "org.h2.Driver";
	/**
	 * DATABASE_TO_UPPER=FALSE keeps table and column names in the case written, and
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection closes,
	 * so the engine's own connections see the same tables.
	 */
	static final String URL = "jdbc:h2:mem:vaad;MODE=MySQL;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
	/**
	 * The option flags are instance fields, so an engine is created only to read this one.
	 */
	static final int SINGLEQUOTE = new JdbcVaadTable().OPTION_IS_QUOTATION_SINGLEQUOTE;

	private Connection connection;

	@Before
	public void createTables() throws Exception {
		Class.forName(DRIVER);
		connection = DriverManager.getConnection(URL, "sa", "");
		Statement statement = connection.createStatement();
		// Time_Stamp is not one of the container's columns; the engine must fill it itself, as
		// stored checks.
		statement.execute("create table Person(id bigint auto_increment primary key, name varchar(50), age int, Time_Stamp bigint)");
		statement.execute("create table Task(id bigint auto_increment primary key, owner bigint, what varchar(50), Time_Stamp bigint)");
	}

	@After
	public void dropTables() throws Exception {
		// Drops every table so the next test starts with empty tables and ids from 1.
		connection.createStatement().execute("drop all objects");
		connection.close();
	}

	static AETableContainer people(long options) throws Exception {
		return new AETableContainer("Person", new String[] {"id", "name", "age"}, new Object[] {0L, "", 0},
			new Class<?>[] {Long.class, String.class, Integer.class}, true, "id", new JdbcVaadTable(DRIVER, URL, "sa", "", options));
	}

	static List<String> column(AETableContainer table, String column) {
		List<String> values = new ArrayList<String>();
		for (Object id : table.getItemIds())
			values.add(String.valueOf(table.getContainerProperty(id, column).getValue()));
		return values;
	}

	private String stored() throws Exception {
		StringBuilder rows = new StringBuilder();
		ResultSet result = connection.createStatement().executeQuery("select id, name, age, Time_Stamp from Person order by id");
		while (result.next()) {
			// Every row the engine wrote must carry a positive Time_Stamp.
			assertTrue(result.getLong(4) > 0);
			rows.append(result.getLong(1)).append(' ').append(result.getString(2)).append(' ').append(result.getInt(3)).append(';');
		}
		return rows.toString();
	}

	private void fill() throws Exception {
		AETableContainer table = people(SINGLEQUOTE);
		table.addNewItem(new Object[] {null, "Ann", 31});
		table.addNewItem(new Object[] {null, "Bob", 25});
		table.addNewItem(new Object[] {null, "Cid", 40});
		table.commit();
	}

	@Test
	public void tableIsStoredThroughSql() throws Exception {
		AETableContainer table = people(SINGLEQUOTE);
		Object ann = table.addItem();
		table.getContainerProperty(ann, "name").setValue("Ann");
		// The age is set as a string; the asserts after commit expect it stored and held as the
		// int 31.
		table.getContainerProperty(ann, "age").setValue("31");
		table.addNewItem(new Object[] {null, "Bob", 25});
		table.commit();
		assertEquals("1 Ann 31;2 Bob 25;", stored());
		assertEquals(31, table.getContainerProperty(1L, "age").getValue());

		AETableContainer fresh = people(SINGLEQUOTE);
		assertEquals("[Ann, Bob]", column(fresh, "name").toString());
		fresh.getContainerProperty(2L, "age").setValue(26);
		fresh.removeItem(1L);
		fresh.commit();
		assertEquals("2 Bob 26;", stored());

		// An add, an edit and a removal are all pending together; rollback undoes all three and
		// leaves the database untouched.
		fresh.addNewItem(new Object[] {null, "Cid", 40});
		fresh.getContainerProperty(2L, "name").setValue("Rob");
		fresh.removeItem(2L);
		fresh.rollback();
		assertEquals("[Bob]", column(fresh, "name").toString());
		assertEquals("2 Bob 26;", stored());

		fresh.removeItem(2L);
		// refreshGeneral reloads from the store and drops the pending removal, so row 2 can be
		// edited and committed again.
		fresh.refreshGeneral();
		fresh.getContainerProperty(2L, "age").setValue(27);
		fresh.commit();
		assertEquals("2 Bob 27;", stored());
	}

	@Test
	public void keysFrom65536UpAreFound() throws Exception {
		// Ids start at 70000 so every key lies above 65535, beyond a 16-bit range.
		connection.createStatement().execute("alter table Person alter column id restart with 70000");
		fill();
		AETableContainer table = people(SINGLEQUOTE);
		assertNotNull(table.getItem(70000L));
		assertTrue(table.containsId(70002L));
		assertEquals("Bob", table.getContainerProperty(70001L, "name").getValue());
	}

	@Test
	public void storeFiltersAndSortsBecomeWhereAndOrderBy() throws Exception {
		fill();
		AETableContainer table = people(SINGLEQUOTE);
		// The store filter and sort are expected to become the WHERE and ORDER BY of the select:
		// age above 30, highest first.
		table.AppEngineAddFilter("age", AEFilter.FilterOperator.GREATER_THAN, 30);
		table.AppEngineAddSort("age", AESort.SortDirection.DESCENDING);
		table.refreshGeneral();
		assertEquals("[Cid, Ann]", column(table, "name").toString());
		table.AppEngineClearAllFilters();
		// An IN filter takes its values as an array.
		table.AppEngineAddFilter("name", AEFilter.FilterOperator.IN, new Object[] {"Ann", "Bob"});
		table.refreshGeneral();
		assertEquals("[Ann, Bob]", column(table, "name").toString());
	}

	@Test
	public void quotationOptions() throws Exception {
		AETableContainer table = people(SINGLEQUOTE);
		table.addNewItem(new Object[] {null, "O'Hara", 50});
		table.commit();
		// With the single-quote option an apostrophe in the value is stored as a backquote.
		assertEquals("1 O`Hara 50;", stored());

		JdbcVaadTable engine = new JdbcVaadTable();
		// Each option wraps the value in its own mark. With the double-quote and back-quote
		// options a matching mark inside the value becomes a single quote, and with escaped single
		// quotes the mark is kept behind a backslash.
		int[] options = {engine.OPTION_IS_QUOTATION_DOUBLEQUOTE, engine.OPTION_IS_QUOTATION_BACKSINGLEQUOTE,
			engine.OPTION_IS_QUOTATION_SINGLEQUOTE | engine.OPTION_IS_QUOTATION_MARK_ESCAPED};
		String[] quoted = {"\"a'b\"", "`a'b`", "'a\\'b'"};
		String[] values = {"a\"b", "a`b", "a'b"};
		for (int i = 0; i < options.length; i++) {
			engine.init(DRIVER, URL, "sa", "", options[i]);
			assertEquals(quoted[i], engine.getQuotedString(values[i]));
		}
		// A null value gives the unquoted SQL word null.
		assertEquals("null", engine.getQuotedString(null));

		// A quotation mark or a backslash in a value is stored as it is, whatever the option.
		int[] kept = {engine.OPTION_IS_QUOTATION_SLASHSINGLEQUOTE, options[2]};
		for (int i = 0; i < kept.length; i++) {
			// Each pass builds a new container with that option; the equality filter finds one
			// more row each time because rows from earlier passes stay in the table.
			table = people(kept[i]);
			table.addNewItem(new Object[] {null, "it\\'s", 51 + i});
			table.commit();
			table.AppEngineAddFilter("name", AEFilter.FilterOperator.EQUAL, "it\\'s");
			table.refreshGeneral();
			assertEquals(i + 1, table.size());
		}
		// Rows accumulate through the test, since the tables are dropped only after it.
		assertEquals("1 O`Hara 50;2 it\\'s 51;3 it\\'s 52;", stored());
	}

	@Test
	public void failedCommandsCloseTheirConnection() throws Exception {
		// A separate engine, used only for the direct SelectRows call below.
		JdbcVaadTable engine = new JdbcVaadTable(DRIVER, URL, "sa", "", SINGLEQUOTE);
		AETableContainer table = people(SINGLEQUOTE);
		table.addNewItem(new Object[] {null, "Ann", 31});
		table.commit();
		table.removeItem(1L);
		AETableContainer adding = people(SINGLEQUOTE);
		adding.addNewItem(new Object[] {null, "Bob", 25});
		// With a pending delete and a pending insert prepared, dropping the table makes each of
		// the three commands below fail.
		connection.createStatement().execute("drop table Person");
		try {
			table.commit();
			fail("a delete from a missing table succeeded");
		} catch (Exception e) {
		}
		try {
			engine.SelectRows("Person", "Person", 0, 0, null, null);
			fail("a select from a missing table succeeded");
		} catch (Exception e) {
		}
		try {
			adding.commit();
			fail("an insert into a missing table succeeded");
		} catch (Exception e) {
		}
		// Only this test's own session may remain, so every failed command must have closed the
		// connection it opened.
		ResultSet sessions = connection.createStatement().executeQuery("select count(*) from INFORMATION_SCHEMA.SESSIONS");
		sessions.next();
		assertEquals(1, sessions.getInt(1));
	}

	@Test
	public void parentFilterShowsOneParentsRows() throws Exception {
		AETableContainer table = new AETableContainer("Task", new String[] {"id", "owner", "what"}, new Object[] {0L, 0L, ""},
			new Class<?>[] {Long.class, Long.class, String.class}, true, "id", "owner", new JdbcVaadTable(DRIVER, URL, "sa", "", SINGLEQUOTE));
		// Rows are committed under parent 7 and then 8, with the owner column left null in each
		// new row.
		table.setTableParentNewValue(7L);
		table.addNewItem(new Object[] {null, null, "call"});
		table.addNewItem(new Object[] {null, null, "read"});
		table.commit();
		table.setTableParentNewValue(8L);
		table.addNewItem(new Object[] {null, null, "mail"});
		table.commit();
		assertEquals("[mail]", column(table, "what").toString());
		table.setTableParentNewValue(7L);
		assertEquals("[call, read]", column(table, "what").toString());
		// A null parent lists every row without an explicit refresh.
		table.setTableParentNewValue(null);
		assertEquals("[call, read, mail]", column(table, "what").toString());
		table.setTableParentNewValue(7L);
		assertEquals("[call, read]", column(table, "what").toString());
	}
}
