/*
 * Static helpers for four kinds of work. Dates are kept as YYYYMMDD integers and moved through a
 * day count built on a 1461-day four-year cycle. Fields are pulled out of separator-delimited
 * strings, either plainly or while skipping nested brackets and quotes; the list parsers,
 * getReplaceUniVector, chooseBestString and the hex header readers build on the nested form. Other
 * helpers copy, move, clean and delete files, read and write integers and little-endian int
 * arrays, transform strings, and run external commands. Both date conversions overwrite
 * DaysOfMonth[2] before they read it, so that table is scratch state shared by every caller.
 */
package com.beltetro.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * Keeps no instance state; every member is static except getEnquotedString.
 */
public class DataOrgano {

	/**
	 * Constants for FileCopy
	 */
	static public final int FC_ADD_SOURCE = 1;
	/**
	 * These four are bit flags ORed into the strg argument. FC_ADD_SOURCE makes FileCopy and
	 * SaveStringToFile append. FC_FORWARD_ONLY makes FileCopy move by rename. FC_REMOVE_OLD moves
	 * only when the destination is missing or empty. FC_WIPE_OUT deletes the source after a
	 * successful copy.
	 */
	static public final int FC_FORWARD_ONLY = 2;
	static public final int FC_REMOVE_OLD = 4;
	static public final int FC_WIPE_OUT = 8;
	/**
	 * Index 0 is unused so that month numbers 1..12 index directly. The February entry is
	 * rewritten on every date conversion.
	 */
	static public int[] DaysOfMonth = new int[13];
	static public ClassLoader loader = null;
	static {
		DaysOfMonth[1] = 31;
		DaysOfMonth[2] = 28;
		DaysOfMonth[3] = 31;
		DaysOfMonth[4] = 30;
		DaysOfMonth[5] = 31;
		DaysOfMonth[6] = 30;
		DaysOfMonth[7] = 31;
		DaysOfMonth[8] = 31;
		DaysOfMonth[9] = 30;
		DaysOfMonth[10] = 31;
		DaysOfMonth[11] = 30;
		DaysOfMonth[12] = 31;
	}

	/**
	 *  Converts a JJJJMMTT date into a count of days from year 0.
	 * */
	static public int getDaysAD(int JJJJMMTTDate) {
		// Month is clamped to 1..12 and day to 1..31, but day is not checked against the month's
		// length. For example, 31 February counts on into March.
		int year = JJJJMMTTDate / 10000;
		int day = JJJJMMTTDate % 100;
		int month = JJJJMMTTDate / 100 % 100;

		if (month > 12)
			month = 12;
		if (month < 1)
			month = 1;
		if (day < 1)
			day = 1;
		if (day > 31)
			day = 31;
		// A year divisible by 4 is taken as a leap year and opens its four-year group, which holds
		// 366+3*365 = 1461 days. Example 20010101: group 500 gives 730500, plus 366 for year 2000,
		// plus day 1, which is 730867. Example 20240301: 506*1461 = 739266, plus 1, plus 31 for
		// January and 29 for February, which is 739327.
		int leapgroup = year / 4;
		int leaprest = year % 4;
		int dcount = leapgroup * 1461 + (leaprest > 0?(366 + (leaprest - 1) * 365) : 0) + day;
		DaysOfMonth[2] = leaprest == 0?29:28;
		for (int i = 1; i < month; i++)
			dcount += DaysOfMonth[i];
		return dcount;
	}

	/**
	 * Positive when the first date is later. For example, 20240301 minus 20240228 gives
	 * 739327-739325 = 2, because 29 February lies between them.
	 */
	static public int getVOLODDifference(int VOLODDatea, int VOLODDateb) {
		int a = getDaysAD(VOLODDatea);
		int b = getDaysAD(VOLODDateb);
		return a-b;
	}

	/**
	 *  Converts a day count back into a JJJJMMTT date.
	 * */
	static public int getJJJJMMTTDate(int DaysAD) {
		// Inverse of getDaysAD. Example 730867: the group is 730866/1461 = 500, leaving dcount
		// 367. Because that is above 366, leaprest is 1 and the year is 2001. dcount drops to 1,
		// and January absorbs it, giving 20010101.
		int leapgroup = (DaysAD-1) / 1461;
		int dcount = (DaysAD-1) % 1461 + 1;
		// dcount is now 1..1461. The first 366 days belong to the leap year at the start of the
		// group, and each further 365 days moves one year on.
		int leaprest = dcount <= 366?0:(dcount - 367) / 365 + 1;
		int year = leapgroup * 4 + leaprest;
		if (leaprest > 0)
			dcount -= 366+(leaprest-1)*365;
		DaysOfMonth[2] = leaprest == 0?29:28;
		int month = 1;
		// If dcount is still larger than December after the loop, month ends at 13 and the result
		// is not a valid date. This happens only when the input day count was inconsistent.
		for (; month <= 12; month++) {
			if (DaysOfMonth[month] >= dcount)
				break;
			dcount -= DaysOfMonth[month];
		}
		return year*10000 + month*100 + dcount;
	}

	/** Interpretation of JdJJJJ-DateTime as a Sum of Days */
	static public int AddDaysToVOLODDate(int VOLODDate, int diff) {
		// Works by a round trip through the day count, so month and year ends are handled. For
		// example, 20240228 plus 2 gives 739327, which gives 20240301. A negative diff moves
		// backwards.
		int DaysAD = getDaysAD(VOLODDate);
		DaysAD += diff;
		return getJJJJMMTTDate(DaysAD);
	}

	/** Interpretation of JdJJJJ-DateTime as a Sum of Days */
	static public int AddDaysToDate(int VOLODDate, int diff) {
		return AddDaysToVOLODDate(VOLODDate, diff);
	}

	/**
	 * The deprecated Date getters work in the default time zone. getYear counts from 1900 and
	 * getMonth is zero-based, so both are adjusted.
	 */
	static public int getCurrentDate() {
		Date d = new java.util.Date();
		int md = d.getDate();
		int mn = d.getMonth();
		int yr = d.getYear();
		mn++;
		return (yr+1900)*10000+mn*100+md;
	}

	// pos - 0, 1,... Get first,second,...
	static public String GetFieldValue(String s, char c, int pos) {
		// Returns the trimmed field at index pos, counting from 0, and null only when s is null.
		// For example, ("a, b ,c", ',', 1) gives "b". A negative pos behaves like 0. Separators
		// are not escaped, so brackets and quotes have no effect here.
		String rs = null;
		if (s != null) {
			int l = s.length();
			int left = 0;
			int right;
			// Each pass moves left just past the next separator. If there are fewer than pos
			// separators, left becomes -1 and the result is "".
			for (int i = 0; i < pos && left >= 0; i++) {
				left = s.indexOf(c, left);
				if (left >= 0)
					left++;
			}
			rs = "";
			if (left >= 0) {
				right = s.indexOf(c, left);
				if (right < 0)
					rs = s.substring(left);
				else
					rs = s.substring(left, right);
				rs = rs.trim();
			}
		}
		return rs;
	}

	/**
	 * Like GetFieldValue, but it returns everything from field pos to the end, later separators
	 * included. For example, ("a,b,c", ',', 1) gives "b,c", and pos 0 gives all of s trimmed.
	 */
	static public String GetFieldValueRest(String s, char c, int pos) {
		String rs = null;
		if (s != null) {
			int l = s.length();
			int left = 0;
			int right = 0;
			for (int i = 0; i < pos && left >= 0; i++) {
				left = s.indexOf(c, left);
				if (left >= 0)
					left++;
			}
			if (left < 0)
				rs = "";
			else
				rs = s.substring(left).trim();
		}
		return rs;
	}

