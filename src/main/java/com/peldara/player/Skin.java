/*
 * Holds the player's look as static values grouped into nested classes, one per screen, dialog or
 * widget, plus the image fields that a skin fills in. All members are static and are read through
 * names such as Skin.editChapters.width. Most values are final constants, but some window sizes,
 * colors, scroll bar, playback, playing panel, download manager and popup menu values are not
 * final, so they are shared state that any code can reassign. The image fields start null and are
 * set only by loadSkin, which turns an InputStream into a SkinLoader, and falls back to the skin
 * bundled on the class path when that load throws.
 */
package com.peldara.player;

import com.peldara.player.skin.SkinLoader;
import com.peldara.player.util.GraphicsUtility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Stroke;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.plaf.DimensionUIResource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines the skins properties.
 */
public class Skin {
	/**
	 * Used only by loadSkin(InputStream), to record the failed load before it falls back to the
	 * bundled skin.
	 */
	private static final Log log = LogFactory.getLog(Skin.class);
	/**
	 * Java logical font name that the runtime maps to a platform font, so it resolves on any
	 * system; every Font in this class is built on it.
	 */
	private static final String DIALOG = "Dialog";
	
	/**
	 * User-visible texts. Every field except titletext is a compile-time constant, so javac copies
	 * the value into each class that reads it, and a change here needs those classes recompiled as
	 * well.
	 */
	public static final class string {
		/**
		 * Not a compile-time constant because it calls BuildOptions.getEditionString(). It is
		 * computed once, when Skin.string is first initialized, and read at run time by its users.
		 */
		public static final String titletext = "Ambling BookPlayer " + BuildOptions.getEditionString();
		public static final String playing = "Playing";
		public static final String stopped = "Stopped";
		public static final String paused = "Paused";
		public static final String seeking = "Seeking";
		public static final String resume_delay = "Resume";
		public static final String sleep_timer_pause = "Sleep Timer Pause";
		public static final String sleep_timer = "Sleep Timer";
		public static final String loading = "Loading";
		public static final String file_not_downloaded = "File Not Downloaded Yet";
		public static final String not_playable = "Not Playable";
		public static final String file_not_present = "File not present";
		public static final String end_of_book = "End of book";
		public static final String player = "Player";
		public static final String library = "Library";
		public static final String addBooks = "Add Books";
		public static final String settings = "Settings";
		public static final String no_downloads = "No Downloads";
		public static final String download_paused = "Download Paused";
		public static final String download_completed = "Download Completed";
		public static final String download_completed_with_errors = "Download completed with errors";
		public static final String download_in_progress = "Download In Progress";
		public static final String download_in_progress_with_errors = "Download in progress with errors";
		public static final String download_cancelled = "Download Cancelled";
		public static final String recommend_connect_to_data_network = "Connect to network";
		public static final String user_name_cannot_be_blank = "Username can not be blank";
		public static final String password_cannot_be_blank = "Password can not be blank";
		public static final String free_trail_limit_pause = "Free Trial Limit Reached";
	}
	
	/**
	 * background is final, but foreground and title are not, so code may reassign them and every
	 * later read sees the new Color.
	 */
	public static final class color {
		public static final Color background = Color.black;
		public static Color foreground = Color.white;
		public static Color title = Color.white;
	}

	/**
	 * Both fonts are 12 point and differ only in style, plain for main and bold for title.
	 */
	public static final class font {
		public static final Font main = new Font(DIALOG, Font.PLAIN, 12);
		public static final Font title = new Font(DIALOG, Font.BOLD, 12);
	}
	
	/**
	 * Plain int codes, not Color objects. The three values are distinct and none is 0, so an int
	 * field left at its default of 0 matches none of them.
	 */
	public static final class playingControlStatusColor {
		public static final int red = 1;
		public static final int green = 2;
		public static final int yellow = 3;
	}
	
	/**
	 * Main window geometry; every field is mutable. The defaults lie inside the bounds: 400 ≤ 680
	 * ≤ 1024 for width and 300 ≤ 420 ≤ 768 for height.
	 */
	public static final class window {
		public static int width = 680;
		public static int height = 420;
		public static int maxWidth = 1024;
		public static int maxHeight = 768;
		public static int minWidth = 400;
		public static int minHeight = 300;
		public static int headerHeight = 30;
		/**
		 * The int literal 1 widens to 1.0f, the top of the 0 to 1 alpha scale.
		 */
		public static float alpha = 1;
	}

	/**
	 * buttonsColor is final, while mainColor, width, minimumThumbSize and gradient can be replaced
	 * at run time.
	 */
	public static final class scrollBar {
		public static final Color buttonsColor = Color.gray;
		public static Color mainColor = Color.black;
		public static int width = 18;
		/**
		 * DimensionUIResource marks the size as a look-and-feel default, which Swing UI delegates
		 * may swap out when the look and feel is reinstalled.
		 */
		public static DimensionUIResource minimumThumbSize = new DimensionUIResource(8, 8);
		
		/**
		 * Mixed-type list: two autoboxed Double values followed by three Colors, so readers must
		 * cast each element by its position. Arrays.asList returns a fixed-size list, so set works
		 * but add or remove throws UnsupportedOperationException.
		 */
		public static List<Object> gradient = Arrays.asList(0.3, 0.0, Color.black, Color.gray, Color.gray);
	}

