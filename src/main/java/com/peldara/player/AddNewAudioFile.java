/*
 * Shows a modal overlay form where the user picks one audio file and enters a chapter heading and
 * title, then stores that file as a new audio file and chapter of a book. The owner calls
 * setBookId (which also clears the form), may call setChapterSequence and autofillChapterHeading,
 * and shows the panel with setVisible(true). The browse listener fills the shared state (mFile,
 * mIsAudioFileDamaged and mMediaTagReaderResult) that addFile and insertAudioFile later read. The
 * Save and Cancel buttons get no listeners here; they are exposed through getters so the owner can
 * wire them. Errors go to Trap.display, and the save methods then return false.
 */
package com.peldara.player;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import com.peldara.player.skin.ActiveJCheckBox;
import com.peldara.player.skin.ActiveJDialog;
import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJTextField;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.PopupPanel;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentPanel;
import com.peldara.player.tag.MediaTagReader;
import com.peldara.player.util.Utility;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLayeredPane;

public class AddNewAudioFile extends TransparentPanel {

	private static final String TAG = "AddNewAudioFile";
	
	/**
	 * Passed to the ActiveJTextField constructor for both the heading and the title fields.
	 */
	private static final int TEXT_FIELD_WIDTH = 19;
	private static final int LABEL_WIDTH = 120;
	/**
	 * Serves as the vertical step between form rows in onCreate and as the preferred height of
	 * each row label.
	 */
	private static final int EDIT_LINE_HEIGHT = 45;
	private static final int TEXT_LINE_HEIGHT = 30;
	/**
	 * Used as the left margin, as the starting y of the layout and as the top border of the
	 * buttons row.
	 */
	private static final int LEFT_PADDING = 20;
	
	private ActiveJDialog mDialog = null;
	private PopupPanel mPopup = null;
	private Toast mToast = null;
	
	/**
	 * Stays -1 until setBookId is called, and every database call uses this value.
	 */
	private long mBookId = -1;
	/**
	 * Set by the browse listener when the scan fails; while it is true, both save methods refuse
	 * to save.
	 */
	private boolean mIsAudioFileDamaged = false;
	/**
	 * Zero-based position given by setChapterSequence; insertAudioFile stores the new chapter at
	 * this value plus one.
	 */
	private int mChapterSequence = -1;
	
	private JFileChooser mFileChooser = null;
	private File mFile = null;

	/**
	 * Tag data from the last scanned file; the save methods read the duration from it by absolute
	 * path.
	 */
	private MediaTagReader.MediaTagReaderResult mMediaTagReaderResult = null;	
	
	private ActiveJCheckBox mRenumberCheckBox = null;
	private ActiveJTextField mChapterHeadingEditText = null;
	private ActiveJTextField mChapterTitleEditText = null;
	private ActiveJLabel mChapterSequenceTextView = null;
	private ActiveJLabel mChapterLengthTextView = null;
	private ActiveJLabel mChapterAudioFileTextView = null;
	
	private Button mBrowseButton = null;
	private Button mDoneButton = null;
	private Button mCancelButton = null;

	/**
	 * The chooser is created once and reused, so it keeps its state between openings; it allows
	 * only single selection.
	 */
	public AddNewAudioFile(ActiveJDialog dialog) {
		mDialog = dialog;
		mToast = Toast.getNewInstance();
		mFileChooser = new JFileChooser();
		mFileChooser.setMultiSelectionEnabled(false);
		onCreate();
	}
	
	/**
	 * Resets the form so a file chosen for one book does not carry over to another.
	 */
	public void setBookId(long bookId) {
		mBookId = bookId;
		resetUI();
	}
	
	/**
	 * Clears the chosen file, the damaged flag and the text fields; the tag result, the chapter
	 * sequence, the sequence label and the checkbox keep their values.
	 */
	public void resetUI() {
		mFile = null;
		mIsAudioFileDamaged = false;
		mChapterAudioFileTextView.setText("");
		mChapterHeadingEditText.setText("");
		mChapterTitleEditText.setText("");
		mChapterLengthTextView.setText("");
	}
	
