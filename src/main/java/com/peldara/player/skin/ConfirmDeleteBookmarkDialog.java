/*
 * A modal overlay that confirms deleting one bookmark: a fixed 300x170 popup with Delete and
 * Cancel buttons. Both buttons send their action commands to this panel's own actionPerformed. The
 * bookmark to delete has to be set through setBookmarkId before Delete is pressed. Delete passes
 * that id to the SavedBookmarkSelection given at construction and then hides the overlay. Showing
 * it puts the panel on the player window's modal layer, and hiding it takes the panel off.
 */
package com.peldara.player.skin;

import com.peldara.player.DesktopPlayer;
import com.peldara.player.SavedBookmarkSelection;
import com.peldara.player.Skin;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

public class ConfirmDeleteBookmarkDialog extends TransparentPanel
    implements ActionListener {

    /**
     * The two commands let the one shared listener tell the buttons apart; other commands are
     * ignored.
     */
    public static final String ACTION_DELETE = "ActionDelete";
    public static final String ACTION_CANCEL = "ActionCancel";

    private PopupPanel popup = null;
    private SavedBookmarkSelection savedBookmarkSelection = null;
    /**
     * Stays 0 until setBookmarkId is called.
     */
    private int bookmarkId;

    public ConfirmDeleteBookmarkDialog(
        SavedBookmarkSelection savedBookmarkSelection) {
        this.savedBookmarkSelection = savedBookmarkSelection;

        setOpaque(false);
        // Smaller 70-pixel top inset than the other confirm dialogs, so the popup sits higher.
        setBorder(BorderFactory.createEmptyBorder(70, 50, 50, 50));

        // Set background transparent color
        setBackground(Skin.color.background);

        Dimension d = new Dimension(300, 170);

        popup = new PopupPanel();
        popup.setBackground(Skin.confirmDeleteBookmarkDialog.backgroundColor);
        popup.setPreferredSize(d);
        popup.setMaximumSize(d);
        popup.setMinimumSize(d);
        popup.setLayout(new AbsoluteLayout());
        add(popup);

        ActiveJLabel titleText = new ActiveJLabel();
        titleText.setConstraints(new AbsoluteConstraints(15, 10));
        titleText.setFont(Skin.confirmDeleteBookmarkDialog.font);
        titleText.setForeground(Skin.confirmDeleteBookmarkDialog.titleColor);
        titleText.setText("Delete Bookmark");
        popup.add(titleText, titleText.getConstraints());

        ActiveJLabel msgText = new ActiveJLabel();
        msgText.setConstraints(new AbsoluteConstraints(15, 60));
        msgText.setFont(Skin.confirmDeleteBookmarkDialog.font);
        msgText.setForeground(Skin.confirmDeleteBookmarkDialog.textColor);
        msgText.setText("<html>Delete this bookmark?</html>");
        popup.add(msgText, msgText.getConstraints());

        Button deleteButton = new Button();
        deleteButton.setConstraints(new AbsoluteConstraints(25, 115));
        deleteButton.setText("Delete");
        deleteButton.setActionCommand(ACTION_DELETE);
        deleteButton.addActionListener(this);
        popup.add(deleteButton, deleteButton.getConstraints());

        Button cancelButton = new Button();
        cancelButton.setConstraints(new AbsoluteConstraints(165, 115));
        cancelButton.setText("Cancel");
        cancelButton.setActionCommand(ACTION_CANCEL);
        cancelButton.addActionListener(this);
        popup.add(cancelButton, cancelButton.getConstraints());
    }

    @Override
    public void setVisible(boolean isVisible) {

        super.setVisible(isVisible);

        // The layer is managed on the player singleton rather than on a dialog passed in.
        DesktopPlayer player = DesktopPlayer.getInstance();
        if (isVisible) {
            // Clear any displayed Toast messages
            Toast.hideMsg();
            player.addLayer(this, JLayeredPane.MODAL_LAYER);
        } else {
            player.removeLayer(this);
        }
    }

    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();

        // Cancel only hides; nothing in the bookmark selection is touched.
        if (cmd.equals(ACTION_CANCEL)) {
            setVisible(false);
        } else if (cmd.equals(ACTION_DELETE)) {
            // Deletion comes before hiding, so if deleteBookmark throws, the overlay stays
            // visible.
            savedBookmarkSelection.deleteBookmark(bookmarkId);
            setVisible(false);
        }
    }

    public int getBookmarkId() {
        return bookmarkId;
    }

    /**
     * Must be set before the overlay is shown, because Delete reads it when pressed.
     */
    public void setBookmarkId(int bookmarkId) {
        this.bookmarkId = bookmarkId;
    }
}
