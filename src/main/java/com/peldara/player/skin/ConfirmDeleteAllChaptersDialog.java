/*
 * A modal yes/no overlay that asks before every chapter and audio file of a book is deleted. It is
 * a fixed 350x205 popup with a title, a three-line warning and Yes/No buttons. No actions are
 * attached here: callers take the buttons through the getters and add their own behaviour.
 * setVisible adds the panel to the owning dialog's modal layer or removes it.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

/**
 * Confirm Delete All Chapters dialog box.
 */
public class ConfirmDeleteAllChaptersDialog extends TransparentPanel {

    private ActiveJDialog mDialog = null;
    private PopupPanel popup = null;
    private Button mConfirmButton = null;
    private Button mCancelButton = null;
        
    /**
     * Class constructor
     *
     * @param dialog the dialog this panel is shown on as a layer
     */
    public ConfirmDeleteAllChaptersDialog(final ActiveJDialog dialog) {
        
        setOpaque(false);
        // The 120-pixel top inset pushes the popup down; the other sides keep 50 pixels.
        setBorder(BorderFactory.createEmptyBorder(120, 50, 50, 50));

        // Set background transparent color
        setBackground(Skin.color.background);
        
        mDialog = dialog;
        
        // Used as preferred, maximum and minimum size so the popup keeps exactly this size.
        Dimension d = new Dimension(350, 205);
        
        popup = new PopupPanel();
        popup.setBackground(Skin.confirmDeleteAllChaptersDialog.backgroundColor);
        popup.setPreferredSize(d);
        popup.setMaximumSize(d);
        popup.setMinimumSize(d);
        popup.setLayout(new AbsoluteLayout());
        add(popup);

        ActiveJLabel titleText = new ActiveJLabel();
        titleText.setConstraints(new AbsoluteConstraints(15, 15));
        titleText.setFont(Skin.confirmDeleteAllChaptersDialog.font);
        titleText.setForeground(Skin.confirmDeleteAllChaptersDialog.titleColor);
        titleText.setText("Delete All Chapters and Audios");
        popup.add(titleText, titleText.getConstraints());
        
        ActiveJLabel msgText = new ActiveJLabel();
        msgText.setConstraints(new AbsoluteConstraints(15, 55));
        msgText.setFont(Skin.confirmDeleteAllChaptersDialog.font);
        msgText.setForeground(Skin.confirmDeleteAllChaptersDialog.textColor);
        // HTML line breaks wrap the warning onto three lines inside the popup width.
        msgText.setText(
            "<html>Are you sure you want to delete all <br>" + 
            "chapters and files for this book? <br>" +
            "All the data will be lost.</html>"
        );
        popup.add(msgText, msgText.getConstraints());

        mConfirmButton = new Button();
        mConfirmButton.setConstraints(new AbsoluteConstraints(55, 150));
        mConfirmButton.setText("Yes");
        // No listener is added here; Yes and No do nothing until a caller attaches one through the
        // getters.
        popup.add(mConfirmButton, mConfirmButton.getConstraints());
        
        mCancelButton = new Button();
        mCancelButton.setConstraints(new AbsoluteConstraints(195, 150));
        mCancelButton.setText("No");
        popup.add(mCancelButton, mCancelButton.getConstraints());
    }

    @Override
    public void setVisible(boolean isVisible) {

        // Calling with true puts the panel on the dialog's modal layer; calling with false takes
        // it off again.
        super.setVisible(isVisible);
        if (isVisible) {
            mDialog.addLayer(this, JLayeredPane.MODAL_LAYER);
        } else {
            mDialog.removeLayer(this);
        }
    }

    public Button getCancelButton() { return mCancelButton; }

    /**
     * This setter and setConfirmButton replace only the stored reference; the button already added
     * to the popup stays on screen, and later getter calls return the new object.
     */
    public void setCancelButton(Button cancelButton) { mCancelButton = cancelButton; }

    public Button getConfirmButton() { return mConfirmButton; }

    public void setConfirmButton(Button confirmButton) { mConfirmButton = confirmButton; }
}
