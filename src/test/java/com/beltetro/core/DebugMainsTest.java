/*
 * Checks that the main methods of DVVBA, DataOrgano, UniVector and DVLog exit with 0 and print the
 * expected fragments.
 */
package com.beltetro.core;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The debug entry points, each run as its own process in a temporary working folder. */
public class DebugMainsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds the command from the running JVM's java binary and class path and merges stderr into
	 * stdout in a fresh file. Fails unless the exit code is 0, then returns the file's text.
	 */
	private String run(Class<?> main, String... args) throws Exception {
		String[] command = new String[4 + args.length];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = main.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		File output = folder.newFile();
		Process process = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(output).start();
		assertEquals(0, process.waitFor());
		return new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void theFourMainsRunToTheirEnd() throws Exception {
		assertTrue(run(DVVBA.class).contains("DLumo=15"));
		String substituted = run(DataOrgano.class);
		assertTrue(substituted, substituted.contains("Res:Verwahrer MyPath !(SQLINITSTRING=use+20ODS,"));
		assertFalse(substituted, substituted.contains("Res:Verwahrer #VROOTPATH#"));
		String listed = run(UniVector.class);
		assertTrue(listed, listed.startsWith("Original"));
		assertTrue(listed, listed.contains("Unfiltered Kanone"));
		// DVLog's main echoes its parameters, the second one as 1>b c<. It also reports user.dir,
		// which must equal the working folder set for the process.
		String started = run(DVLog.class, "a", "b c");
		assertTrue(started, started.contains("Main has 2 parameters"));
		assertTrue(started, started.contains("1>b c<"));
		assertTrue(started, started.contains("user.dir=" + folder.getRoot().getPath()));
	}
}
