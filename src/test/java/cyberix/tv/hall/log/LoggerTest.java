/*
 * Checks that with Logger enabled and its file flag cleared, one log call deletes an existing
 * *_log.txt on the sdcard, writes a new log file holding the message and a time stamp, and sends
 * the same text to logcat under tag hall. off turns both flags back off after the test.
 */
package cyberix.tv.hall.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cyberix.tv.hall.update.StorageUtils;
import cyberix.tvjl.hall.Tv;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
	@After
	public void off() {
		Logger.enabled = false;
		Logger.fileCreated = false;
	}

	/** The time stamped on a line, as milliseconds since 1970. */
	static long stamp(String line) throws Exception {
		// Parses the text after "time = " as yyyy-MM-dd HH:mm:ss in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(line.substring(line.indexOf("time = ") + 7)).getTime();
	}

	@Test
	public void withLoggingOnEachLineGoesToLogcatAndAFreshLogFile() throws Exception {
		Tv.mountStorage();
		StorageUtils.initHallPath();
		// A file matching the log name pattern is planted, so the test can see old logs removed
		// when the new file is made.
		File old = new File("sdcard/01_02_03_log.txt");
		old.createNewFile();
		Logger.enabled = true;
		Logger.fileCreated = false;

		Logger.log("hello");

		assertFalse(old.exists());
		File[] logs = new File("sdcard").listFiles((dir, name) -> name.endsWith("_log.txt"));
		assertEquals(1, logs.length);
		String line = Files.readAllLines(logs[0].toPath()).get(0);
		assertTrue(line, line.startsWith("hello  time = "));
		// The stamp must lie within one minute of now.
		assertTrue(line, Math.abs(stamp(line) - System.currentTimeMillis()) < 60000);
		String logcat = ShadowLog.getLogsForTag("hall").get(0).msg;
		// The logcat line has three spaces before time, one more than the file line.
		assertEquals("hello   time = " + line.substring(line.indexOf("time = ") + 7), logcat);
	}
}