	/**
	 * While visible, the panel sits on the dialog's modal layer; hiding it removes that layer
	 * again.
	 */
	@Override
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		if (isVisible) {
			mDialog.addLayer(this, JLayeredPane.MODAL_LAYER);
		} else {
			mDialog.removeLayer(this);
		}
	}
		
	/**
	 * Appends at the end: both new sequence numbers are the current count plus one. With 4
	 * chapters and 4 audio files, the new audio file and chapter both get 5, and the book's counts
	 * are set to 5.
	 */
	public boolean addFile() {
		try {
			
			if (mFile == null) {
				mToast.showMsg(mDialog, "Please, select an audo file", 3);
				return false;
			}
			
			if (mIsAudioFileDamaged) {
				mToast.showMsg(mDialog, "Missing or damaged Audio File<br>Please, try again.", 3);
				return false;
			}
			
			String filePath = mFile.getAbsolutePath();
			long fileSize = mFile.length();
			int duration = mMediaTagReaderResult.getDuration(filePath);
			
			// Counts are read before any row is created, so count + 1 is both the new sequence and
			// the new total.
			Cursor cursor = ChapterDb.getChapters(mBookId);
			int chapterSequence = cursor.getCount() + 1;
			cursor.close();
			
			cursor = AudioFileDb.getAudioFiles(mBookId);
			int numberOfAudioFiles = cursor.getCount() + 1;
			cursor.close();
			
			AudioFileDb.createAudio(mBookId, "", filePath, fileSize, numberOfAudioFiles, duration);
			BookDb.updateNumberOfAudioFiles(mBookId, numberOfAudioFiles);
			
			String chapterHeading = mChapterHeadingEditText.getText();
			String chapterTitle = mChapterTitleEditText.getText();
			// A blank title is stored as null, but the heading is stored exactly as typed, even
			// when empty.
			if ((chapterTitle == null) || chapterTitle.equals(""))
				chapterTitle = null;
			
			ChapterDb.createChapter(mBookId, chapterHeading, chapterTitle, chapterSequence, duration);
			BookDb.updateNumberOfChapters(mBookId, chapterSequence);
			
			return true;
			
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
	}
	
	/**
	 * Inserts inside the book. The chapter goes to mChapterSequence + 1 and the audio file to
	 * sequence + 1, and the renumber checkbox decides the renumbering option passed to
	 * insertNewChapter. Both totals are read before the insert and then incremented.
	 */
	public boolean insertAudioFile(int sequence) {
		try {
			
			if (mFile == null) {
				mToast.showMsg(mDialog, "Please, select an audo file", 3);
				return false;
			}
			
			if (mIsAudioFileDamaged) {
				mToast.showMsg(mDialog, "Missing or damaged Audio File<br>Please, try again.", 3);
				return false;
			}
			
			String chapterHeading = mChapterHeadingEditText.getText();
			String chapterTitle = mChapterTitleEditText.getText();
			if ((chapterTitle == null) || chapterTitle.equals(""))
				chapterTitle = null;
			
			String filePath = mFile.getAbsolutePath();
			long fileSize = mFile.length();
			int duration = mMediaTagReaderResult.getDuration(filePath);
			
			Cursor cursor = ChapterDb.getChapters(mBookId);
			// The count is taken before insertNewChapter, so adding one gives the total after the
			// insert.
			int numberOfChapters = cursor.getCount() + 1;
			cursor.close();	
			
			ChapterDb.insertNewChapter(mBookId, chapterHeading, chapterTitle, mChapterSequence+1, duration, mRenumberCheckBox.isSelected());
			
			BookDb.updateNumberOfChapters(mBookId, numberOfChapters);
			
			cursor = AudioFileDb.getAudioFiles(mBookId);
			int numberOfAudioFiles = cursor.getCount() + 1;
			cursor.close();
			
			// The shift runs before createAudio. With sequence 2, later sequences are shifted
			// first and then the new file is created with sequence 3.
			AudioFileDb.incrementLaterAudioFileSequences(mBookId, sequence);
			AudioFileDb.createAudio(mBookId, "", filePath, fileSize, sequence + 1, duration);
			
			BookDb.updateNumberOfAudioFiles(mBookId, numberOfAudioFiles);
			return true;
			
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
	}
	
	/**
	 * The label shows the position one-based. For example, 3 shows "Chapter Sequence    4", and
	 * insertAudioFile also uses 4.
	 */
	public void setChapterSequence(int chapterSequence) {
		mChapterSequence = chapterSequence;
		mChapterSequenceTextView.setText("Chapter Sequence    " + (chapterSequence + 1));
	}
	
	public Button getCancelButton() {
		return mCancelButton;
	}

	public Button getDoneButton() {
		return mDoneButton;
	}
	
	public ActiveJCheckBox getRenumberCheckBox() {
		return mRenumberCheckBox;
	}
	
	/**
	 * Fills the heading with the previous heading's trailing number plus one. "Part 7" becomes
	 * "Part 8", and null is treated as "Part 0", giving "Part 1". A heading with no space, such as
	 * "Prologue", or a non-numeric last word, such as "Part Two", leaves the field unchanged.
	 */
	public void autofillChapterHeading(String chapterHeading) {
		try {
			if (chapterHeading == null)
				chapterHeading = "Part 0";
			
			int lastSpacePosition = chapterHeading.lastIndexOf(" ");
			
			if (lastSpacePosition == -1) 
				return;
			
			String lastWord = chapterHeading.substring(lastSpacePosition).trim();
			// Everything before the last space is kept, followed by a single space, so "Book One
			// 9" becomes "Book One 10".
			String headingPrefix = chapterHeading.substring(0, lastSpacePosition) + " ";
		
			try {
				// If the last word is not an int, the method returns quietly and the field keeps
				// its text.
				int headingNumber = Integer.parseInt(lastWord);
				headingNumber++;
				mChapterHeadingEditText.setText(headingPrefix + headingNumber);
						
			} catch (Exception e) {
				return;
			}
			
		} catch (Exception e) {
			Trap.display(e);
		}
		
	}
	
	/**
	 * Builds a fixed 500x400 popup with AbsoluteLayout, moving a y cursor down the form. The rows
	 * land at y = 20 (title), 60 (browse), 105 (heading), 150 (title), 195 (buttons), 285
	 * (checkbox), 315 (sequence) and 345 (length).
	 */
	private void onCreate() {
		try {
			
			if (BuildOptions.isDebugBuild())
				Log.d(TAG, "onCreate");

			setOpaque(false);
			setBackground(Skin.color.background);
			// The 120 top and 50 side insets place the popup inside the overlay.
			setBorder(BorderFactory.createEmptyBorder(120, 50, 50, 50));

			// Preferred, minimum and maximum sizes are all set to this size, so the popup does not
			// resize.
			Dimension d = new Dimension(500, 400);
			
			mPopup = new PopupPanel();
			mPopup.setBackground(Skin.addNewAudioFile.backgroundColor);
			mPopup.setPreferredSize(d);
			mPopup.setMaximumSize(d);
			mPopup.setMinimumSize(d);
			mPopup.setLayout(new AbsoluteLayout());
			add(mPopup);
		
			int y = LEFT_PADDING;
					
			ActiveJLabel titleText = new ActiveJLabel();
			titleText.setConstraints(new AbsoluteConstraints(LEFT_PADDING, y));
			titleText.setFont(Skin.addNewAudioFile.titleFont);
			titleText.setForeground(Skin.addNewAudioFile.titleColor);
			titleText.setText("Add Audio File");
			mPopup.add(titleText, titleText.getConstraints());
			
			y += 40;

			mBrowseButton = new Button();
			mBrowseButton.setText("Browse");
			mBrowseButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			// Only Browse gets a listener here; Save and Cancel are wired by the owner.
			mBrowseButton.addMouseListener(new BrowseListener());
			
			mChapterAudioFileTextView = new ActiveJLabel();
			mChapterAudioFileTextView.setBorder(BorderFactory.createEmptyBorder(0, LEFT_PADDING, 0, 0));
			mChapterAudioFileTextView.setFont(Skin.addNewAudioFile.font);
			mChapterAudioFileTextView.setForeground(Skin.addNewAudioFile.color);

			ActiveJPanel bPanel = new ActiveJPanel();
			bPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			bPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			bPanel.setConstraints(new AbsoluteConstraints(LEFT_PADDING, y));
			bPanel.add(mBrowseButton);
			bPanel.add(mChapterAudioFileTextView);
			mPopup.add(bPanel, bPanel.getConstraints());

			y += EDIT_LINE_HEIGHT;
			
			mChapterHeadingEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
			ActiveJPanel chapterHeadingPanel = createLabeledEditText("Chapter Heading", mChapterHeadingEditText);
			// The labeled rows sit at x = 0 because createLabeledEditText adds its own 10-pixel
			// left border and FlowLayout gap.
			chapterHeadingPanel.setConstraints(new AbsoluteConstraints(0, y));
			mPopup.add(chapterHeadingPanel, chapterHeadingPanel.getConstraints());
			
			y += EDIT_LINE_HEIGHT;
			
			mChapterTitleEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
			ActiveJPanel chapterTitlePanel = createLabeledEditText("Chapter Title", mChapterTitleEditText);
			chapterTitlePanel.setConstraints(new AbsoluteConstraints(0, y));
			mPopup.add(chapterTitlePanel, chapterTitlePanel.getConstraints());

			mCancelButton = new Button();
			mCancelButton.setText("Cancel");
			mCancelButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			
			mDoneButton = new Button();
			mDoneButton.setText("Save");
			mDoneButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			y += EDIT_LINE_HEIGHT;
			
			ActiveJPanel buttonsPanel = new ActiveJPanel();
			buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(LEFT_PADDING, 10, 0, 0));
			buttonsPanel.add(mCancelButton);
			buttonsPanel.add(mDoneButton);
			buttonsPanel.setConstraints(new AbsoluteConstraints(0, y));
			mPopup.add(buttonsPanel, buttonsPanel.getConstraints());
					
			// The larger step clears the buttons row, which is taller because of its 10-pixel
			// FlowLayout gaps and its top border.
			y += 90;

			mRenumberCheckBox = new ActiveJCheckBox("<html>Renumber following chapter headers</html>");
			mRenumberCheckBox.setFont(Skin.addNewAudioFile.font);
			mRenumberCheckBox.setForeground(Skin.addNewAudioFile.color);
			mRenumberCheckBox.setConstraints(new AbsoluteConstraints(LEFT_PADDING, y));
			mPopup.add(mRenumberCheckBox, mRenumberCheckBox.getConstraints());
			
			y += TEXT_LINE_HEIGHT;
			
			mChapterSequenceTextView = new ActiveJLabel();
			mChapterSequenceTextView.setFont(Skin.addNewAudioFile.font);
			mChapterSequenceTextView.setForeground(Skin.addNewAudioFile.color);
			
			mChapterSequenceTextView.setConstraints(new AbsoluteConstraints(LEFT_PADDING, y));
			mPopup.add(mChapterSequenceTextView, mChapterSequenceTextView.getConstraints());

			y += TEXT_LINE_HEIGHT;
			
			mChapterLengthTextView = new ActiveJLabel();
			mChapterLengthTextView.setFont(Skin.addNewAudioFile.font);
			mChapterLengthTextView.setForeground(Skin.addNewAudioFile.color);
			
			mChapterLengthTextView.setConstraints(new AbsoluteConstraints(LEFT_PADDING, y));
			mPopup.add(mChapterLengthTextView, mChapterLengthTextView.getConstraints());
			
		} catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * Labels have a fixed width, so the text fields in each row line up; they use the
	 * editChapterName skin fonts.
	 */
	private ActiveJLabel createLabel(String text) {
		ActiveJLabel label = new ActiveJLabel();
		label.setPreferredSize(new Dimension(LABEL_WIDTH, EDIT_LINE_HEIGHT));
		label.setText(text);
		label.setFont(Skin.editChapterName.font);
		label.setForeground(Skin.editChapterName.color);
		return label;
	}

	private ActiveJPanel createLabeledEditText(String text, ActiveJTextField textField) {
		ActiveJPanel panel = new ActiveJPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		panel.add(createLabel(text));
		panel.add(textField);
		return panel;
	}

	/**
	 * Handles the Browse button: it lets the user pick a file, scans its tags and fills the file
	 * name, title and length on the form.
	 */
	private class BrowseListener extends MouseAdapter {
	
		@Override
		public void mouseReleased(MouseEvent evt) {

			// A release outside the button is ignored, so dragging off the button cancels the
			// action.
			if (!evt.getComponent().contains(evt.getPoint()))
				return;

			try {
						
				// The chooser opens in the last directory used, if one was saved.
				String lastBrowsePath = Preferences.getLastBrowsePath();
				if (lastBrowsePath != null)
					mFileChooser.setCurrentDirectory(new File(lastBrowsePath));
							
				int status = mFileChooser.showOpenDialog(mDialog);

				if (status == JFileChooser.APPROVE_OPTION) {				
								
					mFile = mFileChooser.getSelectedFile();
					// Saves the chosen file's folder as the start directory for the next browse.
					Preferences.setLastBrowsePath(mFile.getParent());
					mIsAudioFileDamaged = false;
					
					MediaTagReader mediaTagReader = new MediaTagReader();
					
					// A failed scan sets the flag and shows a toast, but the form is still filled;
					// the save methods check the flag and refuse to save.
					if (!mediaTagReader.scanFile(mFile)) {
						mIsAudioFileDamaged = true;
						mToast.showMsg(mDialog, "Missing or damaged Audio File<br>Please, try again.", 3);
					}
									
					mMediaTagReaderResult = mediaTagReader.getResult();
					
					String path = mFile.getAbsolutePath();
					int chapterDuration = mMediaTagReaderResult.getDuration(path);
					
					Cursor cursor = ChapterDb.getChapters(mBookId);
					cursor.close();	
							
					mChapterAudioFileTextView.setText(mFile.getName());
								
					// ID3 titles take precedence over the file name; if neither preference is on,
					// the title field keeps its current text.
					if (Preferences.fillChapterTitlesWithID3Tags()) 
						mChapterTitleEditText.setText(mMediaTagReaderResult.getSongTitle(path));
					else if (Preferences.fillChapterTitlesWithFileName()) 
						mChapterTitleEditText.setText(Utility.getFileNameWithoutExtension(mFile.getName()));
					
					// Shows the length both formatted and as raw milliseconds taken from the tag
					// reader.
					mChapterLengthTextView.setText("Chapter Length         " +
									Utility.convertToTimeString(chapterDuration) + "  (" + chapterDuration + "ms)");		
			
				}
						
			} catch (Exception e) {
				Trap.display(e);
			}
		}
	}
}
