/*
 * Tests the DataOrgano utilities in three groups. The first covers splitting, quoting, escaping
 * and substitution of text. The second covers arithmetic on eight-digit year-month-day integers
 * and parsing of time spans. The third covers file helpers: copying, moving, number files,
 * case-insensitive name lookup, selective deletion and directory permissions. Each test logs into
 * its own temporary folder.
 */
package com.beltetro.core;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataOrganoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void logInTheTemporaryFolder() {
		DVLog.DVLogInit(folder.getRoot().getPath());
	}

	@After
	public void closeLog() {
		DVLog.DVLogClose();
	}

	@Test
	public void fieldsQuotingFiltersAndSubstitution() {
		// Fields are counted from zero and trimmed. An index past the end gives an empty string,
		// and the Rest form returns the text from that field onward.
		assertEquals("b", DataOrgano.GetFieldValue("a; b ;c", ';', 1));
		assertEquals("b ;c", DataOrgano.GetFieldValueRest("a; b ;c", ';', 1));
		assertEquals("", DataOrgano.GetFieldValue("a;b", ';', 5));
		assertEquals(3, DataOrgano.GetFieldQuantity("a;b;c", ';'));
		// Smart splitting ignores separators inside round or square brackets and inside double
		// quotes, where a backslash escapes a quote.
		String smart = "f(a,b),\"x,\\\"y\",[1,2]";
		assertEquals(3, DataOrgano.GetSmartFieldQuantity(smart, ','));
		assertEquals("\"x,\\\"y\"", DataOrgano.GetSmartFieldValue(smart, ',', 1));
		assertEquals("[1,2]", DataOrgano.GetSmartFieldValue(smart, ',', 2));
		assertEquals("\"x,\\\"y\",[1,2]", DataOrgano.GetSmartFieldValueRest(smart, ',', 1));
		assertEquals("[a, b c, (d;e)]", Arrays.toString(DataOrgano.stringSemiParse("a; b c ;(d;e)")));
		assertEquals("a(b)", DataOrgano.GetInnerInRoundBrackets("f( a(b) )"));
		assertEquals("f", DataOrgano.GetOutOfRoundBrackets("f (x)"));

		// Dequoting drops the surrounding blanks and the quotes, and unescapes only a backslash
		// that comes before a quote, so the backslash before z stays.
		assertEquals("x,\"y\\z", DataOrgano.getDequotedString(" \"x,\\\"y\\z\" "));
		assertEquals("a\"b", DataOrgano.getDequotedString("`a\"b`"));
		DataOrgano organo = new DataOrgano();
		// Mode 1 escapes the backslash and the quote inside double quotes. Mode 0 uses backticks
		// and turns an inner backtick into an apostrophe. Mode 2 backticks a;b because it contains
		// a character from the given set.
		assertEquals("\"a\\\\b\\\"c\"", organo.getEnquotedString("a\\b\"c", 1, null));
		assertEquals("`it's`", organo.getEnquotedString("it`s", 0, null));
		assertEquals("plain", organo.getEnquotedString("plain", 3, null));
		assertEquals("`a;b`", organo.getEnquotedString("a;b", 2, ";"));

		// Mode 0 drops leading separators and turns each run into one dash. Mode 1 replaces every
		// separator character on its own, so " ," becomes "--".
		assertEquals("a-b-c", DataOrgano.ChangeSeparatorsWithOthers(0, "  a, b;;c", " ,;", "-"));
		assertEquals("--a--b--c", DataOrgano.ChangeSeparatorsWithOthers(1, " ,a, b;;c", " ,;", "-"));
		// The encoding round-trips non-ASCII text and leaves no commas in its output. Null decodes
		// back to null.
		String text = "Grüße, \u0416 (x=1)";
		String encoded = DataOrgano.simpleEncoding(text);
		assertFalse(encoded.contains(","));
		assertEquals(text, DataOrgano.simpleDecoding(encoded));
		assertNull(DataOrgano.simpleDecoding(DataOrgano.simpleEncoding(null)));
		assertEquals("it`s", DataOrgano.SQLFilter("it's"));
		String html = "<a href=\"x\">&</a>";
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&lt;/a&gt;", DataOrgano.HTMLFilter(html));
		assertEquals(html, DataOrgano.deHTMLFilter(DataOrgano.HTMLFilter(html)));
		assertEquals(" '-a' x=1 'b c'", DataOrgano.formCommandLine(new String[] {"skip", "-a", "x=1", "", "b c"}, 1, true));
		assertEquals(" \"b c\"", DataOrgano.formCommandLine(new String[] {"b c"}, 0, false));
		DVLog.ImmitateUNIX();
		assertEquals("\n", DataOrgano.getEOLString(4));
		byte[] upper = DataOrgano.getUpCaseByteArray();
		assertEquals('A', upper['a']);
		assertEquals((byte) 0xDF, upper[0xDF]);
		assertEquals((byte) 0xC0, upper[0xE0]);
		assertEquals((byte) 0xFF, upper[0xFF]);

		Properties map = new Properties();
		map.setProperty("NAME", "Ann");
		map.setProperty("c", "#NAME#");
		// An unknown key keeps its text, and its closing # can open the next key. So #b#c# becomes
		// #b followed by c's value, and that value is not substituted again.
		assertEquals("Hi Ann, a#b#NAME#!", DataOrgano.MakeSubstitution("Hi #NAME#, a#b#c#!", map));
		DVLog.putToRootSubstitution("ROOT", "/srv");
		assertEquals("/srv/x", DVLog.MakeRootSubstitution("#ROOT#/x"));
	}

	@Test
	public void datesAndTimes() {
		// The day count runs on without a gap across a leap day, and converting it back gives the
		// same date. Adding or subtracting days crosses month and year ends.
		assertEquals(DataOrgano.getDaysAD(20240301) - 1, DataOrgano.getDaysAD(20240229));
		assertEquals(20240229, DataOrgano.getJJJJMMTTDate(DataOrgano.getDaysAD(20240229)));
		assertEquals(20250101, DataOrgano.AddDaysToVOLODDate(20241231, 1));
		assertEquals(20240228, DataOrgano.AddDaysToVOLODDate(20240301, -2));
		assertEquals(20230301, DataOrgano.AddDaysToDate(20230228, 1));
		assertEquals(366, DataOrgano.getVOLODDifference(20250101, 20240101));
		// Dates parse from ISO form, from day.month.year, from month-day-year with dashes and from
		// eight bare digits. Null gives 0.
		assertEquals(20161201, DataOrgano.StringToVOLODTime("2016-12-01"));
		assertEquals(20160703, DataOrgano.StringToVOLODTime("3.7.2016"));
		assertEquals(20160703, DataOrgano.StringToVOLODTime("07-03-2016"));
		assertEquals(20160703, DataOrgano.StringToVOLODTime("20160703"));
		assertEquals(0, DataOrgano.StringToVOLODTime(null));
		// Spans are read as seconds: 1h30m is 5400, 1:02:03 is 3723 and 1d10 is 86400 + 10. Blank
		// text returns the given default.
		assertEquals(5400, DataOrgano.readTime("1h30m", 9));
		assertEquals(3723, DataOrgano.readTime("1:02:03", 9));
		assertEquals(86410, DataOrgano.readTime("1d10", 9));
		assertEquals(9, DataOrgano.readTime(" ", 9));
		int today = DataOrgano.getCurrentDate();
		assertEquals(today, DataOrgano.getJJJJMMTTDate(DataOrgano.getDaysAD(today)));
		assertTrue(DVLog.getCurrentTime().length() > 0);
	}

	@Test
	public void fileUtilities() throws Exception {
		String dir = folder.getRoot().getPath() + File.separator;
		assertEquals(1, DataOrgano.EnsureDirectory(dir + "sub"));
		assertEquals(0, DataOrgano.EnsureDirectory(dir + "sub"));
		// FileCopy returns the number of bytes copied. Mode 0 overwrites and FC_ADD_SOURCE
		// appends, which grows b.txt to 6. Both FC_FORWARD_ONLY and FC_WIPE_OUT leave the source
		// gone. A missing source copies 0 bytes but still creates the target.
		DataOrgano.SaveStringToFile(dir + "a.txt", "abc");
		assertEquals(3, DataOrgano.FileCopy(0, dir + "a.txt", dir + "b.txt"));
		assertEquals(3, DataOrgano.FileCopy(DataOrgano.FC_ADD_SOURCE, dir + "a.txt", dir + "b.txt"));
		assertEquals(6, new File(dir + "b.txt").length());
		assertEquals(6, DataOrgano.FileCopy(DataOrgano.FC_FORWARD_ONLY, dir + "b.txt", dir + "sub/c.txt"));
		assertFalse(new File(dir + "b.txt").exists());
		assertEquals(3, DataOrgano.FileCopy(DataOrgano.FC_WIPE_OUT, dir + "a.txt", dir + "sub/c.txt"));
		assertFalse(new File(dir + "a.txt").exists());
		assertEquals(0, DataOrgano.FileCopy(0, dir + "missing", dir + "empty.txt"));
		assertTrue(new File(dir + "empty.txt").exists());

		DataOrgano.SaveIntegerToFile(dir + "n.txt", -5);
		assertEquals(-5, DataOrgano.ReadIntegerFromFile(dir + "n.txt", 7));
		DataOrgano.SaveIntegerToFile(dir + "n.txt", 42);
		assertEquals(42, DataOrgano.ReadIntegerFromFile(dir + "n.txt", 7));
		assertEquals(7, DataOrgano.ReadIntegerFromFile(dir + "none.txt", 7));
		int[] numbers = {3, -1, 7};
		DataOrgano.IntArrayToFile(dir + "ints.bin", numbers, 3);
		int[] read = new int[3];
		DataOrgano.FileToIntArray(0, dir + "ints.bin", read, 3);
		assertArrayEquals(numbers, read);

		// getFileName matches an existing entry regardless of case and returns its real spelling.
		// A name with no match is joined to the directory as it was given.
		DataOrgano.SaveStringToFile(dir + "sub/Report.LOG", "x");
		assertEquals(dir + "sub" + File.separator + "Report.LOG", FileResolver.getFileName(dir + "sub", "report.log"));
		assertEquals(dir + "sub" + File.separator + "other", FileResolver.getFileName(dir + "sub", "other"));
		// This removes the file that matches the rep prefix and the .log ending regardless of
		// case, and leaves c.txt in place. CleansePath then empties the directory.
		DataOrgano.DeleteSpecFiles(0, dir + "sub", "rep", ".log", 0);
		assertFalse(new File(dir + "sub/Report.LOG").exists());
		assertTrue(new File(dir + "sub/c.txt").exists());
		DataOrgano.CleansePath(dir + "sub");
		assertEquals(0, new File(dir + "sub").list().length);

		DVLog.ImmitateUNIX();
		DVLog.SpecificMakeDirFriendly(dir + "sub");
		Set<PosixFilePermission> rights = Files.getPosixFilePermissions(Paths.get(dir, "sub"));
		assertTrue(rights.contains(PosixFilePermission.GROUP_WRITE));
		assertFalse(rights.contains(PosixFilePermission.OTHERS_WRITE));

		// A move to another file system, where a rename cannot go, copies the file.
		Path memory = Paths.get("/dev/shm");
		// The test is skipped unless /dev/shm exists and lies on a different file store from the
		// temporary folder.
		Assume.assumeTrue(Files.isDirectory(memory) && !Files.getFileStore(memory).equals(Files.getFileStore(folder.getRoot().toPath())));
		File moved = File.createTempFile("moved", ".txt", memory.toFile());
		try {
			DataOrgano.SaveStringToFile(dir + "m.txt", "abcd");
			assertEquals(4, DataOrgano.FileCopy(DataOrgano.FC_FORWARD_ONLY, dir + "m.txt", moved.getPath()));
			assertEquals(4, moved.length());
			assertFalse(new File(dir + "m.txt").exists());
		} finally {
			moved.delete();
		}
	}
}
