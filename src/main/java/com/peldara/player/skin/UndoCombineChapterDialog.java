/*
 * A modal popup for undoing a chapter combine, with options to uncombine only the last file and to
 * renumber later chapter headings. It shows a fixed-size form on a transparent panel over the
 * owning dialog. Cancel hides it. Confirm gets focus on show and reacts to Enter, but its action
 * is supplied by callers through getConfirmButton. The checkbox states are read back through their
 * getters. Showing or hiding the panel adds it to or removes it from the dialog's modal layer.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;
import com.peldara.player.Trap;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

/**
 * Transparent overlay whose top inset of 120 and side and bottom insets of 50 place the popup
 * inside the owning dialog.
 */
public class UndoCombineChapterDialog extends TransparentPanel
{

    /**
     * Owning dialog whose layers receive this panel on show and lose it on hide.
     */
    private ActiveJDialog mDialog = null;
    private PopupPanel mPopup = null;
    private ActiveJCheckBox mRenumberCheckBox = null;
    private ActiveJCheckBox mUncombineTheLastFileOnlyCheckBox = null;
    private Button mConfirmButton = null;

    public UndoCombineChapterDialog(ActiveJDialog dialog)
    {
        mDialog = dialog;

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(120, 50, 50, 50));
        setBackground(Skin.color.background);

        // Setting the preferred, maximum and minimum sizes to the same value keeps the popup at
        // 320 by 210.
        Dimension d = new Dimension(320, 210);

        mPopup = new PopupPanel();
        mPopup.setBackground(Skin.undoCombineChapterDialog.backgroundColor);
        mPopup.setPreferredSize(d);
        mPopup.setMaximumSize(d);
        mPopup.setMinimumSize(d);
        mPopup.setLayout(new AbsoluteLayout());
        add(mPopup);

        ActiveJLabel titleText = new ActiveJLabel();
        titleText.setConstraints(new AbsoluteConstraints(40, 30));
        titleText.setFont(Skin.undoCombineChapterDialog.font);
        titleText.setForeground(Skin.undoCombineChapterDialog.titleColor);
        titleText.setText("Undo Combine");
        mPopup.add(titleText, titleText.getConstraints());

        mUncombineTheLastFileOnlyCheckBox = new ActiveJCheckBox("<html>Uncombine the last file only</html>");
        mUncombineTheLastFileOnlyCheckBox.setFont(Skin.undoCombineChapterDialog.textFont);
        mUncombineTheLastFileOnlyCheckBox.setForeground(Skin.undoCombineChapterDialog.textColor);
        mUncombineTheLastFileOnlyCheckBox.setConstraints(new AbsoluteConstraints(30, 60));
        mPopup.add(mUncombineTheLastFileOnlyCheckBox, mUncombineTheLastFileOnlyCheckBox.getConstraints());

        // The explicit break splits the label across two lines so it fits the narrow popup.
        mRenumberCheckBox = new ActiveJCheckBox("<html>Renumber following chapter <br>headings</html>");
        mRenumberCheckBox.setFont(Skin.undoCombineChapterDialog.textFont);
        mRenumberCheckBox.setForeground(Skin.undoCombineChapterDialog.textColor);
        mRenumberCheckBox.setConstraints(new AbsoluteConstraints(30, 90));
        mPopup.add(mRenumberCheckBox, mRenumberCheckBox.getConstraints());

        mConfirmButton = new Button();
        mConfirmButton.setConstraints(new AbsoluteConstraints(35, 150));
        mConfirmButton.setText("Confirm");
        // Enter is turned into a click on Confirm. Because setVisible gives this button focus,
        // Enter confirms right after the popup opens.
        mConfirmButton.addKeyListener(new KeyListener(){
            public void keyPressed(KeyEvent evt)
            {
                if (KeyEvent.VK_ENTER == evt.getKeyCode())
                {
                    mConfirmButton.click();
                }
            }
            public void keyReleased(KeyEvent evt)
            {
                // do nothing.
            }
            public void keyTyped(KeyEvent evt)
            {
                // do nothing.
            }
        });
        mPopup.add(mConfirmButton, mConfirmButton.getConstraints());

        Button cancelButton = new Button();
        cancelButton.setConstraints(new AbsoluteConstraints(180, 150));
        cancelButton.setText("Cancel");
        cancelButton.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent evt)
            {
                // Ignores a release outside the button, so pressing and dragging off before
                // releasing does not cancel.
                if (!evt.getComponent().contains(evt.getPoint())) { return; }

                try
                {
                    // Resolves to this dialog's own setVisible, so cancelling also removes the
                    // panel from the layer.
                    setVisible(false);
                } catch (Exception e)
                {
                    Trap.display(e);
                }
            }
        });
        mPopup.add(cancelButton, cancelButton.getConstraints());
    }

    /**
     * Keeps visibility and layer membership in step, so callers must hide the panel through this
     * method.
     */
    public void setVisible(boolean isVisible)
    {
        super.setVisible(isVisible);

        if (isVisible)
        {
            // The panel is added to the layer before focus is requested, so Confirm is on screen
            // when it asks for focus.
            mDialog.addLayer(this, JLayeredPane.MODAL_LAYER);
            
            // the default focus is on the Confirm button.
            mConfirmButton.requestFocus();
        } else
        {
            mDialog.removeLayer(this);
        }
    }

    public ActiveJCheckBox getUncombineTheLastFileOnlyCheckBox()
    {
        return mUncombineTheLastFileOnlyCheckBox;
    }

    public ActiveJCheckBox getRenumberCheckBox()
    {
        return mRenumberCheckBox;
    }

    public Button getConfirmButton()
    {
        return mConfirmButton;
    }
}