	/**
	 * Separator count plus one, so "" counts as 1 field and "a,,b" as 3. Unlike the other field
	 * helpers, s must not be null.
	 */
	static public int GetFieldQuantity(String s, char c) {
		int n = 1;
		int l = s.length();
		for (int i = 0; i < l; i++)
			if (s.charAt(i) == c)
				n++;
		return n;
	}

	/**
	 * Turns a date string into a YYYYMMDD integer, or 0 for null. It accepts yyyy-mm-dd, day-first
	 * d.m.yyyy, month-first m-d-yyyy with one- or two-digit parts, and otherwise reads the first
	 * eight characters as digits.
	 */
	static public int StringToVOLODTime(String stm) {
		int dt;
		int b,b1;
		if (stm == null)
			return 0;
		stm = stm.trim();
		int n = stm.length();
		// Only a string of at least ten characters with '-' at positions 4 and 7 takes the ISO
		// branch at the bottom. Every other string falls into the three-way choice here.
		if ((n < 10) || ((stm.charAt(4) != '-') || (stm.charAt(7) != '-'))) {
			if (((n >= 8) && ((stm.charAt(1) == '.') || stm.charAt(2) == '.'))) {
				int k = 0;
				// When the first part has one digit, reading b1 has already consumed the
				// separator. With two digits, k++ skips it. For example, "1.2.2016" gives day 1,
				// month 2 and year 2016, which is 20160201.
				b = stm.charAt(k++) - '0'; 
				b1 = stm.charAt(k++) - '0';
				if ((b1 >= 0) && (b1 < 10)) {
					b = b * 10 + b1;
					k++;
				}
				int tq = b;
				b = stm.charAt(k++) - '0'; 
				b1 = stm.charAt(k++) - '0';
				if ((b1 >= 0) && (b1 < 10)) {
					b = b * 10 + b1;
					k++;
				}
				int mn = b;
				b = 0;
				for (int i = 0; i < 4; i++)
					b = b * 10 + stm.charAt(k++) - '0';
				dt = ((b * 100 + mn) * 100 + tq);
			}
			else if (((n >= 8) && ((stm.charAt(1) == '-') || stm.charAt(2) == '-'))) {
				int k = 0;
				b = stm.charAt(k++) - '0'; 
				b1 = stm.charAt(k++) - '0';
				if ((b1 >= 0) && (b1 < 10)) {
					b = b * 10 + b1;
					k++;
				}
				int mn = b;
				b = stm.charAt(k++) - '0'; 
				b1 = stm.charAt(k++) - '0';
				if ((b1 >= 0) && (b1 < 10)) {
					b = b * 10 + b1;
					k++;
				}
				int tq = b;
				b = 0;
				for (int i = 0; i < 4; i++)
					b = b * 10 + stm.charAt(k++) - '0';
				dt = ((b * 100 + mn) * 100 + tq);
			}
			else {
				dt = 0;
				for (int i = 0; i < 8; i++)
					dt = dt * 10 + stm.charAt(i) - '0';
			}
		} else { // Input like 2016-12-01
			String s = stm.substring(0, 4) + stm.substring(5, 7)
					+ stm.substring(8, 10);
			dt = Integer.parseInt(s);
		}
		return dt;
	}

	// Field count aware of nested brackets and quotes
	static public int GetSmartFieldQuantity(String s, char c) {
		// bf is a stack of expected closing characters. Each character pushes at most one, so
		// length l is enough. A separator counts only at depth 0. For example, a,(b,c),"d,e" has 3
		// fields.
		int n = 1;
		int l = s.length();
		char[] bf = new char[l];
		int bfpos = 0;
		int quoted = 0;
		char cc;
		for (int i = 0; i < l; i++) {
			cc = s.charAt(i);
			if (cc == c && bfpos == 0)
				n++;
			else if (bfpos > 0 && bf[bfpos - 1] == cc) {
				bfpos--;
				quoted = 0;
			} else if (quoted != 0) {
				if (quoted == 1 && cc == '\\' && i + 1 < l)
					i++;
			} else {
				if (cc == '[')
					bf[bfpos++] = ']';
				else if (cc == '(')
					bf[bfpos++] = ')';
				else if (cc == '{')
					bf[bfpos++] = '}';
				else if (cc == '\"') {
					bf[bfpos++] = '\"';
					quoted = 1;
				} else if (cc == '`') {
					bf[bfpos++] = '`';
					quoted = 2;
				}
			}
		}
		return n;
	}
	
	// Field count aware of nested brackets and quotes, fails on unclosed ones
	static public int GetSmartFieldQuantityNotSilent(String s, char c) throws Exception {
		// Scans exactly as GetSmartFieldQuantity does. The difference is that any level still open
		// at the end raises an Exception naming the expected closer. For example, "a,(b" reports
		// that ')' was expected.
		int n = 1;
		int l = s.length();
		char[] bf = new char[l];
		int bfpos = 0;
		int quoted = 0;
		char cc;
		for (int i = 0; i < l; i++) {
			cc = s.charAt(i);
			if (cc == c && bfpos == 0)
				n++;
			else if (bfpos > 0 && bf[bfpos - 1] == cc) {
				bfpos--;
				quoted = 0;
			} else if (quoted != 0) {
				if (quoted == 1 && cc == '\\' && i + 1 < l)
					i++;
			} else {
				if (cc == '[')
					bf[bfpos++] = ']';
				else if (cc == '(')
					bf[bfpos++] = ')';
				else if (cc == '{')
					bf[bfpos++] = '}';
				else if (cc == '\"') {
					bf[bfpos++] = '\"';
					quoted = 1;
				} else if (cc == '`') {
					bf[bfpos++] = '`';
					quoted = 2;
				}
			}
		}
		if(bfpos > 0)
			throw new Exception("Expected " + bf[bfpos - 1] + " at the end of " + s);
		return n;
	}

	/** Returns the rest of s starting from field pos. Nested fields have to be
	 * in square, round or curly brackets or in quotes.
	 * */
	static public String GetSmartFieldValueRest(String s, char c, int pos) {
		// pos 0 or below returns s untouched, without trimming. Otherwise the rest is found
		// through GetSmartFieldValue's negative-pos mode.
		if (s == null)
			return null;
		if (pos <= 0)
			return s;
		return GetSmartFieldValue(s, c, -pos);
	}
	
