package com.peldara.player;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJTextField;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

/**
 * Allows the user to edit the series information for the selected book
 */
public class EditBookSeriesInfo extends TransparentPanel {
	private static final String TAG = "EditBookSeriesInfo";
	private static final int TEXT_FIELD_WIDTH = 20;
	private static final int LABEL_WIDTH = 120;
	private static final int LINE_HEIGHT = 45;
	private static final int BUTTON_WIDTH = 150;
	/**
	 * getInstance lazily creates this one shared panel and then always returns it.
	 */
	private static EditBookSeriesInfo sEditBookSeriesInfo = null;
	private ActiveJLabel mBookNameTextView = null;
	private ActiveJTextField mSeriesSequenceEditText = null;
	private ActiveJTextField mSeriesNameEditText = null;
	private Button mSaveSeriesInfoButton = null;
	private Button mCancelButton = null;
	private ActiveJLabel mHelpMessage = null;
	/**
	 * -1 means no book has been set yet.
	 */
	private long mBookId = -1;
	private String mAuthorName = null;
	private String mSeriesName = null;
	/**
	 * -1 means the book has no series. This is the value the database returns and the value
	 * saveSeriesInfo writes to clear a series.
	 */
	private long mSeriesId = -1;
	/**
	 * 0 means the book has no sequence number, since sequences start at 1.
	 */
	private int mSeriesSequence = 0;
	/**
	 * Compared with EditLocalBook.class to decide whether Save and Cancel go back to that menu.
	 */
	private Class context = null;

	public static EditBookSeriesInfo getInstance() {
		if (EditBookSeriesInfo.sEditBookSeriesInfo == null) {
			EditBookSeriesInfo.sEditBookSeriesInfo = new EditBookSeriesInfo();
		}
		return EditBookSeriesInfo.sEditBookSeriesInfo;
	}

	public EditBookSeriesInfo() {
		onCreate();
	}

	// **********************************
	// Overrides
	// **********************************

