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
import com.peldara.player.skin.TransparentPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

/**
 * Allows the user to modify the chapter heading, chapter title or both. 
 */
public class EditChapterName extends TransparentPanel {
	private static final String TAG = "EditChapterName";
	private static final int TEXT_FIELD_WIDTH = 19;
	private static final int LABEL_WIDTH = 120;
	private static final int LINE_HEIGHT = 45;
	private static final int PADDING_LEFT = 20;
	private ActiveJDialog mDialog = null;
	private PopupPanel mPopup = null;
    private ActiveJTextField mChapterHeadingEditText = null;
    private ActiveJTextField mChapterTitleEditText = null;
    private ActiveJLabel mChapterSequenceTextView = null;
    private ActiveJLabel mChapterLengthTextView = null;
    private ActiveJLabel mChapterAudioFilesTextView = null;
    private ActiveJCheckBox mEditNextChapterCheckBox = null;
    private Button mAutoFillHeadingButton = null;
    private Button mDoneButton = null;
    private Button mCancelButton = null;

	/**
	 * dialog must not be null, because setVisible adds this panel to it and removes it from it.
	 */
	public EditChapterName(ActiveJDialog dialog) {
		mDialog = dialog;
		onCreate();
	}

	/** Adds this panel to or removes it from the dialog's modal layer */
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		if (isVisible) {
			mDialog.addLayer(this, JLayeredPane.MODAL_LAYER);
		} else {
			mDialog.removeLayer(this);
		}
	}
	
	// **********************************
	// Public methods
	// **********************************
	
	/** Returns the cancel button reference */
	public Button getCancelButton() {
		return mCancelButton;
	}

	/** Returns the done button reference */
    public Button getDoneButton() {
		return mDoneButton;
	}
	
	/** Returns the autofill chapter heading button */
	public Button getAutofillHeadingButton() {
		return mAutoFillHeadingButton;
	}
	
	/** Returns the chapter heading edit text reference */
	public ActiveJTextField getChapterHeadingEditText() {
		return mChapterHeadingEditText;
	}
	
	/** Returns the edit next chapter checkbox reference */
	public ActiveJCheckBox getEditNextChapterCheckBox() {
		return mEditNextChapterCheckBox;
	}
	
	/** Returns the chapter length TextView reference */
	public ActiveJLabel getChapterLengthTextView() {
		return mChapterLengthTextView;
	}
	
	/** Returns the chapter sequence TextView reference */
	public ActiveJLabel getChapterSequenceTextView() {
		return mChapterSequenceTextView;
	}
	
	/** Returns the chapter audio files TextView reference */
	public ActiveJLabel getChapterAudioFilesTextView() {
		return mChapterAudioFilesTextView;
	}

	/** Returns the chapter title edit text reference */
	public ActiveJTextField getChapterTitleEditText() {
		return mChapterTitleEditText;
	}

	/**
	 * Parses the last word of the heading. If it is a number then sets the
	 * chapter heading edit text to the heading with that number incremented.
	 * 
	 * @param heading
	 *            Current heading name
	 */
	public void autofillChapterHeading(String heading) {
		try {
			// A heading with no space, such as "Prologue", is left unchanged.
			int lastSpacePosition = heading.lastIndexOf(" ");
			if (lastSpacePosition == -1) {
				return;
			}
			// lastWord is the last word and prefix is everything but with a space appended
			String lastWord = heading.substring(lastSpacePosition).trim();
			String headingPrefix = heading.substring(0, lastSpacePosition) + " ";
			// If match then lastWord is a number
			try {
				// For example "Chapter 9" becomes "Chapter 10". "Part 2 Intro" is unchanged
				// because "Intro" is not a number. A trailing space gives an empty lastWord, so
				// the heading is also unchanged.
				int headingNumber = Integer.parseInt(lastWord) + 1;
				mChapterHeadingEditText.setText(headingPrefix + headingNumber);
			} catch (Exception ex) {
				// An exception is thrown if the last word is not a number
				return;
			}
		} catch (Exception ex) {
			// Any other failure, such as a null heading, is reported through Trap.
			Trap.display(ex);
		}
	}
	
	// **********************************
	// Private methods
	// **********************************

	private void onCreate() {
		try {
            if (BuildOptions.isDebugBuild()) Log.d(TAG, "onCreate");
	        setOpaque(false);
	        setBackground(Skin.color.background);
	        // The 120 top border offsets the popup below the top of the dialog.
	        setBorder(BorderFactory.createEmptyBorder(120, 50, 50, 50));
	        
	        // The preferred, maximum and minimum sizes are all set to the same value, so the popup
	        // stays at 500 by 450.
	        Dimension d = new Dimension(500, 450);
			mPopup = new PopupPanel();
			mPopup.setBackground(Skin.editChapterName.backgroundColor);
			mPopup.setPreferredSize(d);
			mPopup.setMaximumSize(d);
			mPopup.setMinimumSize(d);
			mPopup.setLayout(new AbsoluteLayout());
			add(mPopup);
			
            // Title
            int y = 20; 
            ActiveJLabel titleText = new ActiveJLabel();
            titleText.setConstraints(new AbsoluteConstraints(PADDING_LEFT, y));
            titleText.setFont(Skin.editChapterName.titleFont);
            titleText.setForeground(Skin.editChapterName.titleColor);
            titleText.setText( "Edit Chapter Name" );
            mPopup.add( titleText, titleText.getConstraints() );
            y += LINE_HEIGHT - 15; 

            // Chapter Heading
            mChapterHeadingEditText  = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel chapterHeadingPanel = createLabeledEditText("Chapter Heading", mChapterHeadingEditText);
            chapterHeadingPanel.setConstraints(new AbsoluteConstraints(0, y));
            mPopup.add(chapterHeadingPanel, chapterHeadingPanel.getConstraints());
            y += LINE_HEIGHT; 
            
            // Chapter Title
            mChapterTitleEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel chapterTitlePanel = createLabeledEditText("Chapter Title", mChapterTitleEditText);
            chapterTitlePanel.setConstraints(new AbsoluteConstraints(0, y));
            mPopup.add(chapterTitlePanel, chapterTitlePanel.getConstraints());
            y += LINE_HEIGHT + 20; 

            // Chapter Sequence
            mChapterSequenceTextView = new ActiveJLabel();
            mChapterSequenceTextView.setFont(Skin.editChapterName.font);
            mChapterSequenceTextView.setForeground(Skin.editChapterName.color);
            mChapterSequenceTextView.setConstraints(new AbsoluteConstraints(PADDING_LEFT, y));
            mPopup.add(mChapterSequenceTextView, mChapterSequenceTextView.getConstraints());
            y += LINE_HEIGHT; 
            
            // Chapter length
            mChapterLengthTextView = new ActiveJLabel();
            mChapterLengthTextView.setFont(Skin.editChapterName.font);
            mChapterLengthTextView.setForeground(Skin.editChapterName.color);
            mChapterLengthTextView.setConstraints(
    				new AbsoluteConstraints(PADDING_LEFT, y));
            mPopup.add(mChapterLengthTextView, mChapterLengthTextView.getConstraints());
            // Length and audio file lines sit only 25 apart, which reads as one block.
            y += 25; 
            
            // Audio files in chapter
            mChapterAudioFilesTextView = new ActiveJLabel();
            mChapterAudioFilesTextView.setFont(Skin.editChapterName.font);
            mChapterAudioFilesTextView.setForeground(Skin.editChapterName.color);
            mChapterAudioFilesTextView.setConstraints(
    				new AbsoluteConstraints(PADDING_LEFT, y));
            mPopup.add(mChapterAudioFilesTextView, mChapterAudioFilesTextView.getConstraints());
            y += LINE_HEIGHT; 
            
            // Auto fill heading button
            mAutoFillHeadingButton = new Button();
            mAutoFillHeadingButton.setText("Auto fill heading");
            mAutoFillHeadingButton.setPreferredSize(new Dimension(180, 40));
            mAutoFillHeadingButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            mAutoFillHeadingButton.setConstraints(new AbsoluteConstraints(PADDING_LEFT, y));
            mPopup.add(mAutoFillHeadingButton, mAutoFillHeadingButton.getConstraints());
            y += LINE_HEIGHT + 20; 

            // Edit next chapter checkbox
            mEditNextChapterCheckBox = new ActiveJCheckBox("Edit next chapter");
            mEditNextChapterCheckBox.setFont(Skin.editChapterName.font);
            mEditNextChapterCheckBox.setForeground(Skin.editChapterName.color);
            mEditNextChapterCheckBox.setConstraints(new AbsoluteConstraints(PADDING_LEFT, y));
            mPopup.add(mEditNextChapterCheckBox, mEditNextChapterCheckBox.getConstraints());

            // Buttons
            mCancelButton = new Button();
            mCancelButton.setText( "Cancel" );
            mCancelButton.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0));
            mDoneButton = new Button();
            mDoneButton.setText( "Save" );
            mDoneButton.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0));
            
            // Buttons sit at y 355, and their 20 top border pushes them to about 375 inside the
            // 450 high popup.
            y += LINE_HEIGHT - 30; 
            ActiveJPanel buttonsPanel = new ActiveJPanel();
            buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
            // The 125 left border moves Cancel and Save towards the middle of the popup.
            buttonsPanel.setBorder( BorderFactory.createEmptyBorder(20, 125, 0, 0));
            buttonsPanel.add(mCancelButton);
            buttonsPanel.add(mDoneButton);
            buttonsPanel.setConstraints(new AbsoluteConstraints(0, y));
            mPopup.add(buttonsPanel, buttonsPanel.getConstraints());        
		} catch (Exception ex) {
			Trap.display(ex);
		}
    }

	/**
	 * Returns an ActiveJLabel that is left aligned
	 * @param text Label text
	 * @return Returns the left aligned ActiveJLabel
	 */
	private ActiveJLabel createLabel(String text) {
        ActiveJLabel label = new ActiveJLabel();
        label.setPreferredSize( new Dimension( LABEL_WIDTH, LINE_HEIGHT ));
        label.setText( text );
        label.setFont(Skin.editChapterName.font);
        label.setForeground(Skin.editChapterName.color);
		return label;
	}
    
	/**
	 * Creates a standard line with a left aligned label followed by an edit text.
	 * @param text Label text
	 * @param textField Corresponding edit text field
	 * @return Returns the newly created JPanel
	 */
	private ActiveJPanel createLabeledEditText(String text, ActiveJTextField textField) {
        ActiveJPanel panel = new ActiveJPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        panel.setBorder( BorderFactory.createEmptyBorder(0, 10, 0, 0));
        panel.add(createLabel(text));      
        panel.add(textField);
		return panel;
    }
}
