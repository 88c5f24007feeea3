/*
 * Shows a fixed-size popup that asks for the maximum number of automatic play-history bookmarks
 * kept per book. Save parses the text field and rejects anything that is not an integer between 5
 * and 300, showing a toast and leaving the dialog open. A valid value is stored through
 * Preferences and the dialog is hidden. Cancel only hides it. setVisible places the panel in the
 * player's modal layer and removes it from there.
 */
package com.peldara.player.skin;

import com.peldara.player.DesktopPlayer;
import com.peldara.player.Preferences;
import com.peldara.player.Skin;
import com.peldara.player.Trap;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

public class EditMaximumBookmarksDialog extends TransparentPanel {
    /**
     * Inclusive bounds. They appear in the "(5 - 300)" hint and are checked on save.
     */
    private static final int MIN_VALUE = 5;
    private static final int MAX_VALUE = 300;

    private PopupPanel mPopup = null;
    private ActiveJTextField mEditText = null;

    public EditMaximumBookmarksDialog() {
        setOpaque(false);
        // The 70px top border pushes the popup down inside the transparent outer panel.
        setBorder(BorderFactory.createEmptyBorder(70, 50, 50, 50));
        setBackground(Skin.color.background);

        // Setting the preferred, minimum and maximum sizes to the same value keeps the popup at
        // 370×230.
        Dimension d = new Dimension(370, 230);

        mPopup = new PopupPanel();
        mPopup.setBackground(Skin.editMaximumBookmarksDialog.backgroundColor);
        mPopup.setPreferredSize(d);
        mPopup.setMaximumSize(d);
        mPopup.setMinimumSize(d);
        // With AbsoluteLayout, each child sits at the x/y given in its own constraints.
        mPopup.setLayout(new AbsoluteLayout());
        add(mPopup);

        ActiveJLabel titleText = new ActiveJLabel();
        titleText.setConstraints(new AbsoluteConstraints(20, 20));
        titleText.setFont(Skin.editMaximumBookmarksDialog.font);
        titleText.setForeground(Skin.editMaximumBookmarksDialog.titleColor);
        titleText.setText("Edit Maximum Bookmarks");
        mPopup.add(titleText, titleText.getConstraints());

        ActiveJLabel label = new ActiveJLabel();
        label.setConstraints(new AbsoluteConstraints(20, 50));
        label.setFont(Skin.editMaximumBookmarksDialog.textFont);
        label.setForeground(Skin.editMaximumBookmarksDialog.textColor);
        label.setText("<html>Enter the maximum number of automatic<br>" +
        		" play history bookmarks for each book</html>");
        mPopup.add(label, label.getConstraints());

        ActiveJLabel editTextLabel = new ActiveJLabel();
        editTextLabel.setText("(" + MIN_VALUE + " - " + MAX_VALUE +")");
        editTextLabel.setConstraints(new AbsoluteConstraints(25, 120));
        editTextLabel.setFont(Skin.editMaximumBookmarksDialog.textFont);
        editTextLabel.setForeground(Skin.editMaximumBookmarksDialog.textColor);
        mPopup.add(editTextLabel, editTextLabel.getConstraints());

        mEditText = new ActiveJTextField(10);
        mEditText.setConstraints(new AbsoluteConstraints(100, 110));
        mPopup.add(mEditText, mEditText.getConstraints());

        Button saveButton = new Button();
        saveButton.setConstraints(new AbsoluteConstraints(65, 170));
        saveButton.setText("Save");
        saveButton.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                // A release outside the button, after dragging off it, is ignored, so the press
                // does not count as a click.
                if (!evt.getComponent().contains(evt.getPoint())) { return; }

                // Any unexpected exception in the handler is passed to Trap.display and does not
                // leave the listener.
                try {
                    String str = getEditText().getText();
                    int newValue = 0;
                    try { 
                        // parseInt fails on empty text, spaces or decimals, and the inner catch
                        // turns that into the "not a number" toast. Example: "4" is out of range,
                        // "abc" is not a number, and "50" is saved.
                        newValue = Integer.parseInt(str);
                        if (newValue < MIN_VALUE ||
                            newValue > MAX_VALUE) {
                            Toast.showMsg("Invalid value!", 3);
                            return;
                        }
                    } catch (Exception e) {
                        Toast.showMsg("Invalid value (not a number)!",
                                                           3);
                        return;
                    }

                    // This point is reached only with a value inside the bounds, so invalid input
                    // leaves both the stored preference and the open dialog unchanged.
                    Preferences.setMaximumPlayHistoryBookmarks(newValue);

                    setVisible(false);
                } catch (Exception e) { Trap.display(e); }
            }
        });
        mPopup.add(saveButton, saveButton.getConstraints());

        Button cancelButton = new Button();
        cancelButton.setConstraints(new AbsoluteConstraints(195, 170));
        cancelButton.setText("Cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                if (!evt.getComponent().contains(evt.getPoint())) { return; }

                try {
                    setVisible(false);
                } catch (Exception e) { Trap.display(e); }
            }
        });
        mPopup.add(cancelButton, cancelButton.getConstraints());
    }

    /**
     * The component's visibility changes first, and then the panel is added to the player's modal
     * layer or removed from the layered pane.
     */
    public void setVisible(final boolean isVisible) {
        super.setVisible(isVisible);

        DesktopPlayer player = DesktopPlayer.getInstance();

        if (isVisible) {
            player.addLayer(this, JLayeredPane.MODAL_LAYER);
        } else {
            player.removeLayer(this);
        }
    }

    /**
     * The Save handler reads its input through this getter.
     */
    public ActiveJTextField getEditText() { return mEditText; }
}
