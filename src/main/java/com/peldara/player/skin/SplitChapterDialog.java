/*
 * A modal popup that asks for a chapter split position in milliseconds and whether to renumber
 * later chapter headers. It shows a fixed-size form on a transparent panel over the owning dialog.
 * The form has a title, an instruction, a caller-filled label, a text field, a checkbox and
 * Confirm and Cancel buttons. Only Cancel is wired here; callers reach the other controls through
 * the getters and attach the confirm action themselves. Showing or hiding the panel also adds it
 * to or removes it from the dialog's modal layer.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;
import com.peldara.player.Trap;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

/**
 * Transparent overlay whose top inset of 120 and side and bottom insets of 50 place the popup
 * inside the owning dialog.
 */
public class SplitChapterDialog extends TransparentPanel
{

    /**
     * Owning dialog whose layers receive this panel on show and lose it on hide.
     */
    private ActiveJDialog mDialog = null;
    private PopupPanel mPopup = null;
    /**
     * Left empty here; callers set its text through getSplitPositionLabel.
     */
    private ActiveJLabel mSplitPositionLabel = null;
    private ActiveJTextField mSplitPositionEditText = null;
    private ActiveJCheckBox mRenumberCheckBox = null;
    /**
     * Has no listener here; callers attach the confirm behaviour through getConfirmButton.
     */
    private Button mConfirmButton = null;

    public SplitChapterDialog(ActiveJDialog dialog)
    {
        mDialog = dialog;

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(120, 50, 50, 50));
        setBackground(Skin.color.background);

        // Setting the preferred, maximum and minimum sizes to the same value keeps the popup at
        // 360 by 230 whatever the enclosing layout offers.
        Dimension d = new Dimension(360, 230);

        mPopup = new PopupPanel();
        mPopup.setBackground(Skin.splitChapterDialog.backgroundColor);
        mPopup.setPreferredSize(d);
        mPopup.setMaximumSize(d);
        mPopup.setMinimumSize(d);
        mPopup.setLayout(new AbsoluteLayout());
        add(mPopup);

        ActiveJLabel titleText = new ActiveJLabel();
        titleText.setConstraints(new AbsoluteConstraints(20, 20));
        titleText.setFont(Skin.splitChapterDialog.font);
        titleText.setForeground(Skin.splitChapterDialog.titleColor);
        titleText.setText("Split Chapter Position");
        mPopup.add(titleText, titleText.getConstraints());

        ActiveJLabel label = new ActiveJLabel();
        label.setConstraints(new AbsoluteConstraints(20, 50));
        label.setFont(Skin.splitChapterDialog.textFont);
        label.setForeground(Skin.splitChapterDialog.textColor);
        label.setText("Enter the split position in milliseconds");
        mPopup.add(label, label.getConstraints());

        mSplitPositionLabel = new ActiveJLabel();
        mSplitPositionLabel.setConstraints(new AbsoluteConstraints(20, 80));
        mSplitPositionLabel.setFont(Skin.splitChapterDialog.textFont);
        mSplitPositionLabel.setForeground(Skin.splitChapterDialog.textColor);
        mPopup.add(mSplitPositionLabel, mSplitPositionLabel.getConstraints());

        // Sized for 10 columns and placed beside the split position label on the same row at y 80.
        mSplitPositionEditText = new ActiveJTextField(10);
        mSplitPositionEditText.setConstraints(new AbsoluteConstraints(140, 80));
        mPopup.add(mSplitPositionEditText, mSplitPositionEditText.getConstraints());

        // HTML lets the checkbox text wrap instead of being clipped.
        mRenumberCheckBox = new ActiveJCheckBox("<html>Renumber following chapter headers</html>");
        mRenumberCheckBox.setFont(Skin.splitChapterDialog.textFont);
        mRenumberCheckBox.setForeground(Skin.splitChapterDialog.textColor);
        mRenumberCheckBox.setConstraints(new AbsoluteConstraints(30, 135));
        mPopup.add(mRenumberCheckBox, mRenumberCheckBox.getConstraints());

        mConfirmButton = new Button();
        mConfirmButton.setConstraints(new AbsoluteConstraints(60, 170));
        mConfirmButton.setText("Confirm");
        mPopup.add(mConfirmButton, mConfirmButton.getConstraints());

        Button cancelButton = new Button();
        cancelButton.setConstraints(new AbsoluteConstraints(190, 170));
        cancelButton.setText("Cancel");
        cancelButton.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent evt)
            {
                // Ignores a release outside the button, so pressing Cancel and dragging off before
                // releasing does not close the popup.
                if (!evt.getComponent().contains(evt.getPoint())) { return; }

                try
                {
                    // Resolves to this dialog's own setVisible, not the button's, so cancelling
                    // also removes the panel from the dialog's layer.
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
     * Keeps visibility and layer membership in step, so callers must show and hide through this
     * method rather than removing the panel by other means.
     */
    public void setVisible(boolean isVisible)
    {
        super.setVisible(isVisible);

        if (isVisible)
        {
            mDialog.addLayer(this, JLayeredPane.MODAL_LAYER);
        } else
        {
            mDialog.removeLayer(this);
        }
    }

    public ActiveJCheckBox getRenumberCheckBox()
    {
        return mRenumberCheckBox;
    }

    public Button getConfirmButton()
    {
        return mConfirmButton;
    }

    public ActiveJTextField getSplitPositionEditText()
    {
        return mSplitPositionEditText;
    }

    public ActiveJLabel getSplitPositionLabel()
    {
        return mSplitPositionLabel;
    }
}
