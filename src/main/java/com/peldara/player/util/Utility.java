/*
 * Static helpers for a desktop media player: text formatting of elapsed times, dates and byte
 * counts, file and directory copying and deletion, file-name and extension handling, HTTP
 * connections with headers and retries, a server version check, a single-instance lock and opening
 * a URL in a browser. Date text depends on initializeTimeFormatting having run first, because it
 * caches the current year and day of year that formatDateAndTimeString compares against. Network
 * reads share one path: downloadImage and newVersionAvailable call connectWithRetry, which adds
 * the User-Agent header and an OAuth signature before connecting.
 */
package com.peldara.player.util;

import com.peldara.player.BuildOptions;
import com.peldara.player.Log;
import com.peldara.player.OAuthSupport;
import com.peldara.player.PlayerVersionsHandler;
import com.peldara.player.Preferences;
import com.peldara.player.Time;
import com.peldara.player.Trap;
import com.peldara.player.tag.MediaTagReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oauth.signpost.OAuthConsumer;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Utility {

	private static final String TAG = "Utility";

	public static final long MEGA_BYTE_VALUE = 1024l * 1024l;
	/**
	 * Integer division, so a tenth of a megabyte is 104,857 bytes, not 104,857.6.
	 */
	public static final long TENTHS_OF_MEGABYTE_VALUE = MEGA_BYTE_VALUE / 10l;
	
	/**
	 * Milliseconds, passed to setConnectTimeout and setReadTimeout for every attempt in
	 * connectWithRetry.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 25000;
	/**
	 * connectWithRetry throws once its failure count exceeds this, so a URL gets nine attempts in
	 * all.
	 */
	private static final int CONNECT_RETRY_ATTEMPTS = 8;
	/**
	 * Bound by createLock; a second process cannot bind the same port while the first holds it.
	 */
	private static final int SOCKET_PORT_NUMBER = 1234;
	/**
	 * Computed once at class load from Swing's file system view, which names the user's default
	 * documents directory.
	 */
	private static final String USERS_DATA_FOLDER = (new JFileChooser()).getFileSystemView().getDefaultDirectory() + File.separator + "Ambling Books";
	
	/**
	 * Keeps the lock socket referenced for the life of the process; releaseLock closes it and
	 * frees the port.
	 */
	private static ServerSocket unique = null;
	
	/**
	 * Set by initializeTimeFormatting; until then the cached year and day stay 0.
	 */
	private static Time sCurrentTime = null;
	private static int sCurrentYear = 0;
	private static int sCurrentYearDay = 0;
	
	private static NumberFormat sNumberFormat = NumberFormat.getIntegerInstance();
	private static NumberFormat sTwoDigitNumberFormat = NumberFormat.getIntegerInstance();
	
	static {
		// Pads minutes and seconds to two digits, so 5 prints as "05".
		sTwoDigitNumberFormat.setMinimumIntegerDigits(2);
	}
	
	/**
	 * Drops leftover milliseconds, then splits seconds: 3,725,000 ms gives 3725 s, 5 s, 62 min,
	 * then 1 h 2 min, "1:02:05"; 125,000 ms gives "2:05".
	 */
	public static String convertToTimeString(int elapsedMsTime) {
		try {
			int units = elapsedMsTime / 1000;
			int seconds = units % 60;
			int minutes = units / 60; 
			if (minutes >= 60) {
				int hours = minutes / 60;
				minutes -= (hours *60);
				return sNumberFormat.format(hours) + ":" + sTwoDigitNumberFormat.format(minutes) + ":" +
						sTwoDigitNumberFormat.format(seconds);
			} else {
				return sNumberFormat.format(minutes) + ":" + sTwoDigitNumberFormat.format(seconds);
			}
		} catch (Exception ex) {
			Trap.display(ex);
			return "";
		}
	}
	
	/**
	 * Prints the number with comma grouping whatever the locale, so 1234567 becomes "1,234,567".
	 */
	public static String convertToTimeMsString(int time){
		DecimalFormat df=new DecimalFormat();
		DecimalFormatSymbols dfs=new DecimalFormatSymbols();
		dfs.setGroupingSeparator(',');
		df.setDecimalFormatSymbols(dfs);
		
		return df.format(time);
	}

	public static String formatDateAndTimeString(Time targetTime) {
		try {
			int targetYear = targetTime.year();
			int targetYearDay = targetTime.yearDay();
			// Starts from the cached day of year and shifts it so it can be compared with the
			// target's day of year across a year boundary.
			int currentYearDay = sCurrentYearDay;
			
			if (targetYear != sCurrentYear) {
				// For a target in the previous year, adds that year's Dec 31 day number plus one:
				// target day 363, Dec 31 at 364, current day 1 gives 366, a gap of 3, so only the
				// weekday is shown.
				if (targetYear + 1 == sCurrentYear) {
					Time endOfPreviousYear = new Time(targetTime);
					endOfPreviousYear.set(31, 11, targetTime.year());
					currentYearDay = currentYearDay + endOfPreviousYear.yearDay() + 1;
				} else {
					// Any other year, earlier or later, gets a gap of at least 365 days, which
					// always falls through to the full date with year.
					currentYearDay += 730;
				}
			}
			
			String dateString;
			if (targetYearDay == currentYearDay) {
				dateString = "today";
			} else if (targetYearDay + 1 == currentYearDay) {
				dateString = "yesterday";
			} else if (currentYearDay - targetYearDay < 7) {
				dateString = "on " + targetTime.format("E");
			} else if (currentYearDay - targetYearDay < 180) {
				dateString = "on " + targetTime.format("E MMMM d");
			} else {
				dateString = "on " + targetTime.format("E MMMM d, yyyy");
			}
			
			// Lowercases the am/pm marker, e.g. "3:05pm".
			String timeString = targetTime.format("h:mma").toLowerCase();
			// When the formatted time already begins with a space, no second space is added.
			if (timeString.startsWith(" ")) {
				return dateString + " at" + timeString;
			} else {
				return dateString + " at " + timeString;
			}
			
		} catch (Exception ex) {
			Trap.display(ex);
			return "";
		}
	}
	
	/**
	 * Must run before formatDateAndTimeString; "today" stays fixed to this moment until it is
	 * called again.
	 */
	public static void initializeTimeFormatting() {
		try {
			sCurrentTime = new Time();
			sCurrentTime.setToNow();
			sCurrentYear = sCurrentTime.year();
			sCurrentYearDay = sCurrentTime.yearDay();
		} catch (Exception ex) {
			Trap.display(ex);
		}
	}
	
	public static void releaseTimeFormatting() {
		try {
			// Only the Time object is dropped; the cached year and day remain, so formatting still
			// works with the last snapshot.
			sCurrentTime = null;
		} catch (Exception ex) {
			Trap.display(ex);
		}
	}
	
	/**
	 * Deletes children depth-first before the directory itself, since a non-empty directory cannot
	 * be deleted; individual delete results are not checked.
	 */
	public static void deleteDirectory(String sPath) 
	{
		File path = new File(sPath);
		if (path.exists()) {
			File[] files = path.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
			path.delete();
		}
	}
	
	/**
	 * Returns true when the path is already a directory or mkdirs creates it with any missing
	 * parents; false when it exists as a file or creation fails.
	 */
	public static boolean createDirectory(String directoryName) {
		try {
			File file = new File(directoryName);
			if (file.isDirectory()) {
				return true;
			} 
			if (file.mkdirs()) {
				return true;
			}
			if (BuildOptions.isDebugBuild()) {
				Log.e(TAG, "Error creating directory " + directoryName);
			}
			return false;
		} catch (Exception ex) {
			Trap.display(ex, "creating directory " + directoryName);
			return false;
		}
	}
	
	/**
	 * Writes into the destination directory under the same name, truncating any existing file;
	 * returns the new absolute path, or null after reporting the exception.
	 */
	public static String copyFile(File file, String destinationDirectoryPath) {
		try {
			File dtFile = new File(appendFilePath(destinationDirectoryPath, file.getName()));
	        // try-with-resources closes both streams before the path is returned, including when a
	        // read or write throws.
	        try (InputStream in = new FileInputStream(file);
	        		OutputStream out = new FileOutputStream(dtFile)) {
	        	byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0){
	                out.write(buf, 0, len);
	            }
	        }
	        return dtFile.getAbsolutePath();
		} catch (Exception ex) {
			Trap.display(ex);
			return null;
		}
	}
	
	public static boolean isNetworkPath(String path) {
		if (path == null) {
			return false;
		} 
		// A single leading backslash, as in UNC paths, marks a network path; forward-slash paths
		// never count.
		return path.startsWith("\\");
	}
	
	/* Returns the file extension or an empty string iff there is no extension. This method is a
	 * convenience method to obtain the extension of a url and thus there is no way to distinguish 
	 * between a url that has no extension and one that has no dot at all. 
	*/
	public static String getFileExtension(String fileName) {
		try {
			int fileExtensionStartPosition = fileName.lastIndexOf(".");
			int lastSlashPosition = fileName.lastIndexOf("/");
			// A dot before the last slash belongs to a directory, so "a.b/track" has no extension;
			// only '/' is checked.
			if (lastSlashPosition > fileExtensionStartPosition) {
				fileExtensionStartPosition = -1;
			}
			if (fileExtensionStartPosition == -1) {
				return "";
			}
			return fileName.substring(fileExtensionStartPosition + 1).toLowerCase();
		} catch (Exception ex) {
			Trap.display(ex);
			return "";
		}
	}
	
	public static String getFileNameWithoutExtension(String fileName) 
	{
		try {
			int lastIndex = fileName.lastIndexOf(".");
			// Requires the dot past index 0, so ".hidden" stays whole while "a.b.mp3" becomes
			// "a.b".
			if (lastIndex > 0) {
				fileName = fileName.substring(0, lastIndex);
			}
			return fileName;
		} catch (Exception ex) {
			Trap.display(ex);
			return fileName;
		}
	}
	
	/*
	 * If the file's extension is one that plays when renamed, the file is renamed with the
	 * Ambling Book file extension (.ab) added and the renamed file is returned. Otherwise
	 * the original file is returned. 
	 */
	public static File addAudioBookFileNameExtension(File file) {
		String filePath = file.getAbsolutePath();
		String fileExtension = getFileExtension(filePath);
		// Skips names already ending in .ab so the suffix is never doubled.
		if (!fileExtension.equalsIgnoreCase("ab") &&
			audioFilePlaysWithRenamedExtension(fileExtension)) {
			File renamedFile = new File(filePath + ".ab");
			file.renameTo(renamedFile);
			return renamedFile;
		}
		return file;
	}
	
	/*
	 * Audio formats that still play after an .ab extension has been added.
	 */
	public static boolean audioFilePlaysWithRenamedExtension(String extension) {
		// Case-insensitive; only mp3, mp4 and 3gp qualify.
		if (extension.equalsIgnoreCase("mp3"))
			return true;
		if (extension.equalsIgnoreCase("mp4"))
			return true;
		if (extension.equalsIgnoreCase("3gp"))
			return true;
		return false;
	}
	
	public static void addUserAgentAndAuthenticationHeaders(HttpURLConnection connection) {
		try {
			addUserAgentHeader(connection);
			OAuthConsumer oAuthConsumer = OAuthSupport.getOAuthConsumer();
			// Signing is skipped when no consumer is configured; the User-Agent header is added
			// either way.
			if (oAuthConsumer != null) {
				oAuthConsumer.sign(connection);
			}
		} catch (Exception ex) {
			Trap.display(ex);
		}		
	}
	
	public static void addUserAgentHeader(HttpURLConnection connection) {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.d(TAG, "User-Agent header value is: Ambling BookPlayer " + BuildOptions.getEditionString() + "/" +  BuildOptions.getVersionString());
			}
			connection.addRequestProperty("User-Agent","Ambling BookPlayer " + BuildOptions.getEditionString() + "/" +  BuildOptions.getVersionString());
		} catch (Exception ex) {
			Trap.display(ex);
		}
	}
	
	// This method should only be used for debugging
	public static void logResponseBody(InputStream inputStream) {
		// Overwrites the same fixed file on each call and closes the given input stream after
		// copying it.
		try {	
			String localFileName = "/log/HttpResponse.log";
	        
			FileOutputStream outputStream = null;
			File file = new File(localFileName);
			if (!file.exists() && !file.createNewFile()) {
				throw new RuntimeException("Unable to create file " + localFileName);
			}
			outputStream = new FileOutputStream(file, false);

			String heading = "---Response Body Start---\r\n";
			String trailer = "\r\n---Response Body End---\r\n\r\n";
			outputStream.write(heading.getBytes());

			byte[] buffer = new byte[2048];
			while (true) {
				int bytesRead = inputStream.read(buffer);
				if (bytesRead <= 0) {
					break;
				}
				outputStream.write(buffer, 0, bytesRead);
			}
			inputStream.close();

			outputStream.write(trailer.getBytes());
			outputStream.close();
		} catch (Exception ex) {
			Trap.display(ex);
		} 
	}
	
	/**
	 * Truncates rather than rounds: 2,621,440 bytes gives 2 MB plus 524,288 / 104,857 = 5 tenths,
	 * "2.5 MB".
	 */
	public static String getMegaByteString(long totalFileSize) {
		long megaBytes = totalFileSize / MEGA_BYTE_VALUE;
		long tenthsOfMegaBytes = (totalFileSize - (megaBytes * MEGA_BYTE_VALUE)) / TENTHS_OF_MEGABYTE_VALUE;
		return megaBytes + "." + tenthsOfMegaBytes + " MB";
	}
	
	/**
	 * Creates the base data folder if needed but not the named subfolder.
	 */
	public static String getUsersDataPath(String directoryName) {
		return getFullPath(USERS_DATA_FOLDER, directoryName);
	}
	
	/**
	 * Uses mkdir, so only the last level is created and its parent must already exist; a null
	 * directoryName returns the parent unchanged.
	 */
	public static String getFullPath(String parentName, String directoryName) {
		File dir = new File(parentName);
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (directoryName == null) {
			return parentName;
		} else {
			return parentName + File.separator + directoryName;
		}
	}
	
	public static String getFullPath(String fileName) {
		// The absolute form of "." ends in a dot, which appendFilePath strips before joining.
		return Utility.appendFilePath((new File(".")).getAbsolutePath(), fileName);
	}
	
	/**
	 * Keeps letters and digits and capitalizes the first of each run, so "the war-of 2 worlds!"
	 * becomes "TheWarOf2Worlds"; the buffer is input-sized because output is never longer.
	 */
	public static String removeSpacesAndSymbols(String originalName) {
		try {
			int length = originalName.length();
			char[] newName = new char[length];
			int toIndex = 0;
			boolean forceUpperCase = true;
			for (int fromIndex = 0; fromIndex < length; fromIndex++) {
				char character = originalName.charAt(fromIndex);
				if (Character.isDigit(character) || Character.isLetter(character)) {
					if (forceUpperCase) {
						newName[toIndex] = Character.toUpperCase(character);
						forceUpperCase = false;
					} else {
						newName[toIndex] = character;
					}
					toIndex++;
				} else {
					forceUpperCase = true;
				}
			}
			return new String(newName).substring(0, toIndex);
		} catch (Exception ex) {
			Trap.display(ex);
			return "";
		}
	}

	public static HttpURLConnection connectWithRetry(URL url, boolean acceptEncodingGzip) {
		HttpURLConnection connection = null;
		int retryCount = 0;
		while (true) {
			try {
				connection =  (HttpURLConnection) url.openConnection();
				// Caching is turned off only in debug builds with the matching preference set.
				if (BuildOptions.isDebugBuild() && Preferences.disableLocalCache()) {
					connection.setUseCaches(false);			// disable cache to ensure current contents
				}
				// Gzip is requested only outside debug builds; callers must check Content-Encoding
				// before reading.
				if (acceptEncodingGzip && !BuildOptions.isDebugBuild()) {
					connection.setRequestProperty("Accept-Encoding", "gzip");	
				}
				// Headers go on before connect(), since request properties cannot be set on a
				// connected HttpURLConnection.
				addUserAgentAndAuthenticationHeaders(connection);
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				// On failure the loop opens a fresh connection immediately, with no delay between
				// attempts.
				connection.connect();
				return connection;
			} catch (Exception ex) {
				if (BuildOptions.isDebugBuild()) {
					Log.e(TAG, ex.getMessage());
				}
				retryCount++;
				if (retryCount > CONNECT_RETRY_ATTEMPTS) {
					// Only the last exception's message is carried into the RuntimeException, not
					// its type or cause.
					throw new RuntimeException(ex.getMessage());
				}
			}
		}
	}
	
	public static BufferedImage downloadImage(String urlString) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection connection = connectWithRetry(url, false);
		InputStream inputStream = connection.getInputStream();
		// ImageIO.read returns null when no registered reader recognizes the data, so callers may
		// get null.
		BufferedImage img = ImageIO.read(inputStream);
		inputStream.close();
		connection.disconnect(); 
		return img;
	}

	public static String truncateExtension(String url) {
		if (url == null || "".equals(url)) {
			return url;
		}		
		int extensionStartIndex = url.lastIndexOf(".");
		if (-1 == extensionStartIndex) {
			return url;
		}
		return url.substring(0, extensionStartIndex);
	}
	
	public static void openURL(String url) {
		if (url == null || "".equals(url)) {
			return;
		}
		try {
			OAuthConsumer oAuthConsumer = OAuthSupport.getOAuthConsumer();
			if (oAuthConsumer != null) {
				// Signpost's string form adds the OAuth parameters to the URL itself before it is
				// opened.
				url = oAuthConsumer.sign(url);
			}
			doOpenURL(url);
		} catch (Exception ex) {
			Trap.display(ex);
		}
	}

	public static boolean newVersionAvailable()
	{		
		try {
			PlayerVersionsHandler playerVersionsHandler = null;
			URL url = new URL("http://" + BuildOptions.getNewWebSiteName() + "/player_versions.xml"); 
			HttpURLConnection connection = connectWithRetry(url, true);
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				if (BuildOptions.isDebugBuild()) {
					Log.e(TAG, "Server returned unexpected response " + responseCode);
				}
				connection.disconnect();
				// Caught below and rethrown, so callers see every failure as a RuntimeException
				// carrying only a message.
				throw new RuntimeException("Server returned unexpected response " + responseCode);
			}
			InputStream inputStream = connection.getInputStream();
			String contentEncoding = connection.getHeaderField("Content-Encoding");
			InputStream originalInputStream = null;
			// Decompresses only when the server marks the body gzip; the raw stream is kept so
			// both can be closed.
			if (contentEncoding != null && contentEncoding.trim().toLowerCase().equals("gzip")) {
				originalInputStream = inputStream;
				inputStream = new GZIPInputStream(inputStream);
			}
			if (BuildOptions.isDebugBuild()) {
				int logResponseBody = 0;	// set 1 to log content to /log/HttpResponse.log file
				if (logResponseBody > 0) {
					logResponseBody(inputStream);
					inputStream.close();
					if (originalInputStream != null) {
						originalInputStream.close();
					}
					connection.disconnect();
					return false;
				}
			}
			InputSource inputSource = new InputSource(inputStream);
			// Forces UTF-8 decoding of the body.
			inputSource.setEncoding("utf-8");
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// the versions file comes from the network, so external entities are not resolved
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			playerVersionsHandler = new PlayerVersionsHandler();
			reader.setContentHandler(playerVersionsHandler);
			reader.parse(inputSource);
			inputStream.close();
			if (originalInputStream != null) {
				originalInputStream.close();
			}
			connection.disconnect();
			String pVersion = "";
			// Starts from the Windows value for the edition and overrides it for Unix, then Mac;
			// isUnix is tested first.
			if(BuildOptions.isProEdition())
			{
				pVersion = playerVersionsHandler.getWindowsProVersion();
				if(isUnix())
				{
					pVersion = playerVersionsHandler.getLinuxProVersion();
				}else if(isMac())
				{
					pVersion = playerVersionsHandler.getMacProVersion();
				}
			}else
			{
				pVersion = playerVersionsHandler.getWindowsLiteVersion();
				if(isUnix())
				{
					pVersion = playerVersionsHandler.getLinuxLiteVersion();
				}else if(isMac())
				{
					pVersion = playerVersionsHandler.getMacLiteVersion();
				}
			}
			// Versions compare as strings character by character: "1.9" against "1.10" sorts after
			// it, so no update is reported.
			if(BuildOptions.getVersionString().compareTo(pVersion)<0){
				return true;
			}else{
				return false;
			}		
		} catch (Exception ex) {
			String error = ex.getMessage();
			if (BuildOptions.isDebugBuild()) {
				Log.e(TAG, "Unable to read book description file " + error);
			}
			throw new RuntimeException(error);
		} 
	}	
	
	public static String appendFilePath(String path, String addon) {
		if (path == null || "".equals(path)) {
			// A null or empty base is returned as is and the addon is dropped.
			return path;
		}
		// Strips one trailing dot, so "/home/u/." plus "x" becomes "/home/u/x".
		if (path.endsWith(".")) {
			path = path.substring(0, path.length() - 1);
		}
		if (path.endsWith("\\") || path.endsWith("/") || path.endsWith(File.separator)) {
			return path + addon;
		} else {
			return path + File.separator + addon;
		}
	}

	/**
	 * Recreates the tree under targetLocation, making each directory with mkdir and overwriting
	 * existing files.
	 */
	public static void copyDirectory(File sourceLocation , File targetLocation) throws IOException {			
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();	
			}
			String[] children = sourceLocation.list();
			for (int i=0; i<children.length; i++) {
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		} else {	
			try (InputStream in = new FileInputStream(sourceLocation);
					OutputStream out = new FileOutputStream(targetLocation)) {
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	        }
	    }
	}
	
	public static boolean deleteDirectory(File path) {
	  if( path.exists() ) {
	    File[] files = path.listFiles();
	    for(int i=0; i<files.length; i++) {
	       if(files[i].isDirectory()) {
	         deleteDirectory(files[i]);
	       }
	       else {
	         files[i].delete();
	       }
	    }
	  }

      // Returns only the final delete result, which is false when the path did not exist.
      return( path.delete() );
	}
	
	/* Returns the file name without its extension. For names ending in .ab, the extension
	 * before .ab is removed as well when there is one.
	 */
	public static String removeFileExtension(String fileName) {
		try {
			int fileExtensionStart = fileName.lastIndexOf(".");
			if (fileExtensionStart == -1) {
				return fileName;
			} 
			// A case-sensitive ".ab" suffix strips one more extension: "book.mp3.ab" and "book.ab"
			// both give "book".
			if (fileName.substring(fileExtensionStart).equals(".ab")) {
				String modifiedFileName = fileName.substring(0, fileExtensionStart);
				fileExtensionStart = modifiedFileName.lastIndexOf(".");
				if (fileExtensionStart != -1) {
					return modifiedFileName.substring(0, fileExtensionStart);
				}
				return modifiedFileName;
			}
			return fileName.substring(0, fileExtensionStart);
		} catch (Exception ex) {
			Trap.display(ex);
			return "";
		}
	}
	

	// Ensures that only one copy of the Player is running
	public static boolean createLock() {
		try {
			unique = new ServerSocket(SOCKET_PORT_NUMBER);
			return true;
		} catch (Exception ex) {
			Log.w(TAG, "Failed to create lock, another instance of BookPlayer is running.");
			return false;
		}
	}	
	
	public static void releaseLock() {
		try {
			if (unique != null) {
				unique.close();
				unique = null;
			}
		} catch (IOException ex) {
			Trap.display(ex);
		}
	}

	public static boolean isImage(File file){
		 try {
			    if (file.isDirectory() || !file.exists()){
			    	return false;
			    }
			    // Decodes the whole file to decide; a null result or any exception counts as not
			    // an image.
			    BufferedImage image = ImageIO.read(file);
			    if (image == null)
			    	return false;
			    else
			    	return true;
			    }catch (Exception ex) {
				    return false;
			    } 
	}
	
	public static MediaTagReader.MediaTagReaderResult scanForID3Tags(List<File> files) {
		// A new reader per call; getResult is read only after scanFiles completes.
		MediaTagReader mediaTagReader = new MediaTagReader();
		mediaTagReader.scanFiles(files);
		return mediaTagReader.getResult();
	}
	
	public static MediaTagReader.MediaTagReaderResult scanForID3Tags(File[] files) {
		MediaTagReader mediaTagReader = new MediaTagReader();
		mediaTagReader.scanFiles(files);
		return mediaTagReader.getResult();
	}
	
	public static boolean isWindows(){

		// Substring tests on the lowercased os.name property; the three checks are independent,
		// and "mac os x" matches isMac but not isUnix.
		String os = System.getProperty("os.name").toLowerCase();
		if(os.indexOf( "win" ) >= 0)
		{
			return true;
		}else
		{
			return false;
		}

	}
	public static boolean isMac(){

		String os = System.getProperty("os.name").toLowerCase();
		if(os.indexOf( "mac" ) >= 0)
		{
			return true;
		}else
		{
			return false;
		}

	}
	public static boolean isUnix(){

		String os = System.getProperty("os.name").toLowerCase();
		if((os.indexOf( "nix") >= 0 || os.indexOf( "nux") >= 0))
		{
			return true;
		}else
		{
			return false;
		}

	}
	
	/**
	 * Collects the leading run of numbers; null yields a single Integer.MAX_VALUE and an empty
	 * string an empty list.
	 */
	public static List<Integer> parseInt(String s) {
	    List<Integer> nums = new ArrayList<Integer>();
	    if (s==null) {
	      nums.add(Integer.MAX_VALUE);
	      return nums;
	    }
	    StreamTokenizer t = new StreamTokenizer(new StringReader(s));
	    // resetSyntax makes every character ordinary, spaces included, so "12 34" yields only [12]
	    // and "v2" yields nothing.
	    t.resetSyntax();
	    t.parseNumbers();
	    try {
	      while (t.nextToken() == StreamTokenizer.TT_NUMBER ) {
	        // Fractions are truncated: "1.5" gives 1; a leading '-' is part of the number, so "-3"
	        // gives -3.
	        nums.add((int)t.nval);
	      }
	    } catch (IOException e){}

	    return nums;
	  }
	
	private static void doOpenURL(String url) {
		
		String[] browsers = {"google-chrome", "firefox", "opera", "epiphany", "konqueror",
				"conkeror", "midori", "kazehakase", "mozilla" };
		String errMsg = "Error attempting to launch web browser";

		try {
			// Looks up java.awt.Desktop reflectively; any failure there, including a malformed
			// URI, falls through to the platform commands.
			Class<?> desktopClass = Class.forName("java.awt.Desktop");
			desktopClass.getDeclaredMethod("browse", new Class[] {URI.class}).invoke(
					desktopClass.getDeclaredMethod("getDesktop").invoke(null),
					new Object[] { URI.create(url) });

		} catch (Exception ignore) {
			try {
				if (Utility.isMac()) {
					Class.forName("com.apple.eio.FileManager").getDeclaredMethod("openURL",
							new Class[] {String.class}).invoke(null,new Object[] {url});
				} else if (Utility.isWindows()) {
					// Passes the URL to the Windows shell handler as one command string.
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
				} else { // assume Unix or Linux
					String browser = null;
					// Runs "which" for each browser in order and launches only the first whose
					// output is non-empty; the browser == null test keeps later ones from
					// starting.
					for (String b : browsers)
						if (browser == null && Runtime.getRuntime().exec(new String[]
								{"which", b}).getInputStream().read() != -1)
							Runtime.getRuntime().exec(new String[] {browser = b, url});
						// Runs after the loop, not inside it, and throws when no listed browser
						// was found.
						if (browser == null)
							throw new Exception(Arrays.toString(browsers));
				}
			} catch (Exception e) {
				// Every fallback failure is reported with the same message.
				Trap.display(e, errMsg);
			}
		}
	}

}