	// negative pos returns the rest of s from field -pos
	static public String GetSmartFieldValue(String s, char c, int pos) {
		// First skips pos separators at depth 0, keeping the bracket stack from field to field. It
		// then scans the field up to the next separator at depth 0, unless returnRest asks for
		// everything to the end. For example, ("a,(b,c),d", ',', 1) gives "(b,c)", and -1 gives
		// "(b,c),d".
		String rs = null;
		boolean returnRest = false;
		if (pos < 0) {
			returnRest = true;
			pos = -pos;
		}
		if (s != null) {
			int l = s.length();
			char[] bf = new char[l];
			int left = 0;
			int right;
			char cc;
			int bfpos = 0;
			int quoted = 0;
			for (int i = 0; i < pos && left >= 0; i++) {
				for (; left < l; left++) {
					cc = s.charAt(left);
					if (cc == c && bfpos == 0)
						break;
					else if (bfpos > 0 && bf[bfpos - 1] == cc) {
						bfpos--;
						quoted = 0;
					} else if (quoted != 0) {
						if (quoted == 1 && cc == '\\' && left + 1 < l)
							left++;
					} else {
						if (cc == '[')
							bf[bfpos++] = ']';
						else if (cc == '(')
							bf[bfpos++] = ')';
						else if (cc == '{')
							bf[bfpos++] = '}';
						else if (cc == '\"') {
							bf[bfpos++] = '\"';
							quoted = 1;
						} else if (cc == '`') {
							bf[bfpos++] = '`';
							quoted = 2;
						}
					}
				}
				// If the separator is the last character, or none is found, left becomes -1 and
				// the result is "". A trailing empty field is therefore reported as missing.
				if (++left >= l)
					left = -1;
			}
			rs = "";
			if (left >= 0) {
				if (returnRest == false) {
					// The skip loop stops only at a separator at depth 0, so the stack is empty
					// here, and resetting quoted starts the field scan clean.
					for (right = left, quoted = 0; right < l; right++) {
						cc = s.charAt(right);
						if (cc == c && bfpos == 0)
							break;
						else if (bfpos > 0 && bf[bfpos - 1] == cc) {
							bfpos--;
							quoted = 0;
						} else if (quoted != 0) {
							if (quoted == 1 && cc == '\\' && right + 1 < l)
								right++;
						} else {
							if (cc == '[')
								bf[bfpos++] = ']';
							else if (cc == '(')
								bf[bfpos++] = ')';
							else if (cc == '{')
								bf[bfpos++] = '}';
							else if (cc == '\"') {
								bf[bfpos++] = '\"';
								quoted = 1;
							} else if (cc == '`') {
								bf[bfpos++] = '`';
								quoted = 2;
							}
						}
					}
				} else
					right = l;

				// When no separator follows, right has reached l and the field runs to the end of
				// s.
				if (right >= l)
					rs = s.substring(left);
				else
					rs = s.substring(left, right);
				rs = rs.trim();
			}
		}
		return rs;
	}

	/**
	 * Returns the trimmed text before the first lc. For example, "f(x)" with '(' gives "f". With
	 * no lc, all of s is returned trimmed.
	 */
	static public String GetOutOfBrackets(String s,char lc) {
		int left = s.indexOf(lc);
		if (left < 0)
			return s.trim();
		else
			return s.substring(0,left).trim();
	}
	
	/**
	 * Takes the text between the first lc and the last rc after it, so nested pairs stay inside.
	 * For example, "f(a(b))" gives "a(b)". Empty brackets, no rc, or no lc all give "".
	 */
	static public String GetInnerInBrackets(String s, char lc, char rc) {
		int left = s.indexOf(lc);
		int right;
		String inbr = "";
		if (left >= 0) {
			left++;
			right=s.length();
			while (right > left)
			{
				if(s.charAt(--right) == rc)
					break;
			}
			if (right > left)
				inbr = s.substring(left, right).trim();
		}
		return inbr;
	}

	/**
	 * Behaves like GetInnerInBrackets, but throws when lc is found and no rc follows it. Empty
	 * brackets such as "f()" also throw, because right then equals left. A string without lc still
	 * returns "".
	 */
	static public String GetInnerInBracketsNotSilent(String s, char lc, char rc) throws Exception {
		int left = s.indexOf(lc);
		int right;
		String inbr = "";
		if (left >= 0) {
			left++;
			right=s.length();
			while (right > left)
			{
				if(s.charAt(--right) == rc)
					break;
			}
			if (right<=left)
				throw new Exception("Expected " + rc + " at the end of " + s);
			inbr = s.substring(left, right).trim();
		}
		return inbr;
	}

	static public String GetOutOfRoundBrackets(String s) {
		return GetOutOfBrackets(s,'(');
	}

	static public String GetInnerInRoundBrackets(String s) {
		return GetInnerInBrackets(s,'(',')');
	}

	/// deletes everything below pth recursively
	static public void CleansePath(String pth) {
		File f = new File(pth);
		String[] ls = f.list();
		int l = ls.length;
		for (int i = 0; i < l; i++) {
			File f1 = new File(pth, ls[i]);
			if (f1.isDirectory()) {
				// Recursion comes first because File.delete does not remove a directory that still
				// has entries.
				CleansePath(pth + File.separator + ls[i]);
				f1.delete();
			} else
				f1.delete();
		}
	}

	/**
	 * Returns 1 when the path did not exist and mkdir was called, and 0 otherwise. mkdir creates
	 * only the last path element.
	 */
	static public int EnsureDirectory(String pth) {
		int r = 0;
		File f = new File(pth);
		if (!f.exists()) {
			f.mkdir();
			r = 1;
		}
		return r;
	}

	/**
	 * Sorting algorithm for integers array which is almost sorted
	 * */
	static public void SortIntAlmostSortedArray(int[] a) {
		int i, j, n, k;
		int l = a.length;
		for (i = 1; i < l; i++)
			if (a[i] < a[i - 1]) {
				for (j = i - 1, n = a[i]; j >= 0; j--)
					if (n >= a[j])
						break;
				for (k = i; k > j + 1; k--)
					a[k] = a[k - 1];
				a[j + 1] = n;
			}
	}

	/**
	 * Writes the decimal text followed by CR LF, replacing the file. ReadIntegerFromFile stops at
	 * that line end, so the two round-trip. Returns 0, or -1 after logging an IOException.
	 */
	static public int SaveIntegerToFile(String sname, int value) {
		try {
			FileOutputStream f = new FileOutputStream(sname);
			try {
				f.write(new String(Integer.toString(value)).getBytes());
				f.write(13);
				f.write(10);
			} finally {
				f.close();
			}
			return 0;
		} catch (IOException e) {
			DVLog.printlnInfo("SaveIntegerToFile(" + sname + "," + value
					+ "):" + e);
			return -1;
		}
	}

	static public int SaveStringToFile(String sname, String svalue) {
		return SaveStringToFile(0, sname, svalue);
	}

	/**
	 * Only the FC_ADD_SOURCE bit of strg is used; it switches to append mode. Text is encoded with
	 * the platform default charset.
	 */
	static public int SaveStringToFile(int strg, String sname, String svalue) {
		boolean appendMode = (strg & FC_ADD_SOURCE) != 0;

		try {
			FileOutputStream f = new FileOutputStream(sname, appendMode);
			try {
				f.write(new String(svalue).getBytes());
			} finally {
				f.close();
			}
			return 0;
		} catch (IOException e) {
			DVLog.printlnInfo("SaveStringToFile(" + sname + "," + svalue
					+ "):" + e);
			return -1;
		}
	}