	/**
	 * Default dialog color and transparency.
	 */
	public static final class dialogs {
		public static final Color backgroundColor = Color.black;
		/**
		 * Alpha on the 0 to 1 scale; 0.75f is three quarters opaque.
		 */
		public static final float alpha = 0.75f;
	}

	/**
	 * The dialog classes from here on repeat the same background, title and text colors. Each
	 * class holds its own copies, so changing the look of every dialog means editing each class.
	 * This dialog is 420 by 260.
	 */
	public static final class aboutDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		/**
		 * 18 point, larger than the 12 point main font.
		 */
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final int width = 420;
		public static final int height = 260;
	}
	
	/**
	 * Same colors and font as aboutDialog, but 20 narrower and 50 shorter: 400 by 210.
	 */
	public static final class confirmUpdateDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final int width = 400;
		public static final int height = 210;
	}
	
	/**
	 * Adds textFont at 16 points alongside the 18 point font; the size is 320 by 180.
	 */
	public static final class deleteAudioFileDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 16);
		public static final int width = 320;
		public static final int height = 180;
	}

	/**
	 * 350 by 300, the tallest of these small dialogs.
	 */
	public static final class failedAddFilesDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 16);
		public static final int width = 350;
		public static final int height = 300;
	}
	
	/**
	 * Shares its 320 by 180 size with deleteAudioFileDialog.
	 */
	public static final class combineChapterDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 16);
		public static final int width = 320;
		public static final int height = 180;
	}
	
	/**
	 * Same width as combineChapterDialog but 30 taller: 320 by 210.
	 */
	public static final class undoCombineChapterDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 16);
		public static final int width = 320;
		public static final int height = 210;
	}
	
	/**
	 * 360 by 230; chapterNameEntryDialog below is the same width and 10 taller.
	 */
	public static final class splitChapterDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 16);
		public static final int width = 360;
		public static final int height = 230;
	}
	
	/**
	 * 370 by 230, the widest of the dialogs that carry a textFont.
	 */
	public static final class editMaximumBookmarksDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 16);
		public static final int width = 370;
		public static final int height = 230;
	}
	
	public static final class chapterNameEntryDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 16);
		public static final int width = 360;
		public static final int height = 240;
	}
	
	/**
	 * 310 by 230.
	 */
	public static final class sleepTimerDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 16);
		public static final int width = 310;
		public static final int height = 230;
	}
	
	/**
	 * Has no textFont, unlike the dialogs just above; 300 by 170.
	 */
	public static final class confirmDeleteBookmarkDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final int width = 300;
		public static final int height = 170;
	}
	
	/**
	 * 350 by 205, no textFont.
	 */
	public static final class confirmDeleteAllChaptersDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final int width = 350;
		public static final int height = 205;
	}

	/**
	 * 320 by 200, no textFont.
	 */
	public static final class confirmRemoveAudioFilesDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final int width = 320;
		public static final int height = 200;
	}
	
	/**
	 * Same values as confirmUpdateDialog, including its 400 by 210 size, kept as a separate class.
	 */
	public static final class messageDialog {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Color titleColor = Color.white;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 18);
		public static final int width = 400;
		public static final int height = 210;
	}
	
	/**
	 * Only text color and a bold 18 point font; no background or size is set here.
	 */
	public static final class toast {
		public static final Color textColor = Color.white;
		public static final Font font = new Font(DIALOG, Font.BOLD, 18);
	}
	
	/**
	 * Name and path use different sizes: bold 18 point for the name and plain 13 point for the
	 * path.
	 */
	public static final class deleteBookDialog {
		public static final Font font = new Font(DIALOG, Font.BOLD, 18);
		public static final Font bookPathFont = new Font(DIALOG, Font.PLAIN, 13);
		public static final Color bookNameColor = Color.yellow;
		public static final Color bookPathColor = Color.white;
	}
	
	public static final class checkbox {
		public static final Color textColor = Color.white;
		public static final Font font = new Font(DIALOG, Font.BOLD, 18);
	}
	
	public static final class combobox {
		public static final Color textColor = Color.white;
		public static final Color backgroundColor = Color.gray;
		public static final Font font = new Font(DIALOG, Font.BOLD, 18);
	}
	
	/**
	 * 140 by 25, with a bold 12 point font.
	 */
	public static final class radioButton {
		public static final int width = 140;
		public static final int height = 25;
		public static final Color textColor = Color.lightGray;
		public static final Font font = new Font(DIALOG, Font.BOLD, 12);
	}

	/**
	 * 210 by 35, with a bold 18 point font.
	 */
	public static final class textField {
		public static final int width = 210;
		public static final int height = 35;
		public static final Font font = new Font(DIALOG, Font.BOLD, 18);
	}

	
	public static final class login {
		public static final Font font = new Font(DIALOG, Font.PLAIN, 14);
		public static final Color color = Color.lightGray;
	}

	/**
	 * modeColor has the RGB triple (102, 223, 248), which many title and name colors below also
	 * use.
	 */
	public static final class addNewLocalBook {
		public static final Font font = new Font(DIALOG, Font.PLAIN, 14);
		public static final Color color = Color.lightGray;
		public static final Color modeColor = GraphicsUtility.getRGBColor(102, 223, 248);
	}

	/**
	 * 500 by 400; editChapterName below has the same width and is 50 taller.
	 */
	public static final class addNewAudioFile {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Font font = new Font(DIALOG, Font.PLAIN, 14);
		public static final Color color = Color.lightGray;
		public static final Color titleColor = Color.white;
		public static final Font titleFont = new Font(DIALOG, Font.PLAIN, 18);
		public static final int width = 500;
		public static final int height = 400;
	}

	/**
	 * Title font is 18 point against a 14 point body font.
	 */
	public static final class editChapterName {
		public static final Color backgroundColor = GraphicsUtility.getRGBColor(62, 61, 61);
		public static final Font font = new Font(DIALOG, Font.PLAIN, 14);
		public static final Color color = Color.lightGray;
		public static final Color titleColor = Color.white;
		public static final Font titleFont = new Font(DIALOG, Font.PLAIN, 18);
		public static final int width = 500;
		public static final int height = 450;
	}

	/**
	 * Its values match editBookSeriesInfo field for field, but the two classes are independent
	 * copies.
	 */
	public static final class editLocalBook {
		public static final Font font = new Font(DIALOG, Font.PLAIN, 14);
		public static final Color color = Color.lightGray;
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 20);
		public static final Color textColor = GraphicsUtility.getRGBColor(102, 223, 248);
	}

	public static final class editBookSeriesInfo {
		public static final Font font = new Font(DIALOG, Font.PLAIN, 14);
		public static final Color color = Color.lightGray;
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 20);
		public static final Color textColor = GraphicsUtility.getRGBColor(102, 223, 248);
	}

	/**
	 * Saved bookmark selection default property.
	 */
	public static final class savedBookmarksSelection {
		/**
		 * Each row's padding: 5 on the left and 8 above and below.
		 */
		public static final int leftPadding = 5;
		public static final int topBottomPadding = 8;
		
		/**
		 * The selection gradient keeps red at 255 and blue at 51 while green runs from 113 to 166;
		 * every list class below uses the same pair.
		 */
		public static final Color selectedGradient1 = GraphicsUtility.getRGBColor(255, 113, 51);
		public static final Color selectedGradient2 = GraphicsUtility.getRGBColor(255, 166, 51);
		public static final Color color = GraphicsUtility.getRGBColor(149, 150, 150); 
		/**
		 * Text on a selected row turns dark, (49, 50, 50), against the light selection gradient.
		 */
		public static final Color selectedColor = GraphicsUtility.getRGBColor(49, 50, 50);
		public static final Color subColor = GraphicsUtility.getRGBColor(102, 223, 248);
		/**
		 * Equal to subColor, so selecting a row leaves the sub line's color unchanged.
		 */
		public static final Color subSelectedColor = GraphicsUtility.getRGBColor(102, 223, 248);
		public static final Font font = new Font(DIALOG, Font.PLAIN, 20);
		public static final Font subFont = new Font(DIALOG, Font.PLAIN, 15);
		public static final Color separatorColor = Color.LIGHT_GRAY;
		
		/**
		 * The menu button's two fill colors differ, but both border colors are the same (81, 80,
		 * 80).
		 */
		public static final Color menuButtonColor1 = GraphicsUtility.getRGBColor(238, 238, 237);
		public static final Color menuButtonColor2 = Color.GRAY;
		public static final Color menuButtonBorderColor1 = GraphicsUtility.getRGBColor(81, 80, 80);
		public static final Color menuButtonBorderColor2 = GraphicsUtility.getRGBColor(81, 80, 80);
	}

	/**
	 * Same padding and selection gradient as the other list classes, with its own header settings.
	 */
	public static final class addAudioFilesPanel {
		public static final int leftPadding = 5;
		public static final int topBottomPadding = 8;

		public static final Color selectedGradient1 = GraphicsUtility.getRGBColor(255, 113, 51);
		public static final Color selectedGradient2 = GraphicsUtility.getRGBColor(255, 166, 51);

		public static final Color fileNameColor = GraphicsUtility.getRGBColor(149, 150, 150);
		public static final Color fileNameSelectedColor = GraphicsUtility.getRGBColor(49, 50, 50);
		public static final Font fileNameFont = new Font(DIALOG, Font.PLAIN, 20);

		public static final Color deleteButtonColor = GraphicsUtility.getRGBColor(243, 52, 56);
		/**
		 * A 4-unit line width, using BasicStroke's default square caps and miter joins.
		 */
		public static final Stroke deleteButtonStroke = new BasicStroke(4.0f);

		public static final Color separatorColor = Color.LIGHT_GRAY;

		public static final Color headerBackgroundColor = GraphicsUtility.getRGBColor(35, 35, 35);
		public static final Color headerColor = Color.white;
		public static final Font headerFont = new Font(DIALOG, Font.BOLD, 13);
		/**
		 * Header height 35, matching editAudioFiles and editChapters.
		 */
		public static final int headerHeight = 35;
	}

	/**
	 * Edit Audio Files dialog.
	 */
	public static final class editAudioFiles {
		/**
		 * Sets only a height of 260; there is no width field.
		 */
		public static final int height = 260;
		public static final int leftPadding = 5;
		public static final int topBottomPadding = 8;

		public static final Color headerBackgroundColor = GraphicsUtility.getRGBColor(35, 35, 35);
		public static final Color headerColor = Color.white;
		public static final Font headerFont = new Font(DIALOG, Font.BOLD, 13);

		public static final Color selectedGradient1 = GraphicsUtility.getRGBColor(255, 113, 51);
		public static final Color selectedGradient2 = GraphicsUtility.getRGBColor(255, 166, 51);

		/**
		 * Name color equals the selected name color, so selection does not recolor file names.
		 */
		public static final Color fileNameColor = GraphicsUtility.getRGBColor(102, 223, 248);
		public static final Color fileNameSelectedColor = GraphicsUtility.getRGBColor(102, 223, 248);
		public static final Font fileNameFont = new Font(DIALOG, Font.BOLD, 17);

		public static final Color durationColor = GraphicsUtility.getRGBColor(173, 176, 177);
		public static final Color durationSelectedColor = GraphicsUtility.getRGBColor(59, 60, 60);
		public static final Font durationFont = new Font(DIALOG, Font.BOLD, 17);

		/**
		 * At 24 points the sequence font is larger than the 17 point name and duration fonts.
		 */
		public static final Font sequenceFont = new Font(DIALOG, Font.PLAIN, 24);
		public static final Color sequenceColor = GraphicsUtility.getRGBColor(173, 176, 177);
		public static final Color sequenceSelectedColor = GraphicsUtility.getRGBColor(59, 60, 60);

		public static final Color menuButtonColor1 = GraphicsUtility.getRGBColor(238, 238, 237);
		public static final Color menuButtonColor2 = Color.GRAY;
		public static final Color menuButtonBorderColor1 = GraphicsUtility.getRGBColor(81, 80, 80);
		public static final Color menuButtonBorderColor2 = GraphicsUtility.getRGBColor(81, 80, 80);

		public static final Color separatorColor = Color.LIGHT_GRAY;
		/**
		 * The two fixed columns take 170 + 75 = 245 units together.
		 */
		public static final int columnDurationWidth = 170;
		public static final int columnSequenceWidth = 75;
		public static final int headerHeight = 35;
	}

	/**
	 * Edit Chapters dialog.
	 */
	public static final class editChapters {
		/**
		 * Default 700 by 800, with a minimum of 400 by 500.
		 */
		public static final int width = 700;
		public static final int height = 800;
		public static final int minWidth = 400;
		public static final int minHeight = 500;

		public static final int leftPadding = 5;
		public static final int topBottomPadding = 8;

		public static final Color headerBackgroundColor = GraphicsUtility.getRGBColor(35, 35, 35);
		public static final Color headerColor = Color.white;
		public static final Font headerFont = new Font(DIALOG, Font.BOLD, 13);

		/**
		 * (20, 20, 20) is darker than the header background (35, 35, 35).
		 */
		public static final Color expandedBgColor = GraphicsUtility.getRGBColor(20, 20, 20);

		public static final Color selectedGradient1 = GraphicsUtility.getRGBColor(255, 113, 51);
		public static final Color selectedGradient2 = GraphicsUtility.getRGBColor(255, 166, 51);

		public static final Color audioFileColor = GraphicsUtility.getRGBColor(173, 176, 177);
		public static final Font audioFileFont = new Font(DIALOG, Font.BOLD, 16);

		/**
		 * Heading colors switch from (173, 176, 177) to (59, 60, 60) on selection, the same pair
		 * used for duration, book time and sequence.
		 */
		public static final Color chapterHeadingColor = GraphicsUtility.getRGBColor(173, 176, 177);
		public static final Color chapterHeadingSelectedColor = GraphicsUtility.getRGBColor(59, 60, 60);
		public static final Font chapterHeadingFont = new Font(DIALOG, Font.BOLD, 16);

		public static final Font chapterTitleFont = new Font(DIALOG, Font.BOLD, 16);
		/**
		 * Title color is unchanged by selection, as its selected value is identical.
		 */
		public static final Color chapterTitleColor = GraphicsUtility.getRGBColor(102, 223, 248);
		public static final Color chapterTitleSelectedColor = GraphicsUtility.getRGBColor(102, 223, 248);

		public static final Color durationColor = GraphicsUtility.getRGBColor(173, 176, 177);
		public static final Color durationSelectedColor = GraphicsUtility.getRGBColor(59, 60, 60);
		public static final Font durationFont = new Font(DIALOG, Font.BOLD, 17);

		public static final Color bookTimeColor = GraphicsUtility.getRGBColor(173, 176, 177);
		public static final Color bookTimeSelectedColor = GraphicsUtility.getRGBColor(59, 60, 60);
		public static final Font bookTimeFont = new Font(DIALOG, Font.BOLD, 17);

		public static final Color menuButtonColor1 = GraphicsUtility.getRGBColor(238, 238, 237);
		public static final Color menuButtonColor2 = Color.GRAY;
		public static final Color menuButtonBorderColor1 = GraphicsUtility.getRGBColor(81, 80, 80);
		public static final Color menuButtonBorderColor2 = GraphicsUtility.getRGBColor(81, 80, 80);

		public static final Color separatorColor = Color.LIGHT_GRAY;
		public static final Font sequenceFont = new Font(DIALOG, Font.PLAIN, 24);
		public static final Color sequenceColor = GraphicsUtility.getRGBColor(173, 176, 177);
		public static final Color sequenceSelectedColor = GraphicsUtility.getRGBColor(59, 60, 60);

		/**
		 * The three fixed columns take 170 + 100 + 50 = 320 units, which is 80 less than minWidth
		 * 400.
		 */
		public static final int columnDurationWidth = 170;
		public static final int columnBookTimeWidth = 100;
		public static final int columnSequenceWidth = 50;
		public static final int headerHeight = 35;
	}

	/**
	 * History bookmarks selection default property.
	 */	
	public static final class historyBookmarkSelection {
		/**
		 * Same padding, gradient and separator as the other selection lists, with separate fonts
		 * for position, action and message lines.
		 */
		public static final int leftPadding = 5;
		public static final int topBottomPadding = 8;
		
		public static final Color selectedGradient1 = GraphicsUtility.getRGBColor(255, 113, 51);
		public static final Color selectedGradient2 = GraphicsUtility.getRGBColor(255, 166, 51);
		public static final Color historyPositionColor = GraphicsUtility.getRGBColor(149, 150, 150); 
		public static final Color historyPositionSelectedColor = GraphicsUtility.getRGBColor(49, 50, 50);
		public static final Color actionColor = GraphicsUtility.getRGBColor(102, 223, 248);
		public static final Color actionSelectedColor = GraphicsUtility.getRGBColor(102, 223, 248);
		public static final Font historyPositionFont = new Font(DIALOG, Font.PLAIN, 20);
		public static final Font actionFont = new Font(DIALOG, Font.PLAIN, 15);
		public static final Color separatorColor = Color.LIGHT_GRAY;
		/**
		 * messageColor and messageFont mirror the action line's 15 point plain size but in light
		 * gray.
		 */
		public static final Color messageColor = Color.LIGHT_GRAY;
		public static final Font messageFont = new Font(DIALOG, Font.PLAIN, 15);
	}
	
	/**
	 * Plain white text that turns black when selected, unlike the gray pairs in other lists.
	 */
	public static final class chapterSelection {
		public static final int leftPadding = 5;
		public static final int topBottomPadding = 8;
		
		public static final Color selectedGradient1 = GraphicsUtility.getRGBColor(255, 113, 51);
		public static final Color selectedGradient2 = GraphicsUtility.getRGBColor(255, 166, 51);

		public static final Color color = Color.white; 
		public static final Color selectedColor = Color.black;
		public static final Font font = new Font(DIALOG, Font.PLAIN, 20);
		public static final Color separatorColor = Color.LIGHT_GRAY;
	}
	
	/**
	 * Properties for the collapsable panel components.
	 */
	public static final class collapsablePanel {
		/**
		 * Header height of 30, matching the main window's headerHeight.
		 */
		public static final int height = 30;
		public static final Color labelColor = Color.lightGray;
		public static final Font labelFont = new Font(DIALOG, Font.BOLD, 12);
		public static final Color headerBackgroundColor = GraphicsUtility.getRGBColor(35, 35, 35);
		public static final Color headerColor = Color.lightGray;
		public static final Font headerFont = new Font(DIALOG, Font.BOLD, 13);
		/**
		 * Content area is black while the header is (35, 35, 35).
		 */
		public static final Color contentBackgroundColor = Color.black;
		public static final Color separatorColor = Color.LIGHT_GRAY;
	}
	
	/**
	 * Properties for the settings component.
	 */
	public static final class settings {
		/**
		 * The header's bottom padding is 12; each entry has 6 above and 15 below.
		 */
		public static final int leftPadding = 5;
		public static final Color headerBackgroundColor = GraphicsUtility.getRGBColor(35, 35, 35);
		public static final Color headerColor = Color.lightGray;
		public static final Font headerFont = new Font(DIALOG, Font.BOLD, 13);
		public static final int headerBottomPadding = 12;
		public static final Color titleColor = Color.white;
		public static final Color titleSelectedColor = Color.black;
		/**
		 * Title 20 point, description 14 point; both switch to black when selected.
		 */
		public static final Font titleFont = new Font(DIALOG, Font.PLAIN, 20);
		public static final Color descriptionColor = Color.lightGray;
		public static final Color descriptionSelectedColor = Color.black;
		public static final Font descriptionFont = new Font(DIALOG, Font.PLAIN, 14);
		public static final int topPadding = 6;
		public static final int bottomPadding = 15;
		
		/**
		 * Control fills run from white to (202, 201, 200), with borders from (71, 70, 70) to
		 * white.
		 */
		public static final Color controlColor1 = Color.white;
		public static final Color controlColor2 = GraphicsUtility.getRGBColor(202, 201, 200);
		public static final Color controlBorderColor1 = GraphicsUtility.getRGBColor(71, 70, 70);
		public static final Color controlBorderColor2 = Color.white;
	}

	/**
	 * Properties for the library component.
	 */
	public static final class library {
		/**
		 * Cover icons are 45 by 60, a 3 to 4 ratio.
		 */
		public static final int iconWidth = 45;
		public static final int iconHeight = 60;
		public static final int topBottomPadding = 6;
		public static final int leftPadding = 5;
		/**
		 * Book names keep one color whether selected or not, since there is no selected variant.
		 */
		public static final Color bookNameColor = GraphicsUtility.getRGBColor(102, 223, 248); 
		public static final Color authorColor = GraphicsUtility.getRGBColor(173, 176, 177); 
		public static final Color authorSelectedColor = GraphicsUtility.getRGBColor(59, 60, 60); 
		public static final Color sequenceColor = GraphicsUtility.getRGBColor(173, 176, 177); 
		public static final Color sequenceSelectedColor = GraphicsUtility.getRGBColor(59, 60, 60); 
		public static final Color lastPlayedColor = GraphicsUtility.getRGBColor(173, 176, 177); 
		public static final Color lastPlayedSelectedColor = GraphicsUtility.getRGBColor(59, 60, 60); 
		public static final Color headerBackgroundColor = GraphicsUtility.getRGBColor(35, 35, 35); 
		public static final Color headerColor = Color.lightGray; 
		public static final Color headerSelectedColor = GraphicsUtility.getRGBColor(59, 60, 60); 

		public static final Color selectedGradient1 = GraphicsUtility.getRGBColor(255, 113, 51);
		public static final Color selectedGradient2 = GraphicsUtility.getRGBColor(255, 166, 51);
		public static final Font bookNameFont = new Font(DIALOG, Font.PLAIN, 20);
		public static final Font authorFont = new Font(DIALOG, Font.PLAIN, 15);
		/**
		 * At 30 points, the largest font in the library rows.
		 */
		public static final Font sequenceFont = new Font(DIALOG, Font.PLAIN, 30);
		public static final Font lastPlayedFont = new Font(DIALOG, Font.PLAIN, 15);
		public static final Color separatorColor = Color.LIGHT_GRAY;
		public static final Color menuButtonColor1 = GraphicsUtility.getRGBColor(238, 238, 237);
		public static final Color menuButtonColor2 = Color.GRAY;
		public static final Color menuButtonBorderColor1 = GraphicsUtility.getRGBColor(81, 80, 80);
		public static final Color menuButtonBorderColor2 = GraphicsUtility.getRGBColor(81, 80, 80);
	}

	/**
	 * Properties for the toolbar component.
	 */
	public static final class toolbar {
		/**
		 * Normal buttons fade from (36, 36, 36) to black; selected ones run from 66 to 26 on each
		 * channel, a drop of 40.
		 */
		public static final Color gradient1 = GraphicsUtility.getRGBColor(36, 36, 36);
		public static final Color gradient2 = Color.black;
		public static final Color selectedGradient1 = GraphicsUtility.getRGBColor(66, 66, 66);
		public static final Color selectedGradient2 = GraphicsUtility.getRGBColor(26, 26, 26);
		public static final Color normalColor = Color.gray;
		/**
		 * Same grey as the header backgrounds elsewhere, (35, 35, 35).
		 */
		public static final Color disabledColor = GraphicsUtility.getRGBColor(35, 35, 35);
		public static final Color selectedColor = Color.white;
		public static final Font titleFont = new Font(DIALOG, Font.BOLD, 11);
	}
	
	/**
	 * Properties for the rating bar component.
	 */
	public static final class ratingBar {
		/**
		 * Selected fill is green and normal fill light gray, inside a white border.
		 */
		public static final Color selectedFillColor = Color.green;
		public static final Color normalFillColor = Color.lightGray;
		public static final Color borderColor = Color.white;
		public static final int height = 45;
	}

	/**
	 * Properties for the progress bar component.
	 */
	public static final class progressBar {
		public static final Color backgroundColor1 = GraphicsUtility.getRGBColor(78, 78, 75);
		public static final Color backgroundColor2 = Color.lightGray;
		/**
		 * Hue 0.060 of a full turn is 21.6 degrees, saturation 0.600 is 60%, and brightness 0.999
		 * is just under full; Color.getHSBColor converts this to an opaque RGB Color.
		 */
		public static final Color progressedColor1 = Color.getHSBColor(0.060F, 0.600F, 0.999F);
		/**
		 * The progressed fill runs from that HSB color to (255, 255, 120).
		 */
		public static final Color progressedColor2 = GraphicsUtility.getRGBColor(255, 255, 120);
		public static final Color textColor = Color.lightGray;
		public static final Font textFont = new Font(DIALOG, Font.BOLD, 12);
		/**
		 * 450 by 37.
		 */
		public static final int width = 450;
		public static final int height = 37;
	}

	
	/**
	 * Properties for the common buttons.
	 */
	public static final class button {
		/**
		 * Same HSB values as progressBar.progressedColor1.
		 */
		public static final Color pressedColor1 = Color.getHSBColor(0.060F, 0.600F, 0.999F);
		/**
		 * Differs from pressedColor1 only in saturation, 0.9 against 0.6.
		 */
		public static final Color pressedColor2 = Color.getHSBColor(0.060F, 0.900F, 0.999F);
		public static final Color normalColor1 = GraphicsUtility.getRGBColor(242, 244, 245);
		public static final Color normalColor2 = GraphicsUtility.getRGBColor(159, 160, 164);
		public static final Font textFont = new Font(DIALOG, Font.PLAIN, 14);
		/**
		 * Buttons are 110 wide and 40 high.
		 */
		public static final int height = 40;
		public static final int width = 110;
	}
	
	/**
	 * Properties for the playback panel.
	 */
	public static final class playBack {
		/**
		 * Both values are mutable, so code can resize the panel at run time.
		 */
		public static int height = 55;
		public static int timeTextWidth = 90;
	}
	
	/**
	 * Properties for the playing panel.
	 */
	public static final class playingPanel {
		/**
		 * statusTextHeight is final; the other size fields can change at run time.
		 */
		public static int height = 100;
		public static final int statusTextHeight = 20;
		public static int buttonHeight = 44;
		public static int timeTextWidth = 70;
		/**
		 * These colors are mutable. green matches downloadManager.green, (126, 255, 123), but red
		 * differs: (246, 187, 212) here against (242, 49, 67) there.
		 */
		public static Color red = GraphicsUtility.getRGBColor(246, 187, 212);
		public static Color green = GraphicsUtility.getRGBColor(126, 255, 123);
		public static Color yellow = Color.yellow;
	}
	
	/**
	 * Properties for the download manager.
	 */
	public static final class downloadManager {
		/**
		 * Status text and book names are bold 15 point; other text is plain 13 point.
		 */
		public static final Font statusTextFont = new Font(DIALOG, Font.BOLD, 15);
		public static final Font bookNameFont = new Font(DIALOG, Font.BOLD, 15);
		public static final Color defaultColor = Color.lightGray;
		public static final Font defaultFont = new Font(DIALOG, Font.PLAIN, 13);
		/**
		 * red, green and yellow can be reassigned; the fonts and default color are final.
		 */
		public static Color red = GraphicsUtility.getRGBColor(242, 49, 67);
		public static Color green = GraphicsUtility.getRGBColor(126, 255, 123);
		public static Color yellow = Color.yellow;
	}
	
	
	/**
	 * Properties for the edit saved bookmark 
	 */
	public static final class editSavedBookmark {
		/**
		 * Plain 13 point light gray, the same as downloadManager's default font and color.
		 */
		public static final Color defaultColor = Color.lightGray;
		public static final Font defaultFont = new Font(DIALOG, Font.PLAIN, 13);
	}

	/**
	 * Properties for popup menus
	 */
	public static final class popupMenu {
		/**
		 * Every popup menu value is mutable.
		 */
		public static Color color = Color.gray;
		public static Color textColor = Color.white;
		public static Color selectedColor  = GraphicsUtility.getRGBColor(164, 162, 161);
		public static Font font = new Font(DIALOG, Font.BOLD, 13);
		public static float itemAlpha = 1f;
		/**
		 * The menu's alpha of 0.7 sits beside an item alpha of 1.
		 */
		public static float alpha = 0.7f;
	}
	
	/**
	 * Raw Image fields, null until loadSkin runs; any read before then gets null.
	 */
	public static Image launcherIcon = null, defaultBookImage = null, defaultBookLargeImage = null, defaultSeriesImage = null, progressInsetImage = null, progressBarGreenImage = null, progressBarBlueImage = null,
			thumbImage = null, editImage = null;
			
	/**
	 * ImageIcon fields, null until loadSkin runs; each is built by wrapping an Image from the
	 * skin.
	 */
	public static ImageIcon radioImage = null, radioSelectedImage = null, checkboxCheckedImage = null, 
			checkboxUncheckedImage = null,
			exitButtonImage = null, exitButtonPressedImage = null, minimizeButtonImage = null,
			minimizeButtonPressedImage = null, playImage = null, playSmallImage = null, playPressedImage = null,
			pauseImage = null, pauseSmallImage = null, pausePressedImage = null, nextChapterImage = null, nextChapterPressedImage = null,
			jumpForward15sImage = null, jumpForward15sPressedImage = null, jumpBack1minImage = null, jumpBack1minPressedImage = null,
			jumpForward1minImage = null, jumpForward1minPressedImage = null, jumpBack15sImage = null, jumpBack15sPressedImage = null,
			historyListDisabledImage = null, historyListPressedImage = null, historyListImage = null, bookmarkListDisabledImage = null, 
			bookmarkListImage = null, bookmarkListPressedImage = null, bookmarkDisabledImage = null, bookmarkImage = null, bookmarkPressedImage = null,
			redoImage = null, redoPressedImage = null, redoDisabledImage = null, prevChapterImage = null, prevChapterPressedImage = null,
			undoDisabledImage = null, undoPressedImage = null, undoImage = null, bookmarkRecordImage = null, bookmarkRecordStopImage = null, 
			bookmarkPlayImage = null, bookmarkPlayStopImage = null;

	/**
	 * Loads every skin image from the given stream. Any exception on the way is logged, and the
	 * whole load is repeated once with the skin bundled on the class path. That retry assigns every
	 * image field again, so a skin that fails partway does not leave a mix of its images and the
	 * bundled ones. An exception from the retry reaches the caller.
	 */
	public static void loadSkin(InputStream skinStream) throws Exception {
		try {
			// Any Exception, whether from building the loader or from loading the images, reaches
			// the catch; Errors are not caught and skip the fallback.
			loadSkin(new SkinLoader(skinStream));
		} catch (Exception e) {
		    // Logged at info level with the exception, so the stack trace appears alongside the
		    // message.
		    log.info("Can't load skin : ",e);
			// ClassLoader.getResourceAsStream resolves the path from the class path root, so it
			// has no leading slash, and it returns null when the resource is absent.
			InputStream sis = Skin.class.getClassLoader().getResourceAsStream("com/peldara/player/skin.zip");
			log.info("Load default skin for JAR");
			// This second attempt is outside any try, so its exception goes to the caller.
			loadSkin(new SkinLoader(sis));
		}
	}

	/**
	 * Calls loadImages once, then fetches each image by file name and stores it either as a raw
	 * Image or wrapped in a new ImageIcon. Fields are assigned one at a time, so an exception
	 * midway leaves the earlier fields holding this skin's images and the later ones holding their
	 * previous values, null on a first load. Every image field declared above is assigned here, so
	 * a new image field needs its own line here.
	 */
	public static void loadSkin(SkinLoader skl) throws Exception {
		// Runs before any getImage call in this method.
		skl.loadImages();
		exitButtonImage = new ImageIcon(skl.getImage("exit.png"));
		exitButtonPressedImage = new ImageIcon(skl.getImage("exit_pressed.png"));
		minimizeButtonImage = new ImageIcon(skl.getImage("minimize.png"));
		minimizeButtonPressedImage = new ImageIcon(skl.getImage("minimize_pressed.png"));
		// The next five images are kept as plain Image objects because their fields are declared
		// Image.
		progressInsetImage = skl.getImage("progress_inset.png");
		progressBarGreenImage = skl.getImage("progress_bar_green.png");
		progressBarBlueImage = skl.getImage("progress_bar_blue.png");
		thumbImage = skl.getImage("thumb.png");
		editImage = skl.getImage("edit.png");
		playImage = new ImageIcon(skl.getImage("play.png"));
		playPressedImage = new ImageIcon(skl.getImage("play_pressed.png"));
		playSmallImage = new ImageIcon(skl.getImage("play_small.png"));
		pauseSmallImage = new ImageIcon(skl.getImage("pause_small.png"));
		pauseImage = new ImageIcon(skl.getImage("pause.png"));
		pausePressedImage = new ImageIcon(skl.getImage("pause_pressed.png"));
		nextChapterImage = new ImageIcon(skl.getImage("next_chapter.png"));
		nextChapterPressedImage = new ImageIcon(skl.getImage("next_chapter_pressed.png"));
		jumpForward1minImage = new ImageIcon(skl.getImage("jump_forward_1min.png"));
		jumpForward1minPressedImage = new ImageIcon(skl.getImage("jump_forward_1min_pressed.png"));
		jumpForward15sImage = new ImageIcon(skl.getImage("jump_forward_15sec.png"));
		jumpForward15sPressedImage = new ImageIcon(skl.getImage("jump_forward_15sec_pressed.png"));
		jumpBack1minImage = new ImageIcon(skl.getImage("jump_back_1min.png"));
		jumpBack1minPressedImage = new ImageIcon(skl.getImage("jump_back_1min_pressed.png"));
		jumpBack15sImage = new ImageIcon(skl.getImage("jump_back_15sec.png"));
		jumpBack15sPressedImage = new ImageIcon(skl.getImage("jump_back_15sec_pressed.png"));
		historyListDisabledImage = new ImageIcon(skl.getImage("history_list_disabled.png"));
		historyListPressedImage = new ImageIcon(skl.getImage("history_list_pressed.png"));
		historyListImage = new ImageIcon(skl.getImage("history_list.png"));
		bookmarkListDisabledImage = new ImageIcon(skl.getImage("bookmark_list_disabled.png"));
		bookmarkListPressedImage = new ImageIcon(skl.getImage("bookmark_list_pressed.png"));
		bookmarkListImage = new ImageIcon(skl.getImage("bookmark_list.png"));
		bookmarkDisabledImage = new ImageIcon(skl.getImage("bookmark_disabled.png"));
		bookmarkPressedImage = new ImageIcon(skl.getImage("bookmark_pressed.png"));
		bookmarkImage = new ImageIcon(skl.getImage("bookmark.png"));
		redoImage = new ImageIcon(skl.getImage("redo.png"));
		redoPressedImage = new ImageIcon(skl.getImage("redo_pressed.png"));
		redoDisabledImage = new ImageIcon(skl.getImage("redo_disabled.png"));
		prevChapterImage = new ImageIcon(skl.getImage("previous_chapter.png"));
		prevChapterPressedImage = new ImageIcon(skl.getImage("previous_chapter_pressed.png"));
		undoPressedImage = new ImageIcon(skl.getImage("undo_pressed.png"));
		undoDisabledImage = new ImageIcon(skl.getImage("undo_disabled.png"));
		undoImage = new ImageIcon(skl.getImage("undo.png"));
		// Default cover and series images, and the launcher icon, are also kept as raw Image.
		defaultBookImage = skl.getImage("default_book_cover_small.png");
		defaultBookLargeImage = skl.getImage("default_book_cover_large.png");
		defaultSeriesImage = skl.getImage("books.png");
		launcherIcon = skl.getImage("launcher_icon.png");
		// Radio and checkbox images are wrapped in ImageIcon.
		radioImage = new ImageIcon(skl.getImage("radio.png"));
		radioSelectedImage = new ImageIcon(skl.getImage("radio_selected.png"));
		checkboxCheckedImage = new ImageIcon(skl.getImage("checkbox_checked.png"));
		checkboxUncheckedImage = new ImageIcon(skl.getImage("checkbox_unchecked.png"));
		// The record and play images each have a stop variant, loaded last.
		bookmarkRecordImage = new ImageIcon(skl.getImage("bookmark_record.png"));
		bookmarkRecordStopImage = new ImageIcon(skl.getImage("bookmark_record_stop.png"));
		bookmarkPlayImage = new ImageIcon(skl.getImage("bookmark_play.png"));
		bookmarkPlayStopImage = new ImageIcon(skl.getImage("bookmark_play_stop.png"));
	}
}