	/**
	 * Adds this panel to or removes it from the player's palette layer
	 */
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		DesktopPlayer player = DesktopPlayer.getInstance();
		if (isVisible) {
			player.addLayer(this, JLayeredPane.PALETTE_LAYER);
		} else {
			player.removeLayer(this);
		}
	}

	// **********************************
	// Public methods
	// **********************************

	/** Sets the BookId of the book whose series information is edited */
	public void setBookId(long bookId) {
		mBookId = bookId;
		// Reloads every field from the database, so each setBookId call replaces the previous
		// book's values.
		setInitialData();
	}

	/** Sets the class from which this menu was opened */
	public void setContext(Class context) {
		this.context = context;
	}

	// **********************************
	// Private methods
	// **********************************

	private void onCreate() {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.d(TAG, "onCreate");
			}
			// The database is opened before any query; setInitialData depends on it.
			Db.openDatabase();
			setLayout(new AbsoluteLayout());
			setTransparent(false);
			setBackground(Skin.color.background);
			setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));

			// Book Name
			mBookNameTextView = new ActiveJLabel();
			ActiveJPanel bookNamePanel = createLabeledText("Book",
					mBookNameTextView);
			bookNamePanel.setConstraints(new AbsoluteConstraints(0, 0));
			add(bookNamePanel, bookNamePanel.getConstraints());

			// Series Sequence
			mSeriesSequenceEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
			ActiveJPanel seriesSequencePanel = createLabeledEditText(
					"Series Sequence", mSeriesSequenceEditText);
			// Rows are stacked at multiples of LINE_HEIGHT: book at 0, sequence at 45, name at 90
			// and buttons at 135.
			seriesSequencePanel.setConstraints(new AbsoluteConstraints(0,
					LINE_HEIGHT));
			add(seriesSequencePanel, seriesSequencePanel.getConstraints());

			// Series Name
			mSeriesNameEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
			ActiveJPanel seriesNamePanel = createLabeledEditText("Series Name",
					mSeriesNameEditText);
			seriesNamePanel.setConstraints(new AbsoluteConstraints(0,
					LINE_HEIGHT * 2));
			add(seriesNamePanel, seriesNamePanel.getConstraints());

			// Buttons
			mSaveSeriesInfoButton = new Button();
			mSaveSeriesInfoButton.setPreferredSize(new Dimension(BUTTON_WIDTH,
					40));
			mSaveSeriesInfoButton.setText("Save Series Info");
			mSaveSeriesInfoButton.setBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 0));
			mSaveSeriesInfoButton.addMouseListener(mSaveSeriesInfoListener);
			mCancelButton = new Button();
			mCancelButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 40));
			mCancelButton.setText("Cancel");
			mCancelButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			mCancelButton.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent evt) {
					// A release outside the button is ignored, so dragging off the button cancels
					// the click.
					if (!evt.getComponent().contains(evt.getPoint())) {
						return;
					}
					try {
						setVisible(false);
						// When opened from anywhere else, Cancel only hides this panel.
						if ((EditLocalBook.class).equals(context)) {
							// User decided to go back to EditLocalBook menu
							EditLocalBook editLocalBook = EditLocalBook
									.getInstance();
							editLocalBook.setBookId(mBookId);
							editLocalBook.setVisible(true);
						}
					} catch (Exception e) {
						Trap.display(e);
					}
				}
			});
			ActiveJPanel buttonsPanel = new ActiveJPanel();
			buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 0, 0));
			buttonsPanel.add(mSaveSeriesInfoButton);
			buttonsPanel.add(mCancelButton);
			buttonsPanel.setConstraints(new AbsoluteConstraints(0,
					LINE_HEIGHT * 3));
			add(buttonsPanel, buttonsPanel.getConstraints());

			// Help Message
			mHelpMessage = new ActiveJLabel();
			mHelpMessage.setFont(Skin.addNewLocalBook.font);
			mHelpMessage.setForeground(Skin.addNewLocalBook.color);
			mHelpMessage
					.setText("<html>Leave the series sequence blank if the book is part of <br>"
							+ "a colletion which does not have a specific sequence. If the sequence <br>"
							+ "is left blank the books in the collection will be displayed in <br>"
							+ "alphabetical order instead of by sequence.</html>");
			mHelpMessage.setConstraints(new AbsoluteConstraints(20, 225));
			add(mHelpMessage, mHelpMessage.getConstraints());
		} catch (Exception ex) {
			Trap.display(ex);
		}
	}

	/** Creates a left aligned label */
	private ActiveJLabel createLabel(String text) {
		ActiveJLabel label = new ActiveJLabel();
		label.setPreferredSize(new Dimension(LABEL_WIDTH, LINE_HEIGHT));
		label.setText(text);
		label.setFont(Skin.addNewLocalBook.font);
		label.setForeground(Skin.addNewLocalBook.color);
		return label;
	}

	/**
	 * Creates a standard line with a left aligned label followed by an edit
	 * text.
	 * 
	 * @param text
	 *            Label text
	 * @param textField
	 *            Corresponding edit text field
	 * @return Returns the newly created JPanel
	 */
	private ActiveJPanel createLabeledEditText(String text,
			ActiveJTextField textField) {
		ActiveJPanel panel = new ActiveJPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		panel.add(createLabel(text));
		panel.add(textField);
		return panel;
	}

	/**
	 * Creates a standard line with a left aligned label followed by text.
	 * 
	 * @param label
	 *            Label text
	 * @param text
	 *            Corresponding text label
	 * @return Returns the newly created JPanel
	 */
	private ActiveJPanel createLabeledText(String label, ActiveJLabel text) {
		ActiveJPanel panel = new ActiveJPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		panel.add(createLabel(label));
		text.setFont(Skin.editBookSeriesInfo.textFont);
		text.setForeground(Skin.editBookSeriesInfo.textColor);
		panel.add(text);
		return panel;
	}

	/**
	 * Handles a mouse click on the Save Series Info button. Saves the series
	 * information
	 */
	private MouseAdapter mSaveSeriesInfoListener = new MouseAdapter() {
		public void mouseReleased(MouseEvent evt) {
			if (!evt.getComponent().contains(evt.getPoint())) {
				return;
			}
			try {
				// On failure the panel stays open so the user can correct the input.
				// saveSeriesInfo has already shown the reason or passed the exception to Trap.
				if (!saveSeriesInfo()) {
					return;
				}
				setVisible(false);
				if ((EditLocalBook.class).equals(context)) {
					// User decided to go back to EditLocalBook menu
					EditLocalBook editLocalBook = EditLocalBook.getInstance();
					editLocalBook.setBookId(mBookId);
					editLocalBook.setVisible(true);
				} else {
					// Refreshes the library list so the new series grouping appears.
					Library.updateList();
				}
			} catch (Exception e) {
				Trap.display(e);
			}
		}
	};

	/**
	 * Saves the series information. Also adds the new series name to the series
	 * table if it is not already there.
	 */
	private boolean saveSeriesInfo() {
		try {
			String seriesName = mSeriesNameEditText.getText()
					.trim();
			String seriesSequenceString = mSeriesSequenceEditText.getText()
					.trim();
			// The old id is kept because mSeriesId may be replaced below, and the old series still
			// needs its book count refreshed.
			long oldSeriesId = mSeriesId;
			// If series name is blank then clear the series information
			if (seriesName.equals("")) {
				// A blank name clears both id and sequence and ignores whatever is in the sequence
				// field.
				mSeriesId = -1;
				mSeriesSequence = 0;
				Library.setCurrentSeriesId(-1);
			} else {
				// Series name not blank so handle sequence
				if (seriesSequenceString.equals("")) {
					mSeriesSequence = 0;
				} else {
					try {
						mSeriesSequence = Integer
								.parseInt(seriesSequenceString);
					} catch (Exception e) {
						// If the sequence number cannot be converted to an int
						// then set it to an error value
						mSeriesSequence = -1;
					}
				}
				if (mSeriesSequence < 0) {
					Toast.showMsg("Series sequence must be a positive number", 3);
					return false;
				}
				// If the series name has been changed then look it up or add it
				// to the series table
				if (!seriesName.equals(mSeriesName)) {
					mSeriesId = SeriesDb.createSeries(seriesName, mAuthorName);
					// A negative id from createSeries means the series could not be added.
					if (mSeriesId < 0) {
						Toast.showMsg("Adding the new series failed", 3);
						mSeriesId = oldSeriesId;
						return false;
					}
					Library.setCurrentSeriesId(mSeriesId);
				}
			}
			// This also runs when the series was cleared, writing -1 and 0 to the book.
			if (!BookDb.updateSeriesInformation(mBookId, mSeriesId,
					mSeriesSequence)) {
				Toast.showMsg("Updating the series information failed", 3);
				return false;
			}
			// If the series have changed then update the books_in_series count
			// for the old series
			if ((oldSeriesId != -1) && (mSeriesId != oldSeriesId)) {
				BookDb.updateSeriesBookCount(oldSeriesId);
			}
		} catch (Exception ex) {
			Trap.display(ex);
			return false;
		}
		return true;
	}

	/**
	 * Loads the book's name and series information into the fields.
	 */
	private void setInitialData() {
		try {
			// Get the book's information
			Cursor cursor = BookDb.getBook(mBookId);
			// Check for empty list
			if (!cursor.isAfterLast()) {
				String bookName = cursor.getString("book_name");
				mAuthorName = cursor.getString("author_name");
				mSeriesId = cursor.getLong("series_id");
				mSeriesSequence = cursor.getInt("series_sequence");
				mBookNameTextView.setText(bookName);
				// If the book does not have an entry in the series table
				// then mSeriesId is -1
				if (mSeriesId == -1) {
					mSeriesName = "";
					mSeriesSequenceEditText.setText("");
					mSeriesNameEditText.setText("");
				} else {
					mSeriesName = SeriesDb.getSeriesName(mSeriesId);
					if (mSeriesSequence == 0) {
						// As sequence numbers start at 1 this means that there
						// is no sequence number for this book
						mSeriesSequenceEditText.setText("");
					} else {
						mSeriesSequenceEditText.setText(String
								.valueOf(mSeriesSequence));
					}
					mSeriesNameEditText.setText(mSeriesName);
				}
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		} catch (Exception ex) {
			Trap.display(ex);
		}
	}
}
