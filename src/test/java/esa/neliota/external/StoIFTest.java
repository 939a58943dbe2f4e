/*
 * Checks StoIF against real files in a JUnit temporary folder, which the rule creates fresh for
 * each test and removes afterwards. One test builds a small tree to check sorted listing,
 * extension filtering, null for a missing directory, extension stripping and the two delete modes.
 * The other writes files of known byte counts and checks that each size unit divides by another
 * factor of 1024.
 */
package esa.neliota.external;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoIFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes exactly the given number of zero bytes, so each expected size follows from the count
	 * alone.
	 */
	private static void write(File f, int bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void listsEntryNamesSortedAndByExtension() throws IOException {
		StoIF sto = new StoIF();
		String root = tmp.getRoot().getPath();
		String plan = root + "/20170601/block_01";
		assertTrue(sto.createDirectory(plan));
		// A second call on an existing path still returns true: mkdirs fails, but isDirectory
		// holds.
		assertTrue(sto.createDirectory(plan));
		write(new File(root, "b_RED.dat"), 1);
		write(new File(root, "a_RED.dat"), 1);
		write(new File(root, "a_RED.properties"), 1);

		// Names sort as plain strings, so the digit-led directory comes first and ".dat" precedes
		// ".properties" for the same prefix.
		assertArrayEquals(new String[] {"20170601", "a_RED.dat", "a_RED.properties", "b_RED.dat"},
				sto.GetContents(root).toArray());
		assertArrayEquals(new String[] {"a_RED.dat", "b_RED.dat"}, sto.GetContentsByExtension(root, ".dat").toArray());
		assertNull(sto.GetContents(root + "/missing"));
		assertNull(sto.GetContentsByExtension(root + "/missing", ".dat"));
		assertEquals("a_RED", sto.getNameNoExtension(root + "/a_RED.properties"));

		// The first call refuses because block_01 is inside; the second deletes block_01
		// recursively, then the directory itself.
		assertEquals(StoIF.IS_NOT_EMPTY, sto.deleteDirectory(root + "/20170601", false));
		assertEquals(StoIF.SUCCESS, sto.deleteDirectory(root + "/20170601", true));
		assertFalse(sto.directoryExists(root + "/20170601"));
	}

	@Test
	public void sizesAreInPowersOf1024() throws IOException {
		StoIF sto = new StoIF();
		File dir = tmp.newFolder("plan");
		File sub = new File(dir, "R");
		assertTrue(sub.mkdir());
		write(new File(dir, "f1"), 3072);
		write(new File(sub, "f2"), 1024 * 1024);

		assertEquals(3.0, sto.getFileSize(new File(dir, "f1").getPath(), StoIF.KILOBYTE), 1e-12);
		// (1048576 + 3072) / 1048576 = 1 + 3/1024 megabytes; the file inside R is reached through
		// the recursion in getDirectoryBytes.
		assertEquals(1.0 + 3.0 / 1024, sto.getDirectorySize(dir.getPath(), StoIF.MEGABYTE), 1e-12);
		assertEquals(1024 * 1024 + 3072, sto.getDirectorySize(dir.getPath(), StoIF.BYTE), 1e-12);
		Files.createSymbolicLink(new File(sub, "link").toPath(), new File(dir, "gone").toPath());	// a link to nothing lists no entries
		// The dangling link is not a file and lists as null, so getDirectoryBytes adds zero for it
		// and the total is unchanged.
		assertEquals(1024 * 1024 + 3072, sto.getDirectorySize(dir.getPath(), StoIF.BYTE), 1e-12);
		// Unit 5 lies above TERABYTE, so -1 comes back before any size is read.
		assertEquals(-1, sto.getDirectorySize(dir.getPath(), 5), 0);
		assertEquals(-1, sto.getDirectorySize(dir.getPath() + "/missing", StoIF.GIGABYTE), 0);
		assertEquals(-1, sto.getFileSize(dir.getPath() + "/missing", StoIF.BYTE), 0);
		double totalGB = sto.getVolumeTotalSpace(dir.getPath(), StoIF.GIGABYTE);
		// One unit step is one more division by 1024, so terabytes equal gigabytes / 1024.
		assertEquals(totalGB / 1024, sto.getVolumeTotalSpace(dir.getPath(), StoIF.TERABYTE), 1e-9);
	}
}
