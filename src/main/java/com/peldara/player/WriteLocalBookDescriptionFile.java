/*
 * Exports one book's stored details, audio file list and chapter list as a UTF-8 XML document in
 * the user's descriptions directory. The public method opens the database, hands the work to the
 * private writer, closes the database, and shows a toast if the writer reports failure. The writer
 * reads the book row first, then queries audio files and then chapters, reusing one cursor
 * variable and closing each cursor before the next query. Every value is wrapped in a CDATA
 * section, and most optional elements are left out when their value is missing, empty or zero.
 */
package com.peldara.player;

import com.peldara.player.skin.Toast;
import com.peldara.player.util.Utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class WriteLocalBookDescriptionFile
{
    // -----------------
    // Private constants
    // -----------------

    private static final String TAG = "WriteLocalBookDescriptionFile";

    /**
     * Resolved once when the class loads; the trailing separator lets a file name be appended
     * directly when the full path is built.
     */
    private static final String BOOK_DESCRIPTION_FILE_DIRECTORY = 
        Utility.getUsersDataPath("descriptions" + File.separator);
    private static final String XML_DECLARATION =
     "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    /**
     * Each element line ends with CRLF; the closing root tag is written without one.
     */
    private static final String NEW_LINE = "\r\n";
    /**
     * CDATA wrapping lets characters such as < and & in names be written without XML escaping.
     */
    private static final String DATA_START = "<![CDATA[";
    private static final String DATA_END = "]]>";

    // -------------------------
    // Public interface
    // -------------------------

    // Write book description to file - parameter is local id of book in database
    public void writeBookDescriptionFile (long bookId)
    {
        // The writer catches its own exceptions and returns false, so this catch mainly receives
        // failures from opening or closing the database or from showing the toast.
        try
        {
            // Open the database
            Db.openDatabase();

            // Write XML file
            boolean result = writeXmlFile(bookId);

            // Close database
            Db.closeDatabase();

            // False covers a directory that cannot be created, an unknown book id, a null book
            // name, or any exception during writing; success is reported by the writer itself.
            if (result == false)
                Toast.showMsg ("Unable to write book description file", 3);
        }

        catch (Exception e)
        {
            Trap.display (e);
        }
    }

    // --------------------------
    // Private methods
    // --------------------------

    private boolean writeXmlFile (long bookId)
    {
        // Returns true only after the whole document has been written, flushed and closed; any
        // exception on the way returns false instead.
        try
        {
            // Ensure descriptions directory has been created
            if (Utility.createDirectory(BOOK_DESCRIPTION_FILE_DIRECTORY) == false)
                return false;

            // Get data from database
            Cursor cursor;
            String str;
            cursor = BookDb.getBook (bookId);
            // An empty query leaves the cursor after the last row, which means no book has this
            // id; the cursor is closed on each early return.
            if (cursor.isAfterLast())
            {
                cursor.close();
                return false; // no book found
            }
            
            // The book name is the only required field, because the output file name is derived
            // from it.
            String bookName = cursor.getString("book_name");
            if (bookName == null)
            {
                cursor.close();
                return false; // no book name found
            }

            // Two books whose names reduce to the same string map to the same file, and
            // FileOutputStream replaces any existing file with that name.
            String bookDescriptionFileName = BOOK_DESCRIPTION_FILE_DIRECTORY +
                Utility.removeSpacesAndSymbols(bookName) + ".xml";

            // Create new file
            File bookDescriptionFile =  new File (bookDescriptionFileName);
            FileOutputStream fileOutputStream;
            fileOutputStream = new FileOutputStream (bookDescriptionFile);
            BufferedOutputStream bufferedOutputStream;
            bufferedOutputStream = new BufferedOutputStream (fileOutputStream);
            OutputStreamWriter outputStreamWriter;
            // Characters are encoded as UTF-8 to match the declaration, buffered, then passed to
            // the file stream; closing the writer also closes the streams beneath it.
            outputStreamWriter = new OutputStreamWriter(bufferedOutputStream, "utf8");

            // Write header information to file
            outputStreamWriter.write(XML_DECLARATION + NEW_LINE);
            // The audiobook root element stays open until the book, audio file and chapter
            // elements have all been written.
            outputStreamWriter.write("<audiobook>" + NEW_LINE);
            outputStreamWriter.write("<book_name>");
            outputStreamWriter.write(DATA_START);
            outputStreamWriter.write(bookName);
            outputStreamWriter.write(DATA_END);
            outputStreamWriter.write("</book_name>" + NEW_LINE);
            str = cursor.getString("author_name");
            if (str != null && !str.equals(""))
            {
                outputStreamWriter.write("<author_name>");
                outputStreamWriter.write(DATA_START);
                outputStreamWriter.write(str);
                outputStreamWriter.write(DATA_END);
                outputStreamWriter.write("</author_name>" + NEW_LINE);
            }
            str = cursor.getString("narrator_name");
            if (str != null && !str.equals(""))
            {
                outputStreamWriter.write("<narrator_name>");
                outputStreamWriter.write(DATA_START);
                outputStreamWriter.write(str);
                outputStreamWriter.write(DATA_END);
                outputStreamWriter.write("</narrator_name>" + NEW_LINE);
            }
            str = cursor.getString("publisher");
            if (str != null && !str.equals(""))
            {
                outputStreamWriter.write("<publisher>");
                outputStreamWriter.write(DATA_START);
                outputStreamWriter.write(str);
                outputStreamWriter.write(DATA_END);
                outputStreamWriter.write("</publisher>" + NEW_LINE);
            }
            str = cursor.getString("copyright");
            if (str != null && !str.equals(""))
            {
                outputStreamWriter.write("<copyright>");
                outputStreamWriter.write(DATA_START);
                outputStreamWriter.write(str);
                outputStreamWriter.write(DATA_END);
                outputStreamWriter.write("</copyright>" + NEW_LINE);
            }
            str = cursor.getString("image_local_file_name");
            if (str != null && !str.equals(""))
            {
                // The image_local_file_name column is written under the shorter element name
                // image_file_name.
                outputStreamWriter.write("<image_file_name>");
                outputStreamWriter.write(DATA_START);
                outputStreamWriter.write(str);
                outputStreamWriter.write(DATA_END);
                outputStreamWriter.write("</image_file_name>" + NEW_LINE);
            }
            // Series information, only if the book belongs to a series
            long seriesId = cursor.getLong("series_id");
            // A series id of -1 marks a book with no series; otherwise the name is looked up
            // separately, and the sequence number is written only together with a non-empty series
            // name.
            if (seriesId != -1L)
            {
                str = SeriesDb.getSeriesName (seriesId);
                if (str != null && !str.equals(""))
                {
                    outputStreamWriter.write("<series_name>");
                    outputStreamWriter.write(DATA_START);
                    outputStreamWriter.write(str);
                    outputStreamWriter.write(DATA_END);
                    outputStreamWriter.write("</series_name>" + NEW_LINE);
                    outputStreamWriter.write("<series_sequence>");
                    outputStreamWriter.write(DATA_START);
                    outputStreamWriter.write(String.valueOf(cursor.getInt(
                        "series_sequence")));
                    outputStreamWriter.write(DATA_END);
                    outputStreamWriter.write("</series_sequence>" + NEW_LINE);
                }
            }
            // Closed here because the same variable is reassigned to the audio file query next.
            cursor.close();

            // Write audio file information to file
            cursor = AudioFileDb.getAudioFiles (bookId);
            // One audio_file element per row in query order; an empty result writes no audio
            // elements at all.
            while (!cursor.isAfterLast())
            {
                outputStreamWriter.write("<audio_file>" + NEW_LINE);
                str = cursor.getString("local_name");
                // Only null is skipped here, so an empty local name still produces an empty
                // file_name element, unlike the stricter book fields.
                if (str != null)
                {
                    outputStreamWriter.write("<file_name>");
                    outputStreamWriter.write(DATA_START);
                    outputStreamWriter.write(str);
                    outputStreamWriter.write(DATA_END);
                    outputStreamWriter.write("</file_name>" + NEW_LINE);
                }
                long longVal = cursor.getLong("file_size");
                // A zero size or duration is treated as unknown and omitted; the audio_file
                // wrapper is still written even when every child is left out.
                if (longVal != 0)
                {
                    outputStreamWriter.write("<file_size>");
                    outputStreamWriter.write(DATA_START);
                    outputStreamWriter.write(String.valueOf(longVal));
                    outputStreamWriter.write(DATA_END);
                    outputStreamWriter.write("</file_size>" + NEW_LINE);
                }
                int intVal = cursor.getInt("duration");
                if (intVal != 0)
                {
                    outputStreamWriter.write("<duration>");
                    outputStreamWriter.write(DATA_START);
                    outputStreamWriter.write(String.valueOf(intVal));
                    outputStreamWriter.write(DATA_END);
                    outputStreamWriter.write("</duration>" + NEW_LINE);
                }
                outputStreamWriter.write("</audio_file>" + NEW_LINE);
                cursor.moveToNext();
            }
            cursor.close();

            // Write chapter information to file
            cursor = ChapterDb.getChapters (bookId);
            // One chapter element per row, using the same omission rules as the audio files: null
            // text and zero duration are skipped.
            while (!cursor.isAfterLast())
            {
                outputStreamWriter.write("<chapter>" + NEW_LINE);
                str = cursor.getString("chapter_heading");
                if (str != null)
                {
                    outputStreamWriter.write("<heading>");
                    outputStreamWriter.write(DATA_START);
                    outputStreamWriter.write(str);
                    outputStreamWriter.write(DATA_END);
                    outputStreamWriter.write("</heading>" + NEW_LINE);
                }
                str = cursor.getString("chapter_title");
                if (str != null)
                {
                    outputStreamWriter.write("<title>");
                    outputStreamWriter.write(DATA_START);
                    outputStreamWriter.write(str);
                    outputStreamWriter.write(DATA_END);
                    outputStreamWriter.write("</title>" + NEW_LINE);
                }
                // Chapter duration is read as a long, whereas audio file duration is read as an
                // int.
                long longVal = cursor.getLong("duration");
                if (longVal != 0)
                {
                    outputStreamWriter.write("<duration>");
                    outputStreamWriter.write(DATA_START);
                    outputStreamWriter.write(String.valueOf(longVal));
                    outputStreamWriter.write(DATA_END);
                    outputStreamWriter.write("</duration>" + NEW_LINE);
                }
                outputStreamWriter.write("</chapter>" + NEW_LINE);
                cursor.moveToNext();
            }
            cursor.close();

            // Terminate and close file
            outputStreamWriter.write("</audiobook>");
            // The buffered layer holds bytes until flushed; flush and close push the final tag to
            // disk and release the file.
            outputStreamWriter.flush();
            outputStreamWriter.close();

            // The success message is shown here, so the caller only needs to report failures.
            Toast.showMsg ("Book description has been successfully saved",
                3);
        }
        catch (Exception e)
        {
            // The error text is logged only in debug builds; otherwise the failure surfaces solely
            // through the caller's toast.
            if (BuildOptions.isDebugBuild())
                Log.i (TAG, "Error writing book description file " + e.getMessage());
            return false;
        }

        // All done
        return true;
    }
}
