/*
 * Builds a fixed-size popup with a title, a prompt, three mutually exclusive radio buttons and a
 * Close button, all placed by absolute coordinates. Each radio button's action listener writes its
 * choice to Preferences at once, so there is no apply step. Each time the dialog opens, setVisible
 * reads the three preferences back into the buttons and then puts this panel on the player's modal
 * layer; hiding takes it off again. The Close button closes the dialog through setVisible(false)
 * from its mouse release listener.
 */
package com.peldara.player.skin;

import com.peldara.player.DesktopPlayer;
import com.peldara.player.Preferences;
import com.peldara.player.Skin;
import com.peldara.player.Trap;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLayeredPane;

/**
 * Popup for how chapter titles are filled in when audio files are added: left blank, from the ID3
 * tags or with the file name. Shown on the player's modal layer; a choice is stored at once.
 */
public class ChapterNameEntryDialog extends TransparentPanel {

    /**
     * Created in the constructor before createRadioButton is called, because that helper adds each
     * button to it.
     */
    private PopupPanel mPopup = null;
    private ActiveJRadioButton mLeaveBlank = null;
    private ActiveJRadioButton mFromID3Tags = null;
    private ActiveJRadioButton mWithFileName = null;

    public ChapterNameEntryDialog() {
        setOpaque(false);
        // The empty border sets how far the popup sits from the edges of this transparent panel.
        setBorder(BorderFactory.createEmptyBorder(70, 50, 50, 50));
        setBackground(Skin.color.background);

        // The popup is fixed at 360 x 240 by setting its preferred, minimum and maximum size to
        // the same value.
        Dimension d = new Dimension(360, 240);

        mPopup = new PopupPanel();
        mPopup.setBackground(Skin.chapterNameEntryDialog.backgroundColor);
        mPopup.setPreferredSize(d);
        mPopup.setMaximumSize(d);
        mPopup.setMinimumSize(d);
        mPopup.setLayout(new AbsoluteLayout());
        add(mPopup);

        ActiveJLabel titleText = new ActiveJLabel();
        titleText.setConstraints(new AbsoluteConstraints(20, 20));
        titleText.setFont(Skin.chapterNameEntryDialog.font);
        titleText.setForeground(Skin.chapterNameEntryDialog.titleColor);
        titleText.setText("Chapter Name Entry");
        mPopup.add(titleText, titleText.getConstraints());

        ActiveJLabel label = new ActiveJLabel();
        label.setConstraints(new AbsoluteConstraints(20, 50));
        label.setFont(Skin.chapterNameEntryDialog.textFont);
        label.setForeground(Skin.chapterNameEntryDialog.textColor);
        label.setText("Select how chapter titles are entered");
        mPopup.add(label, label.getConstraints());

        // The y values 85, 115 and 145 space the options 30 px apart below the prompt at 50.
        mLeaveBlank = createRadioButton("Leave titles blank", 85, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Preferences.setLeaveChapterTitlesBlank();
            }
        });
        mFromID3Tags = createRadioButton("Fill titles from ID3 tags", 115, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Preferences.setFillChapterTitlesWithID3Tags();
            }
        });
        mWithFileName = createRadioButton("Fill titles with file name", 145, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Preferences.setFillChapterTitlesWithFileName();
            }
        });

        // The group keeps the three choices mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(mLeaveBlank);
        group.add(mFromID3Tags);
        group.add(mWithFileName);

        Button closeButton = new Button();
        // y 185 places the button below the last option at 145, inside the 240 px height of the
        // popup.
        closeButton.setConstraints(new AbsoluteConstraints(125, 185));
        closeButton.setText("Close");
        closeButton.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                // A release outside the button does not close the dialog.
                if (!evt.getComponent().contains(evt.getPoint())) { return; }

                // Any exception raised while hiding, including one from removing the layer, is
                // shown through Trap.display instead of escaping the event handler.
                try {
                    setVisible(false);
                } catch (Exception e) { Trap.display(e); }
            }
        });
        mPopup.add(closeButton, closeButton.getConstraints());
    }

    public void setVisible(final boolean isVisible) {
        // Showing adds this panel to the player's modal layer and hiding removes it.
        super.setVisible(isVisible);

        DesktopPlayer player = DesktopPlayer.getInstance();

        if (isVisible) {
            // The radio buttons are resynchronised with the preference every time the dialog
            // opens.
            mLeaveBlank.setSelected(Preferences.leaveChapterTitlesBlank());
            mFromID3Tags.setSelected(Preferences.fillChapterTitlesWithID3Tags());
            mWithFileName.setSelected(Preferences.fillChapterTitlesWithFileName());

            // The panel is added to the layer only after the selections are set, so it first
            // appears with the current preference.
            player.addLayer(this, JLayeredPane.MODAL_LAYER);
        } else {
            // Hiding also takes the panel off the layer, so every opening adds it anew.
            player.removeLayer(this);
        }
    }

    /**
     * Creates a 300 px wide radio button at x 30 and the given y, attaches the listener and adds
     * the button to mPopup. The caller still has to put it in the ButtonGroup.
     */
    private ActiveJRadioButton createRadioButton(String text, int y, ActionListener listener) {
        ActiveJRadioButton radioButton = new ActiveJRadioButton(text);
        radioButton.setWidth(300);
        radioButton.setFont(Skin.chapterNameEntryDialog.textFont);
        radioButton.setForeground(Skin.chapterNameEntryDialog.textColor);
        radioButton.setConstraints(new AbsoluteConstraints(30, y));
        radioButton.addActionListener(listener);
        mPopup.add(radioButton, radioButton.getConstraints());
        return radioButton;
    }
}
