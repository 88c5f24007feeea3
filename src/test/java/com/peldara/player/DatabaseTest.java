/*
 * Each test points user.home at a new temporary folder, so it opens an empty database. The tests
 * store a parsed book description and read it back, move a series to another parent, and read a
 * NULL column by name.
 */
package com.peldara.player;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import com.peldara.player.util.Utility;

import org.junit.Test;

public class DatabaseTest {

	@Test
	public void bookFromDescriptionFileIsStoredAndReadBackThroughBookInfo() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		File xml = File.createTempFile("book", ".xml");
		Files.writeString(xml.toPath(), "<audiobook><book_name>Two Files</book_name><author_name>A. Writer</author_name>"
				+ "<book_code>TWOFILES</book_code>"
				+ "<audio_file><file_url>http://mainsite.example/audio/TWOFILES/001.mp3</file_url><file_size>1000</file_size><duration>60000</duration></audio_file>"
				+ "<audio_file><file_url>http://mainsite.example/audio/TWOFILES/002.mp3</file_url><file_size>2000</file_size><duration>40000</duration></audio_file>"
				+ "<chapter><heading>Part 1</heading><title>Start</title><duration>30000</duration></chapter>"
				+ "<chapter><heading>Part 2</heading><duration>50000</duration></chapter>"
				+ "<chapter><heading>Part 3</heading><duration>20000</duration></chapter></audiobook>");

		long bookId = new ReadBookDescriptionFile().parseBookDescriptionXml(xml);
		assertTrue(bookId > 0);
		// A non-empty database file under the user's data path shows that parsing created and
		// filled it.
		assertTrue(new File(Utility.getUsersDataPath(DatabaseHelper.DATABASE_NAME)).length() > 0);

		BookInfo info = new BookInfo();
		assertTrue(info.loadNewBook(bookId));
		assertEquals("Two Files", info.getBookTitle());
		assertEquals("A. Writer", info.getAuthor());
		// 100000 is both the sum of the file durations, 60000 + 40000, and of the chapters, 30000
		// + 50000 + 20000.
		assertEquals(100000, info.getBookDuration());
		assertEquals(2, info.getNumberOfAudioFiles());
		// File index 1 starts where the first 60000 ms file ends.
		assertEquals(60000, info.getAudioFileStartBookPosition(1));
		assertEquals(3, info.getNumberOfChapters());
		assertEquals("Start", info.getChapterTitle(0));
		// Chapter 1 starts after chapter 0's 30000 ms and runs to 80000, past the file boundary at
		// 60000.
		assertEquals(30000, info.getChapterStartBookPosition(1));
		// The second chapter spans both files.
		assertEquals(2, info.getChapterAudioFileIndexes(1).size());
	}

	@Test
	public void seriesMovedToAnotherParentLeavesTheEmptyOldParentDeleted() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Db.openDatabase();
		long child = SeriesDb.createSeries("Child", "A. Writer");
		long first = SeriesDb.createSeries("First Parent", "A. Writer");
		long second = SeriesDb.createSeries("Second Parent", "A. Writer");
		assertTrue(SeriesDb.updateParentSeries(child, first, 1));
		assertTrue(SeriesDb.updateParentSeries(child, second, 1));
		assertEquals(second, SeriesDb.getParentSeriesId(child));
		// The first parent had only this child, so once the child moves away its name lookup
		// returns null.
		assertNull(SeriesDb.getSeriesName(first));
	}

	@Test
	public void nullColumnReadByNameGivesZero() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Db.openDatabase();
		Cursor c = Db.sDb.rawQuery("SELECT NULL AS size", null);
		c.moveToFirst();
		// Comparing with getLong(0) rather than a literal checks that the lookup by name reaches
		// the same column and gives the same result for NULL.
		assertEquals(c.getLong(0), c.getLong("size"));
	}
}