	/** возвращает скопированное количество байт. Отрицательные ответы фиксируют ошибку.
	 */ 
	static public long FileCopy(int strg, String src, String dst)
			throws IOException {
		// Results: a byte count, 0 for a source that is missing, not a regular file or empty, or
		// -1 after a read/write IOException, which is logged. Failures to open or close files
		// propagate as IOException.
		long r = 0;
		boolean appending, justremove, mayremove, wipeOut;
		appending = (strg & FC_ADD_SOURCE) != 0;
		justremove = (strg & FC_FORWARD_ONLY) != 0;
		mayremove = (strg & FC_REMOVE_OLD) != 0;
		wipeOut = (strg & FC_WIPE_OUT) != 0;

		File dd = new File(dst);
		File ss = new File(src);
		FileInputStream input = null;
		FileOutputStream output;
		// The destination is created empty only if it is absent; createNewFile leaves an existing
		// file alone.
		if (!ss.exists() || ! ss.isFile() || ss.length() == 0L)
		{
			dd.createNewFile();
			if(ss.exists() && wipeOut)
				ss.delete();
			return 0L;
		}
		// With FC_REMOVE_OLD, nothing in the destination can be lost when it is missing or empty,
		// so the copy becomes a move.
		if (mayremove && (!dd.exists() || dd.length() == 0))
			justremove = true;
		if (justremove) {
			if (dd.exists())
				dd.delete();
			r = ss.length();
			if (ss.renameTo(dd))
				return r;
			// A rename can fail, for example across file systems: the source is copied and then
			// deleted instead.
			r = 0;
			wipeOut = true;
		}
		// If opening in the chosen mode fails with FileNotFoundException, one more try is made in
		// overwrite mode; a second failure propagates.
		try {
			output = new FileOutputStream(dst, appending);
		} catch (FileNotFoundException e) {
			output = new FileOutputStream(dst);
		}

		try {
			input = new FileInputStream(src);
			int bufferSize = 4 * 1024 * 1024;
			byte[] buffer = new byte[bufferSize];
			int bytesRead;
			// For a regular file, available reports the bytes still unread, so the loop copies the
			// whole file in chunks of up to 4 MiB.
			while (input.available() > 0) {
				bytesRead = input.read(buffer, 0, bufferSize);
				if (bytesRead > 0) {
					output.write(buffer, 0, bytesRead);
					r += bytesRead;
				}
			}

		} catch (IOException e) {
			DVLog.printlnError("Copy file " + src + "->" + dst, e);
			r = -1L;
		} finally {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
		// The source is deleted only after a copy without error, when FC_WIPE_OUT was set or a
		// rename failed.
		if(r >= 0L && wipeOut) 
			ss.delete();
		return r;
	}

	/**
	 * Parses "(k1,v1,k2,v2)" or the same list without brackets into key/value pairs. For example,
	 * "(a,1,b,2,c)" has 5 fields, so 2 pairs are added and the odd "c" is dropped. Returns null
	 * for null, empty, or fewer than two fields.
	 */
	public static UniVector getReplaceUniVector(String s) {
		UniVector v = null;
		if (s != null && s.length() != 0) {
			boolean hasbrackets = s.endsWith(")");
			// Only a trailing ')' triggers stripping, and then the text between the first '(' and
			// the last ')' is used.
			if (hasbrackets)
				s = DataOrgano.GetInnerInRoundBrackets(s);
			int n = DataOrgano.GetSmartFieldQuantity(s, ',') >> 1;
			if (n > 0) {
				int k = n << 1;
				v = new UniVector(n);
				int i = 0;
				while (i < k) {
					// Each GetSmartFieldValue call scans again from the start of s, so the work
					// grows with the square of the field count.
					String key = DataOrgano.GetSmartFieldValue(s, ',', i++);
					String val = DataOrgano.GetSmartFieldValue(s, ',', i++);
					v.addKeyAndValue(key, val);
				}
			}
		}
		return v;
	}

	static public String[] stringSemiParse(String pars) {

		return parseToList(pars, ';');

	}
	static public String[] stringCommaParse(String pars) {

		return parseToList(pars, ',');

	}
	static public String[] parseToList(String pars, char seppar) {

		return parseToList(pars,seppar,0);

	}
	/**
	 * The first character is the separator. bgn 2 skips the empty field before it and the field
	 * after it. For example, ";x;a;b" gives ["a","b"].
	 */
	static public String[] getAnyParseToList(String s) {
		char c = s.charAt(0);
		return parseToList(s,c,2);
	}

	/**
	 * Drops the first bgn fields. An empty array is returned when no fields remain.
	 */
	static public String[]  parseToList(String pars, char seppar, int bgn) {

		int quantity = DataOrgano.GetSmartFieldQuantity(pars, seppar) - bgn;
		if(quantity <= 0)
			return new String[0];
		String[] parlst = new String[quantity];
		for (int i = 0; i < quantity; i++) 
			parlst[i] = DataOrgano.GetSmartFieldValue(pars, seppar, i + bgn);
		return parlst;

	}
	/**
	 * Accumulates hex digits and skips every other character, so for example "0x1F" gives 0x1F =
	 * 31. Only the last 16 hex digits remain in the long, because earlier ones are shifted out.
	 */
	static public long getHexComplexEnforced(String s) {
		long r = 0L;
		int l = s.length();
		int d;
		for(int i = 0; i < l; ) {
			d = s.charAt(i++) - '0';
			// After subtracting '0' and then 7, 'A'..'F' fall on 10..15. 'a'..'f' land on 42..47
			// and are moved down by 0x20.
			if(d < 0 || d >= 10) {
				d -= 7;
				// lower-case a..f
				if(d >= 42 && d < 48) 
					d -= 0x20;
				if(d < 10 || d >= 16)
					continue;
			}
			r <<= 4;
			r |= (long)d;
		}
		return r;
	}
	/**
	 * Returns DefaultInteger when the file is missing or a read error occurs, because r is only
	 * assigned after the loop finishes. The file is read one byte at a time, unbuffered.
	 */
	static public int ReadIntegerFromFile(String fname, int DefaultInteger) {
		int r;
		r = DefaultInteger;
		try {
			FileInputStream f = new FileInputStream(fname);
			try {
				int c, rn;
				rn = 0;
				boolean negative = false;
				while ((c = f.read()) != -1) {
					// Only digits and a leading minus sign are used and everything else is ignored,
					// so "-5" reads as -5. An empty file returns 0, not the default.
					if (c == 13 || c == 10)
						break;
					if (c == '-' && rn == 0)
						negative = true;
					if (c > 47 && c < 58) {
						rn *= 10;
						rn += c - 48;
					}
				}
				r = negative ? -rn : rn;
				f.close();
			} catch (IOException e) {
				DVLog.println("File " + fname + " reading error:" + e);
				try {
					f.close();
				} catch (IOException e1) {
				}
			}
		} catch (FileNotFoundException e) {
			DVLog.println("File " + fname + " not found:" + e);
		}
		return r;
	}

	/**
	 * list is comma-separated file names, relative to path when one is given. A trailing '^' marks
	 * a name as optional: it counts only if the file exists and is non-empty. A required file that
	 * is missing or empty contributes defInt.
	 */
	static public int ReadMinimumFromFiles(String path, String list, int defInt) throws IOException {
		String fileName;
		int r = defInt;
		int opt;
		boolean first = true;
		if (list != null && list.length() > 0) {
			int count;
			int index;
			int last;
			boolean optional;
			count = DataOrgano.GetFieldQuantity(list, ',');
			for (index = 0; index < count; index++) {
				fileName = DataOrgano.GetFieldValue(list, ',', index);
				last = fileName.length() - 1;
				optional = fileName.charAt(last) == '^';
				if (optional)
					fileName = fileName.substring(0, last);
				if (path != null && path.length() > 0)
					fileName = path + File.separator + fileName;
				File file = new File(fileName);
				opt = defInt;
				if (file.exists() && file.length() > 0L) {
					opt = DataOrgano.ReadIntegerFromFile(fileName, defInt);
					// Once the file has been read, its value counts, whether or not it was marked
					// optional.
					optional = false;
				}
				if (!optional) {
					// The first counted value replaces defInt even when it is larger. For example,
					// "a,b^" with a holding 7 and b absent gives 7. If nothing is counted, defInt
					// is returned.
					if (first || opt < r)
						r = opt;
					first = false;
				}
			}
		}
		return r;
	}

	/**
	 * Uses the same list syntax as ReadMinimumFromFiles. '^' is stripped and every listed file is
	 * written. SaveIntegerToFile's result is not checked, so one failing file does not stop the
	 * others.
	 */
	static public void WriteIntegerToFiles(String path, String list, int value) throws IOException {
		String fileName;
		if (list != null && list.length() > 0) {
			int count;
			int index;
			int last;
			boolean optional;
			count = DataOrgano.GetFieldQuantity(list, ',');
			for (index = 0; index < count; index++) {
				fileName = DataOrgano.GetFieldValue(list, ',', index);
				last = fileName.length() - 1;
				optional = fileName.charAt(last) == '^';
				if (optional)
					fileName = fileName.substring(0, last);
				if (path != null && path.length() > 0)
					fileName = path + File.separator + fileName;
				DataOrgano.SaveIntegerToFile(fileName,value);
			}
		}

	}

	/**
	 * Parses a duration into seconds. Digits collect in l. ':' folds everything so far up by a
	 * factor of 60. The suffixes h, m and d add l hours, minutes or days. Leftover digits are
	 * added as seconds, and other characters are ignored. For example, "1:30:15" gives
	 * (60+30)*60+15 = 5415, and "2h30m" gives 9000. Null or blank input gives defTime.
	 */
	static public int readTime(String s, int defTime) {
		int k=0,l=0,n;
		int i = 0;
		n = s==null ? 0 : (s = s.trim()).length();
		if(n == 0)
			return defTime;
		char c;
		for(;i < n; i++) {
			c = s.charAt(i);
			if( c >= '0' && c < ':')
				l = l * 10 + c - '0';
			else if(c == ':') {
				k = (k+l) * 60;
				l = 0;
			}
			if(c == 'h' || c == 'H') {
				k += l * 3600;
				l = 0;
			}
			if(c == 'm' || c == 'M') {
				k += l * 60;
				l = 0;
			}
			if(c == 'd' || c == 'D') {
				k += l * 3600*24;
				l = 0;
			}
		}
		k += l;
		return k;
	}

	static public int IntArrayToFile(String flnm, int[] a, int len) throws IOException {
		FileOutputStream fileOutput = new FileOutputStream(flnm);
		try {
			return IntArrayToOutputStream(fileOutput, a, len);
		} finally {
			fileOutput.close();
		}
	}

	static public int FileToIntArray(int strg, String flnm, int[] a, int len) throws IOException {
		FileInputStream fileInput = new FileInputStream(flnm);
		try {
			return InputStreamToIntArray(strg, fileInput, a, len);
		} finally {
			fileInput.close();
		}

	}

	/**
	 * Decodes 4-byte little-endian ints into a. The count is capped by len (a negative len or one
	 * above a.length means a.length) and by available()/4, so 1..3 trailing bytes are ignored.
	 * Reading is done in chunks of at most 64 KiB. Returns the number of ints stored. strg is not
	 * read.
	 */
	static public int InputStreamToIntArray(int strg, InputStream input, int[] a, int len) throws IOException {
		int n, p, l, k, j, e, z;
		k = input.available();
		e = 0;
		p = 64 << 10;
		if (len < 0)
			len = a.length;
		else if (len > a.length)
			len = a.length;
		k >>= 2;
		if (k < len)
			len = k;
		k = (len << 2);
		// Small inputs shrink the buffer to exactly len*4 bytes. For len 0 the loop does not run.
		if (k < p)
			p = k;
		byte[] b = new byte[p];
		l = p>>2;
		while (e < len) {
			z = e + l;
			if (z > len)
				z = len;
			j = 0;
			input.read(b,0,((z - e) << 2));
			while (e < z) {
				n = ((int) b[j++]) & 0xff;
				n |= (((int) b[j++]) & 0xff) << 8;
				n |= (((int) b[j++]) & 0xff) << 16;
				// The top byte is not masked: its sign extension fills bits 24..31, where it
				// belongs anyway. For example, bytes 01 00 00 80 give 0x80000001.
				n |= ((int) b[j++]) << 24;
				a[e++] = n;
			}
		}
		return len;
	}

	/**
	 * Whole ints in the file, or 0 when it is missing or not a regular file. This is the length to
	 * allocate for FileToIntArray.
	 */
	static public int getInputStreamToIntArraySize(String flnm) {
		int n = 0;
		File file = new File(flnm);
		if (file.exists() && file.isFile())
			n = (int) (file.length()>>2); // int encoded in 4 bytes
		return n;
	}

	/**
	 * Writes a[0..len-1] as 4-byte little-endian values, in chunks of at most 64 KiB. For example,
	 * 0x01020304 becomes bytes 04 03 02 01. It always returns 0, and write errors propagate.
	 */
	static public int IntArrayToOutputStream(OutputStream output, int[] a, int len) throws IOException {
		int n, p, l, j, k, e, z;
		n = len << 2;
		p = 64 << 10;
		if (n < p)
			p = n;
		byte[] b = new byte[p];
		l = p >> 2;
		e = 0;
		while ((e < len)) {
			z = e + l;
			j = 0;
			if (z > len)
				z = len;
			while (e < z) {
				k = a[e++];
				b[j++] = (byte) (k & 0xff);
				k >>>= 8;
				b[j++] = (byte) (k & 0xff);
				k >>>= 8;
				b[j++] = (byte) (k & 0xff);
				k >>>= 8;
				b[j++] = (byte) k;
			}
			output.write(b, 0, j);
		}
		return 0;
	}

	/**
	 * Formats milliseconds as [days"d"][hours":"]minutes":"seconds with no zero padding, dropping
	 * sub-second parts. For example, 90061000 ms gives "1d1:1:1", and 1 day plus 5 seconds gives
	 * "1d0:5".
	 */
	static public String getTimeDisplay(long l) {
		long sec, min, hours, days;
		sec = l / 1000L;
		min = sec / 60L;
		sec -= min * 60L;
		hours = min / 60L;
		min -= hours * 60L;
		days = hours / 24L;
		hours -= days * 24L;
		return (days > 0 ? (days + "d") : "") + (hours > 0 ? (hours + ":") : "")
				+ min + ":" + sec;

	}

	static public String getSpeed(long count, long time) {
		// time is in ms and the result is count per second. Example: 500 in 250 ms
		// gives "2000/s".
		return time == 0 ? "at no time" : (count * 1000L / time + "/s");
	}

	// bit 1 off - repetative separators are merged into single ones
	static public String ChangeSeparatorsWithOthers(int strg, String src,
			String separators, String newSeparator) {
		boolean Purify = (strg & 1) == 0;
		char cc;
		// gap is a lookup keyed by a character's low byte, holding its high byte plus 1. It is a
		// quick filter; when two separators share a low byte, only the last one is stored, so
		// indexOf confirms the match.
		byte[] gap = new byte[256];
		for (int i = 0; i < 256; i++)
			gap[i] = 0;
		int l = separators.length();
		for (int i = 0; i < l; i++) {
			cc = separators.charAt(i);
			gap[(((int) cc) & 255)] = (byte) ((cc >> 8) + 1);
		}
		l = src.length();
		// Example with strg 0, separators "," and newSeparator ";": ",,a,,b," gives "a;b;". With
		// bit 1 set, every separator is replaced: ";;a;;b;".
		int separatorRun = 1;
		StringBuilder result = new StringBuilder();
		for (int i = 0, mark; i < l; i++) {
			char ch = src.charAt(i);
			mark = gap[(((int) ch) & 255)];
			if (mark != 0
					&& (mark == (ch >> 8) + 1 || separators
							.indexOf(ch) >= 0)) {
				// When strg bit 1 is 0, only the first separator of a run is replaced and the rest
				// of the run is dropped. A run at the very start is dropped completely, because
				// separatorRun starts at 1.
				if (Purify == true && separatorRun != 0)
					;
				else
					result.append(newSeparator);
				separatorRun++;
			} else {
				separatorRun = 0;
				result.append(ch);
			}
		}
		return result.toString();
	}
	
	/**
	 * Maps each byte to the upper case of its Latin-1 character. For example, 97 ('a') maps to 65.
	 * Values from 128 up are stored as negative bytes.
	 */
	static public byte[] getUpCaseByteArray() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 256; i++)
			sb.append((char)i);
		String chars = sb.toString();
		byte[] table = new byte[256];
		// Each character on its own: one that upper-cases to two characters or beyond one byte
		// stays as it is.
		for(int i = 0; i < 256; i++) {
			char c = Character.toUpperCase(chars.charAt(i));
			table[i] = (byte)(c < 256 ? c : i);
		}
		return table;
	}

	/** Searches for an item in a list
	 * Modes:
	 * 1 - case insensitive
	 * 2 - verbose for debug
	 */
	static public String chooseBestString(int strg, String rst, final String[] a, char c) {
		boolean upcase = (strg & 1) != 0;
		boolean isverbose = (strg & 2) != 0;
		if(a == null || a.length == 0) {
			if(isverbose)
				DVLog.printlnInfo("Search list is empty");
			return null;
		}
		int n = a.length;
		int m = 0;
		if(rst != null && rst.length() > 0)
			m = GetSmartFieldQuantity(rst,c);
		if(isverbose) {
			DVLog.printlnInfo("DataOrgano.chooseBestString has a list of "+n+" as follows:");
			for(int test = 0; test < n; test++)
				DVLog.printlnInfo(""+test+">"+a[test]);
			DVLog.printlnInfo("Search pattern ["+rst+"] of "+m+" items");
		}
		// With one candidate or no pattern there is nothing to filter.
		if(n == 1 || m == 0)
			return a[0];
		int[] b = new int[n];
		for(int i = 0; i < n; i++)
			b[i] = i;
		String pattern, candidate;
		int i,j,k,tot,remaining,test;
		remaining = n;
		finder:
			for(i = 0; i < m && remaining > 1; i++) {
				pattern = GetSmartFieldValue(rst, c, i);
				if(isverbose)
					DVLog.printlnInfo("Cycle="+i+" Choices="+remaining+" pattern="+pattern);
				// Empty patterns, such as those from ",," in rst, are skipped.
				if(pattern != null && pattern.length() > 0) {
					tot = remaining;
					if(upcase)
						pattern = pattern.toUpperCase();
					for(j = 0; j < remaining; j++) {
						candidate = a[b[j]];
						if(upcase)
							candidate = candidate.toUpperCase();
						if(candidate.indexOf(pattern) < 0) {
							if(isverbose)
								DVLog.printlnInfo("Try to exclude:"+j+">"+candidate+" not "+pattern);
							// An excluded index is stored as -1-index, so it stays negative even
							// for index 0 and can be restored by the same formula.
							b[j] = -1 - b[j];
							tot--;
						}
					}

					// Compaction moves survivors to the front in their original order, because k
					// only skips negative slots.
					if(tot > 0 && tot < remaining) {
						// j - left side, k - testing side 
						for(j = 0, k = 0; j < tot; j++) {
							while(b[k] < 0)
								k++;
							b[j] = b[k];
							k++;
						}
						if(isverbose) {
							DVLog.printlnInfo("Compression from "+remaining+" to "+tot);
							for(j = 0; j < tot; j++)
								DVLog.printlnInfo(""+j+" remained: "+b[j]+">"+a[b[j]]);
						}
						remaining = tot;
					} else if(tot == 0) {
						for(j = 0; j < remaining; j++)
							b[j] = -1-b[j];
						if(isverbose) {
							DVLog.printlnInfo("Rollback to "+remaining+" by "+pattern);
							for(test = 0; test < remaining; test++)
								DVLog.printlnInfo(""+test+":"+b[test]);
						}
					} else {
						if(isverbose)
							DVLog.printlnInfo("parity is kept by "+pattern);
					}
				}
			}
		if(isverbose)
			DVLog.printlnInfo("Choice falls to "+a[b[0]]+" of "+remaining);
		return a[b[0]];
	}
	
	/**
	 * Same YYYYMMDD form as getCurrentDate, taken from Calendar in the default time zone. MONTH is
	 * zero-based.
	 */
	public static int getCurrentDay(){
		Calendar c = Calendar.getInstance();
		int md = c.get(Calendar.DAY_OF_MONTH);
		int mn = c.get(Calendar.MONTH);
		int yr = c.get(Calendar.YEAR);
		mn++;
		return yr*10000+mn*100+md;
	}
	
	/** Strips enclosing "..." or `...`; inside "..." the escapes \\ and \" are resolved.
	 * */
	public static String getDequotedString(String s) {
		// Null gives "". The result is always trimmed, and quotes are stripped only when both ends
		// have the same quote character.
		if(s == null)
			return "";
		s = s.trim();
		int l = s.length();
		if(l < 2)
			return s;
		char b = s.charAt(0);
		char e = s.charAt(l-1);
		if(b != e)
			return s;
		if(b != '"' && b != '`')
			return s;
		// Backquoted content comes back verbatim.
		s = s.substring(1,l-1);
		if(b == '`')
			return s;
		l -= 2;
		StringBuilder sf = new StringBuilder(l);
		char c, d;
		for(int i = 0; i < l; ) {
			c = s.charAt(i++);
			// Only \\ and \" are reduced. Any other escape keeps its backslash, and a lone
			// trailing backslash is copied as it is. For example, "say \"hi\"" gives: say "hi".
			if(c == '\\' && i < l) {
				d = s.charAt(i++);
				if(d == '\\')
					sf.append(d);
				else if(d == '"')
					sf.append(d);
				else {
					sf.append(c);
					sf.append(d);
				}
			} else {
				sf.append(c);
			}
		}
		s = sf.toString();
		return s;
	}
	
	/**
	 * @param s - source
	 * @param algorithm - bit 1: 0 - `...`, 1 - "..."; bit 2: return s unquoted if it needs no quotes
	 * @param addCheck - additional chars for check.
	 * @return
	 */
	public String getEnquotedString(String s, int algorithm, String addCheck) {
		if(s == null)
			return "";
		int l = s.length();
		boolean isSimple;
		if((algorithm & 2) != 0) {
			algorithm &= ~2;
			isSimple = true;
			char c, d;
			for(int i = 0, j, n = addCheck == null ? 0 : addCheck.length(); i < l && isSimple; i++) {
				c = s.charAt(i);
				if(c <= 32)
					isSimple = false;
				else if(c == '{' || c == '}')
					isSimple = false;
				else if(c == '"')
					isSimple = false;
				else if(c == '[' || c == ']')
					isSimple = false;
				else if(c == '(' || c == ')')
					isSimple = false;
				else if(c == '`')
					isSimple = false;
				else
					for(j = 0; j < n; j++) {
						d = addCheck.charAt(j);
						if(c == d) {
							isSimple = false;
							break;
						}
					}
			}
			if(isSimple)
				return s;
		}
		StringBuilder sf = new StringBuilder();
		char c;
		switch(algorithm & 1) {
		case 0:
			// Backquotes have no escape, so an inner backquote is written as an apostrophe.
			// getDequotedString does not turn it back.
			sf.append('`');
			for(int i = 0; i < l; i++) {
				c = s.charAt(i);
				if(c == '`')
					sf.append('\'');
				else
					sf.append(c);
			}
			sf.append('`');
			break;
		case 1:
			// Backslash and double quote are escaped, which is exactly what getDequotedString
			// reverses. For example, a"b becomes "a\"b".
			sf.append('"');
			for(int i = 0; i < l; i++) {
				c = s.charAt(i);
				if(c == '\\') {
					sf.append('\\');
					sf.append('\\');
				} else if(c == '"') {
					sf.append('\\');
					sf.append('"');
				} else {
					sf.append(c);
				}
			}
			sf.append('"');
			break;
		}
		return sf.toString();
	}

	/**
	 * The first character of s is taken as the field separator.
	 */
	static public long getAnyHexHeaderControl(String s) {
		char c = s.charAt(0);
		s = s.substring(1);
		return getHexHeaderControl(s, c);
	}
	/**
	 * Takes the first nested-aware field and reads it with getHexComplexEnforced, so non-hex
	 * characters in it are skipped.
	 */
	static public long getHexHeaderControl(String s, char c) {
		String t = GetSmartFieldValue(s, c, 0);
		return getHexComplexEnforced(t);
	}
	
	
	/**	Runs command s, echoes its output and returns its exit code, -1 on failure.
	 *  strg &amp; 15 == 1 - a negative exit code is treated as failure. */
	public static int startCommandApplication(String s,int strg) {
		boolean fnsh, errfnd = false;
		boolean errorLogging = (strg & 0x10) == 0;
		int n;
		byte[] buffer = new byte[4 << 10];

		String outText, errText;
		// Runtime.exec(String) splits the command at whitespace, without shell quoting rules.
		// Output bytes are decoded with the default charset and echoed to System.out.
		Runtime r = Runtime.getRuntime();
		InputStream stdout;
		InputStream stderr;
		System.out.println("Executing " + s);
		int exitCode = 0;
		try {
			Process p = r.exec(s);
			stdout = p.getInputStream();
			stderr = p.getErrorStream();
			// fnsh stays true while the process runs; exitValue throws IllegalThreadStateException
			// until it ends.
			fnsh = true;
			while (true) {
				try {
					exitCode = p.exitValue();
					fnsh = false;
				} catch (IllegalThreadStateException e) {
				}
				n = stdout.available();
				if (n > 0) {
					if (n > buffer.length)
						buffer = new byte[n + 1024];
					stdout.read(buffer, 0, n);
					outText = new String(buffer, 0, n);
					System.out.print(outText);
				}
				n = stderr.available();
				if (n > 0) {
					if (n > buffer.length)
						buffer = new byte[n + 1024];
					stderr.read(buffer, 0, n);
					errText = new String(buffer, 0, n);
					System.out.print(errText);
				}
				// Once an exit code has been seen, the output is drained one more time before the
				// loop breaks, so output written just before exit is still printed.
				if (!fnsh)
					break;
			}
			stdout.close();
			stderr.close();
			int fstrg = strg & 15;
			// This exception is thrown inside the try, so it is caught below and the method
			// returns -1.
			if (fstrg == 1) {
				if (exitCode < 0)
					throw new IOException("Error: exit code="
							+ exitCode + " (" + s+")");

			}
		} catch (Exception e) {
			System.err.println("Error: failed to run " + s + ":"+e);
			e.printStackTrace();
			exitCode = -1;
		}
		return exitCode;
	}
	
	
	/** for internally arising application parameters to compose a string
	 * */
	public static String formCommandLine(String[] args, int pos, boolean isGNU) {
		boolean b[] = new boolean[128];
		for(int i = 0; i < 128; i++)
			b[i] = i >= '/' || i == ',' || i == '!';
		String s = "";
		String ss;
		
		char c,dv;
		boolean v;
		int i,m,j,l;
		dv=isGNU?'\'':'\"';
		l = args == null ? 0 : args.length;
		for(i = pos; i < l; i++) {
			ss = args[i];
			if(ss == null || ss.length() == 0)
				continue;
			m = ss.length();
			v = true;
			for(j = 0; j < m && v; j++) {
				c = ss.charAt(j);
				v = c < 128 && b[c];
			}
			if(v) 
				s += " " + ss;
			else //a quotation mark inside is written as the shell reads it back
				s += " "+dv + ss.replace(String.valueOf(dv), isGNU ? "'\\''" : "\\\"") +dv;
		}
		return s;
	}
	
	
	/**
	 * Characters marked in DVLog.simplechars pass through. Others below 256 become '+' followed by
	 * two DVLog.HexChars digits, and the rest become '-' followed by four. Null encodes as "+-",
	 * which simpleDecoding maps back to null.
	 */
	public static String simpleEncoding(String s) {
		if(s == null)
			return "+-";
		char c;
		int i,l,k;
		boolean[] b = DVLog.simplechars;
		char[] h = DVLog.HexChars;
		l = s.length();
		StringBuilder t = new StringBuilder(l<<1);
		for(i = 0; i < l; i++) {
			c = s.charAt(i);
			if(c < 128 && b[c])
				t.append(c);
			else if (c < 0x100){
				t.append('+');
				k = c >>> 4;
				t.append(h[k]);
				k = c & 15;
				t.append(h[k]);
			} else {
				t.append('-');
				k = c >>> 12;
				t.append(h[k]);
				k = (c >> 8)&15;
				t.append(h[k]);
				k = (c >> 4)&15;
				t.append(h[k]);
				k = c&15;
				t.append(h[k]);
			}
		}
		return t.toString();
	}
	
	/**
	 * Reverses simpleEncoding using DVLog.HexDigits, where a negative entry means not a hex digit.
	 * '+' directly followed by '-' returns null. A '+' or '-' not followed by a full code is
	 * copied literally.
	 */
	public static String simpleDecoding(String s) {
		if(s == null)
			return null;
		char c;
		int n,i,k,j,p;
		n = s.length();
		int[] h = DVLog.HexDigits;
		StringBuilder t = new StringBuilder(n);
		for(i = 0; i < n; i++) {
			c = s.charAt(i);
			if(c == '+') {
				if(++i < n) {
					c = s.charAt(i);
					if(c == '-')
						return null;
					k = c < 128 ? h[c]:-1;
					if(k >= 0) {
						p = 0;
						if(++i < n && (c = s.charAt(i)) < 128 && (p = h[c]) >= 0) {
							k <<= 4;
							k |= p;
							t.append((char)k);
						} else {
							// Steps back to the '+' so that the loop's i++ reprocesses the first
							// digit as an ordinary character.
							i--;i--;
							t.append('+');
						}
					} else {
						t.append('+');
						// Steps back so that the character after '+' is processed again as
						// ordinary text.
						i--;
					}
				} else
					t.append('+');
			} else if(c == '-') {
				for(k = 0, j = 0; j < 4; j++) {
					p = j + i + 1;
					if(p >= n || (c = s.charAt(p)) >= 128 || (p = h[c]) < 0) { 
						k = -1;
						break;
					}
					k <<= 4;
					k |= p;
				}
				if(k >= 0) {
					t.append((char)k);
					i += 4;
				} else {
					t.append('-');
				}
			} else
				t.append(c);
		}
		return t.toString();
	}
	
	/** take EOL code from high 16 bits of strg.*/
	public static String getEOLAtHigh16(int strg) {
		return getEOLString(strg >>> 16);
	}
	
	/** strg: 1 - delete only files not modified after age; 2 - age is an absolute time in ms, otherwise minutes back from now*/
	public static void DeleteSpecFiles(int strg, String path, String pref,
			String suf, long age) {
		// Looks only at regular files directly inside path, without recursion. Prefix and suffix
		// are trimmed and compared ignoring case; when both are empty, every file matches.
		File f = new File(path);
		if(!f.exists() || !f.isDirectory())
			return;
		String[] s = f.list();
		if(s == null || s.length <= 0)
			return;
		File v;
		int i, n = s.length;
		boolean chkPref, chkSuf;
		chkPref = pref != null && pref.length() > 0;
		if(chkPref)
			pref = pref.trim().toUpperCase();
		chkSuf = suf != null && suf.length() > 0;
		if(chkSuf)
			suf = suf.trim().toUpperCase();
		boolean chkDate, aboutDelete;
		long fd;
		chkDate = (strg & 1) != 0;
		// Without bit 2, age is minutes before now. For example, age 60 gives a cutoff of now
		// minus 3600000 ms. Files modified after the cutoff are kept.
		if(chkDate && (strg & 2) == 0) {
			Date dd = new Date();
			age = dd.getTime() - age*60000L;
		}
		for(i = 0; i < n; i++) {
			v = new File(path,s[i]);
			aboutDelete = v.isFile();
			if(aboutDelete) {
				if(chkPref || chkSuf) {
					String nm = s[i].toUpperCase();
					if(chkPref && nm.startsWith(pref) == false)
						aboutDelete = false;
					if(chkSuf && nm.endsWith(suf) == false)
						aboutDelete = false;
				}
				if(chkDate) {
					fd = v.lastModified();
					if(fd > age)
						aboutDelete = false;
				}
				if(aboutDelete)
					v.delete();
			}
		}
	}
	/** strg: 0 - none. 1 - \r\n. 2 - \r. 3 - \n. 4 - native. 
	 * 0x10000 - EOL code at high word. @see {@link #getEOLAtHigh16(int)}*/
	public static String getEOLString(int strg) {
		String s = null;
		// Only the low three bits are used. For example, 0x10003 still selects "\n".
		int k = strg & 7;
		// Native EOL maps to "\n" when DVLog.IsUNIX() is true and to "\r\n" otherwise. Values 5..7
		// also take this path.
		if( (k & 4) != 0) {
			if(DVLog.IsUNIX())
				k = 3;
			else
				k = 1;
		}
		switch(k) {
		case 0: s = "";break;
		case 1: s = "\r\n";break;
		case 2:s  = "\r";break;
		case 3:s  = "\n";break;
		}
		return s;
	}
	
	/**
	 * Replaces #name# in the pattern with the value of property name
	 * @param p - pattern for substitution
	 * @param v - Properties as subsitution map
	 * @return substituted string
	 */
	public static String MakeSubstitution(String p, Properties v) {
		// j holds the position of an opening '#' that is waiting for its closer. A name without a
		// property turns its closing '#' into the new opener. For example, "#no#X#" with only X
		// defined replaces "#X#". A '#' left unpaired stays in the text.
		if(p == null)
			return p;
		int k;
		int j = -1;
		String s,w;
		for(int i = 0; i < p.length();) {
			k = p.indexOf('#', i);
			if(k < 0) break;
			i = k+1;
			if(j >= 0) {
				s = p.substring(j+1,k);
				w = v.getProperty(s);
				if(w == null)
					j = k;
				else {
					p = p.substring(0, j) + w + p.substring(i);
					// Scanning resumes after the inserted value, so any '#' inside a value is not
					// expanded again.
					i = j + w.length();
					j = -1;
				}
			} else
				j = k;
		}
		return p;
	}

	/** Заменяет ' на `, чтобы строку можно было передать SQL-серверу
	 * @param message
	 * @return
	 */
	public static String SQLFilter(String message){
		if (message == null) {
			return null;
		}
		char content[]=new char[message.length()];
		message.getChars(0,message.length(),content,0);
		StringBuilder result=new StringBuilder(content.length+50);
		for (int i = 0; i < content.length; i++) {
			switch (content[i]) {
			case '\'':
				result.append('`');
				break;
			default:
				result.append(content[i]);
			}
		}
		return result.toString();
	}


	/**
	 * Экранирует <, >, " и & для HTML
	 * @param message
	 * @return
	 */
	public static String HTMLFilter(String message){
		if (message == null) {
			return null;
		}
		char content[]=new char[message.length()];
		message.getChars(0,message.length(),content,0);
		StringBuilder result=new StringBuilder(content.length+50);
		for (int i = 0; i < content.length; i++) {
			switch (content[i]) {
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '&':
				result.append("&amp;");
				break;
			default:
				result.append(content[i]);
			}
		}
		return result.toString();
	}
	
	/** обратное преобразование к HTMLFilter
	 * @param message
	 * @return
	 */
	public static String deHTMLFilter(String message){
		if (message == null) {
			return null;
		}
		char content[]=new char[message.length()];
		message.getChars(0,message.length(),content,0);
		// One pass only, so "&amp;lt;" becomes "&lt;" and not "<", which matches a single
		// HTMLFilter pass.
		StringBuilder result=new StringBuilder(content.length);
		char c;
		int i,k,cl;
		cl = content.length;
		for (i = 0; i < cl; i++) {
			// Only &lt; &gt; &amp; &quot; are decoded. i+3<cl requires at least three characters
			// after '&'. Any other '&' is copied as it is.
			if(content[i] == '&' && i+3 < cl) {
				k = i+1;
				c = content[k];
				if(c=='l' && content[k+1]=='t' && content[k+2] == ';') {
					result.append('<');
					i += 3;
				} else if(c=='g' && content[k+1]=='t' && content[k+2] == ';') {
					result.append('>');
					i += 3;
				} else if(c=='a' && content[k+1]=='m' && content[k+2] == 'p' && k+3 < cl 
					&& content[k+3]== ';') {
					result.append('&');
					i += 4;
				} else if(c=='q' && k+4 < cl && content[k+1]=='u' && content[k+2] == 'o' && content[k+3]=='t' && content[k+4]==';') {
					result.append('"');
					i += 5;
				} else
					result.append('&');
			} else
				result.append(content[i]);
		}
		return result.toString();
	}
	
	/**
	 * Demonstration: prints a pattern before and after MakeSubstitution with three properties,
	 * after DVLog.DVLogTestInit has been called.
	 */
	public static void main(String[] args) throws IOException {
		DVLog.DVLogTestInit();
		Properties p = new Properties();
		p.setProperty("DVCON_ODS", "!(SQLINITSTRING=use+20ODS,URL_DRIVER=ASE,URL_SERVER_PARS=TCP+2C10.46.0.138+2C4100,user=input_user,REPEAT_COUNT=300,URL_SERVER=FAST,AUX_PREFIX=SYS..,DB_ALIAS=ODS,password=PASSWORD_PLACEHOLDER,REPEAT_TIME=10,DB_NAME=ODS)");
		p.setProperty("DVCON_IWS", "!(SQLINITSTRING=use+20ODS,URL_DRIVER=ASE,URL_SERVER_PARS=TCP+2C10.46.0.138+2C4100,user=input_user,REPEAT_COUNT=300,URL_SERVER=FAST,AUX_PREFIX=SYS..,DB_ALIAS=ODS,password=PASSWORD_PLACEHOLDER,REPEAT_TIME=10,DB_NAME=IWS)");
		p.setProperty("VROOTPATH", "MyPath");
		String	o3 = "Verwahrer #VROOTPATH# #DVCON_ODS# #DVCON_IWS#";
		String n = DataOrgano.MakeSubstitution(o3,p);
		System.out.println("Orig:"+o3);
		System.out.println("Res:"+n);
	}

}
