/*
 * Tests reading sectioned configuration files through ConfigReader and ConfigTier: section and key
 * lookups, merging of included files, editing and saving, change detection, byte order marks and
 * missing files. Each test writes its input into a fresh temporary folder. Results are compared
 * through dump, which flattens a whole structure into one string.
 */
package com.beltetro.conf;

import static org.junit.Assert.*;

import com.beltetro.core.DVLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTierTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the head bytes raw and then the text as UTF-8, so a test can put a byte order mark
	 * before the content. Returns the file's path for the readers.
	 */
	private String write(String name, byte[] head, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(head);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file.getPath();
	}

	private String write(String name, String text) throws Exception {
		return write(name, new byte[0], text);
	}

	/**
	 * Flattens a configuration into [section] followed by key=value; for each entry, for example
	 * [main]port=81;, so a whole structure can be checked in one assertion.
	 */
	static String dump(ConfigStructure config) {
		StringBuilder s = new StringBuilder();
		for (int n = 0; n < config.globalSize(); n++) {
			s.append('[').append(config.globalGetName(n)).append(']');
			for (int m = 0; m < config.nodeSize(n); m++)
				s.append(config.nodeGetKey(n, m)).append('=').append(config.nodeGetValue(n, m)).append(';');
		}
		return s.toString();
	}

	@Test
	public void readMergeEditAndSave() throws Exception {
		write("second.cfg", "[main]\r\nport=81\r\n[extra]\r\nmode=fast\r\n");
		String first = write("first.cfg", "[main]\r\nhost=localhost\r\nport=80\r\n- comment\r\n[include]\r\nlevel1=second.cfg\r\n");
		ConfigReader reader = new ConfigReader(first, 0);
		int main = reader.globalIndexOf("main");
		assertEquals(0, main);
		assertEquals("80", reader.nodeGetValue(main, "port"));
		assertEquals(1, reader.nodeIndexOf(main, "port"));
		assertEquals(-1, reader.globalIndexOf("none"));

		// In the merged tier the included file's port=81 replaces the first file's port=80. Its
		// new [extra] section is appended after the existing sections, as the expected dump shows.
		ConfigTier tier = ConfigTier.getMultiLevelConfigTier(folder.getRoot().getPath(), first, "include", "level");
		assertEquals("[main]host=localhost;port=81;[include]level1=second.cfg;[extra]mode=fast;", dump(tier));
		assertFalse(tier.wasUpdated());

		int extra = tier.addNode("extra");
		assertEquals(2, extra);
		tier.addElement(extra, "size", "9");
		Properties properties = new Properties();
		properties.setProperty("user", "ann");
		ConfigTier.replaceNodeProperties(tier, "include", properties);
		tier.clearNode("main");
		tier.addOrReplaceNode("last", new com.beltetro.core.UniVector());
		String saved = new File(folder.getRoot(), "saved.cfg").getPath();
		tier.save(saved);
		assertEquals("[main][include]user=ann;[extra]mode=fast;size=9;[last]", dump(ConfigTier.getSimpleConfigTier(saved)));
		assertEquals("ann", ConfigTier.getNodeProperties(tier, "include").getProperty("user"));

		// Moving the first file's modification time a minute ahead makes both the tier and the
		// plain reader report an update, even though the file's content is unchanged.
		assertTrue(new File(first).setLastModified(System.currentTimeMillis() + 60000));
		assertTrue(tier.wasUpdated());
		assertTrue(reader.wasUpdated());
	}

	@Test
	public void byteOrderMarkAndLastLineWithoutNewline() throws Exception {
		String text = "[first]\nname=Ann\n[tail]\nflag\nk=v";
		String plain = write("plain.cfg", text);
		String marked = write("marked.cfg", new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, text);
		assertEquals("[first]name=Ann;[tail]flag=;k=v;", dump(new ConfigReader(plain, 0)));
		ConfigReader reader = new ConfigReader(marked, 0);
		assertEquals("[first]name=Ann;[tail]flag=;k=v;", dump(reader));
		assertEquals(0, reader.globalIndexOf("first"));
		assertEquals("v", reader.nodeGetValue(1, "k"));
	}

	@Test
	public void readingAMissingFileCreatesNothing() throws Exception {
		DVLog.DVLogInit(folder.getRoot().getPath());
		File missing = new File(folder.getRoot(), "missing.cfg");
		ConfigReader reader = new ConfigReader(missing.getPath(), 0);
		DVLog.DVLogClose();
		assertEquals(0, reader.globalSize());
		assertFalse(missing.exists());
	}
}
