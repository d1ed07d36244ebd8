/*
 * Tests the static logger DVLog: the levelled, timestamped log file and its rate-limited messages,
 * child process output logged through line filters, signal files that wake, break or stop a wait,
 * a looper that replaces busy workers, task dispatch, reflective class loading, and saved start
 * parameters. DVLog keeps global state, so freshLog closes any open log, clears outputFile, opens
 * a new log in the temporary folder and clears the break flags before each test. closeLog resets
 * the flags and Runner afterwards.
 */
package com.beltetro.core;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DVLogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private String dir;

	@Before
	public void freshLog() {
		dir = folder.getRoot().getPath();
		DVLog.DVLogClose();
		DVLog.outputFile = null;
		DVLog.DVLogInit(dir);
		DVLog.resetBreakFlags(0);
	}

	@After
	public void closeLog() {
		DVLog.DVLogClose();
		DVLog.resetBreakFlags(0);
		DVLog.Runner = null;
	}

	private static String log() throws Exception {
		DVLog.DVLogClose();
		return new String(Files.readAllBytes(new File(DVLog.getCurrentLogName()).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Counts overlapping occurrences, because each search restarts one character after the
	 * previous match.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	@Test
	public void levelledLogFileAndRateLimitedMessages() throws Exception {
		DVLog.println("plain line");
		DVLog.printlnInfo("an info");
		DVLog.printlnWarning("a warning");
		DVLog.printlnError("an error", new RuntimeException("boom", new IllegalStateException("inner")));
		// With a threshold of 3, ten calls under one key leave three lines in the log for the info
		// key and three for the error key. At threshold 1 the warning key leaves only one line.
		DVLog.setLtdThreshold(3);
		for (int i = 0; i < 10; i++) {
			DVLog.printlnInfoLtd("often", "info " + i);
			DVLog.printlnErrorLtd("fails", "error " + i);
		}
		DVLog.setLtdThreshold(1);
		for (int i = 0; i < 10; i++)
			DVLog.printlnWarningLtd("rare", "warning " + i);
		// Ending the task reports a per-key total that counts all ten calls, including the
		// suppressed ones, as "often: 10 occurrences [job]".
		DVLog.TaskEnd("job");
		String text = log();
		assertEquals(new File(dir, "genprtcl.log").getAbsolutePath(), DVLog.getCurrentLogName());
		assertTrue(text, text.startsWith("plain line\r\nInfo "));
		assertTrue(text, text.matches("(?s).*Info \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d>an info\r\n.*"));
		assertTrue(text, text.contains(">a warning\r\n"));
		assertTrue(text, text.matches("(?s).*Error [^\r\n]*an error [^\r\n]*boom[^\r\n]*CAUSED BY: [^\r\n]*inner.*"));
		assertEquals(3, count(text, "often - info"));
		assertEquals(3, count(text, "fails - error"));
		assertEquals(1, count(text, "rare - warning"));
		assertTrue(text, text.contains("often: 10 occurrences [job]"));

		// Where no numbered log file can be opened, the line goes to standard output.
		File full = folder.newFolder("full");
		// Directories take the plain log name and the numbered names 1 to 77, so none of these
		// names can be opened as a file.
		for (int i = 0; i <= 77; i++)
			assertTrue(new File(full, i == 0 ? "genprtcl.log" : "genprtc" + i + ".log").mkdir());
		DVLog.outputFile = null;
		DVLog.DVLogInit(full.getPath());
		DVLog.println("to standard output");
		DVLog.outputLevel = 0;
	}

	@Test
	public void processOutputIsLoggedThroughFilters() throws Exception {
		// stdout lines starting with "secret" are dropped, lines starting with "oops" go to the error level
		String filter = "/0/10501secret/30503oops";
		// Returns the child's exit status: printf exits with 0 and false exits with 1.
		assertEquals(0, DVLog.ProtocolizedExecuting("printf secret\\nhello\\noops\\n", 0, filter));
		assertEquals(1, DVLog.ProtocolizedExecuting("false", 0, (String) null));
		String out = new File(dir, "out.txt").getPath();
		// FiledExecuting writes the process output to the given file as it is: printf's escapes
		// become bare newlines, and no newline is added at the end.
		assertEquals(0, DVLog.FiledExecuting("printf a\\nb", 0, null, out));
		assertEquals("a\nb", new String(Files.readAllBytes(new File(out).toPath()), StandardCharsets.UTF_8));
		String text = log();
		assertTrue(text, text.matches("(?s).*Info [^\r\n]*>hello\r\n.*"));
		assertTrue(text, text.matches("(?s).*Error [^\r\n]*>oops\r\n.*"));
		assertFalse(text, text.contains(">secret"));

		// With the break flag already set, the wait on the sleeping process ends in an IOException
		// that names the interrupted command, not in an exit code.
		DVLog.breakFlags = DVLog.breakBreakFlag;
		try {
			DVLog.ProtocolizedExecuting("sleep 5", 0, (String) null);
			fail("a break did not stop the process");
		} catch (java.io.IOException e) {
			assertEquals("User-interrupted: (sleep 5)", e.getMessage());
		}
	}

	@Test
	public void signalFiles() throws Exception {
		// A wake-up file makes HaveABreak return true early and is deleted by it. The elapsed-time
		// check shows that the wait with argument 10 returned in under nine seconds.
		assertTrue(new File(dir, "dwakeup.cmd").createNewFile());
		long start = System.currentTimeMillis();
		assertTrue(DVLog.HaveABreak(10));
		assertTrue(System.currentTimeMillis() - start < 9000);
		assertFalse(new File(dir, "dwakeup.cmd").exists());
		// A break file makes HaveABreak return false and sets breakBreakFlag. The flag stays set,
		// so the next wait also returns false, until breakWaitCheckOut clears it.
		assertTrue(new File(dir, "dbreak.cmd").createNewFile());
		assertFalse(DVLog.HaveABreak(2));
		assertEquals(DVLog.breakBreakFlag, DVLog.getBreakFlags());
		assertFalse(DVLog.HaveABreak(30));
		DVLog.breakWaitCheckOut("me", DVLog.breakBreakFlag);
		assertEquals(0, DVLog.getBreakFlags());
		assertTrue(new File(dir, "dstop.cmd").createNewFile());
		assertFalse(DVLog.HaveABreak(2));
		assertEquals(DVLog.breakStopFlag, DVLog.getBreakFlags());
		DVLog.resetBreakFlags(0);
		assertFalse(DVLog.HaveABreak(1));
	}

	/** The caller's worker: waits until it is interrupted. */
	static class Worker extends VThread {
		Worker(String name) {
			super(name);
		}

		@Override
		public void run() {
			synchronized (lock) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// stopped by the looper
				}
			}
		}
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test
	public void looperKeepsAWorkerAndStopsOnTheStopFile() throws Exception {
		final List<Worker> workers = Collections.synchronizedList(new ArrayList<Worker>());
		// The factory records every worker the looper creates, so the test can count the
		// replacements.
		final ThreadMan manager = new ThreadMan() {
			@Override
			public VThread getNewVThread(String name) {
				Worker worker = new Worker(name);
				workers.add(worker);
				return worker;
			}
		};
		Thread looper = new Thread() {
			@Override
			public void run() {
				manager.dvlooper(0, 1, "W");
			}
		};
		looper.start();
		waitFor(() -> workers.size() == 1);

		// A break while the worker is idle is used up: the file is deleted and the flags return to
		// zero. After a further pause there is still no second worker.
		final File breakFile = new File(dir, "dbreak.cmd");
		assertTrue(breakFile.createNewFile());
		waitFor(() -> !breakFile.exists() && DVLog.getBreakFlags() == 0);
		Thread.sleep(1500);
		assertEquals(0, DVLog.getBreakFlags());
		assertEquals(1, workers.size());

		// Once marked busy through setOptions, the worker is replaced on the next break: a new
		// worker appears and the old one has ended.
		workers.get(0).setOptions("busy");
		assertTrue(breakFile.createNewFile());
		waitFor(() -> workers.size() == 2);
		assertFalse(workers.get(0).isAlive());
		workers.get(1).setOptions("busy");
		assertTrue(breakFile.createNewFile());
		waitFor(() -> workers.size() == 3);

		// A stop file ends the looper, after which every worker, each named W, must also have
		// finished.
		assertTrue(new File(dir, "dstop.cmd").createNewFile());
		looper.join(10000);
		assertFalse(looper.isAlive());
		for (Worker worker : workers) {
			assertEquals("W", worker.getName());
			worker.join(2000);
			assertFalse(worker.isAlive());
		}
	}

	@Test
	public void tasksAndReflectiveLoading() throws Exception {
		// Without a Runner, executeTask returns -1. Once a Runner is set, it receives the command
		// and its result is returned.
		assertEquals(-1, DVLog.executeTask("any"));
		final List<String> ran = new ArrayList<String>();
		DVLog.Runner = new DVTask() {
			public int DVTaskExecute(String commandLine) {
				ran.add(commandLine);
				return commandLine.length();
			}
		};
		assertEquals(3, DVLog.executeTask("abc"));
		// The poly form splits on commas outside brackets, trims the parts, skips the empty one
		// and hands each part to the Runner in order, as the ran list shows.
		assertEquals(6, DVLog.executePolyTask("a, f(x,y) ,,bc"));
		assertEquals(Arrays.asList("abc", "a", "f(x,y)", "bc"), ran);

		// getClassInstance tries the package prefixes in turn until one loads. The smart form
		// takes the prefixes as one semicolon-separated string and accepts a bracketed suffix
		// after the class name.
		assertTrue(DVLog.getClassInstance(2, "UniVector", new String[] {"no.such.", "com.beltetro.core."}) instanceof UniVector);
		assertTrue(DVLog.getClassInstanceSmart("no.such.;com.beltetro.core.", "UniVector (16)") instanceof UniVector);
		try {
			DVLog.getClassInstance(1, "None", new String[] {"no.such."});
			fail("a missing class was loaded");
		} catch (Exception e) {
			assertEquals("{[no.such.None]java.lang.ClassNotFoundException: no.such.None}", e.getMessage());
		}
	}

	@Test
	public void startParametersAreSavedAndLoaded() {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir);
		try {
			// Arguments before the start index are skipped, and a newline inside an argument comes
			// back as a space. When nothing follows the skipped part, loading gives an empty
			// array.
			DVLog.saveStartParameters(new String[] {"skip", "a b", "c\nd"}, 1);
			assertEquals("[a b, c d]", Arrays.toString(DVLog.loadStartParameters()));
			DVLog.saveStartParameters(new String[] {"skip"}, 1);
			assertEquals(0, DVLog.loadStartParameters().length);
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
