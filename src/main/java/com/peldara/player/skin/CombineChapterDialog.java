/*
 * A modal overlay for combining chapters: a checkbox to renumber the following chapter headings,
 * plus Confirm and Cancel buttons in a fixed 320x180 popup on a translucent full-size panel.
 * Showing it adds it to the owning dialog's modal layer and gives Confirm the keyboard focus, so
 * Enter confirms at once. Hiding it removes the layer. Cancel only hides the overlay. Callers
 * reach the checkbox and Confirm button through getters.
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
 * Confirm to renumber following chapter headings dialog box.
 */
public class CombineChapterDialog extends TransparentPanel {

    private ActiveJDialog mDialog = null;
    private PopupPanel mPopup = null;
    private ActiveJCheckBox mRenumberCheckBox = null;
    private Button mConfirmButton = null;
        
    /**
     * Class constructor
     * @param dialog the dialog this panel is shown on as a layer
     */
    public CombineChapterDialog(final ActiveJDialog dialog) {
        
        // Stored before anything else because setVisible needs it to add and remove the layer.
        mDialog = dialog;

        setOpaque(false);
        // The 120-pixel top inset pushes the popup down from the top of the covered area; the
        // sides keep 50 pixels.
        setBorder(BorderFactory.createEmptyBorder(120, 50, 50, 50));

        // Set background transparent color
        setBackground(Skin.color.background);
        
        // The same size is used for preferred, maximum and minimum, so the outer panel's layout
        // cannot stretch or shrink the popup.
        Dimension d = new Dimension(320, 180);
        
        mPopup = new PopupPanel();
        mPopup.setBackground(Skin.combineChapterDialog.backgroundColor);
        mPopup.setPreferredSize(d);
        mPopup.setMaximumSize(d);
        mPopup.setMinimumSize(d);
        // AbsoluteLayout places each child at the x,y of its own AbsoluteConstraints, measured
        // from the popup's top-left corner.
        mPopup.setLayout(new AbsoluteLayout());
        add(mPopup);

        ActiveJLabel titleText = new ActiveJLabel();
        titleText.setConstraints(new AbsoluteConstraints(40, 30));
        titleText.setFont(Skin.combineChapterDialog.font);
        titleText.setForeground(Skin.combineChapterDialog.titleColor);
        titleText.setText("Combine Chapters");
        mPopup.add(titleText, titleText.getConstraints());
        
        // The HTML break splits the checkbox label over two lines so it fits inside the 320-pixel
        // popup.
        mRenumberCheckBox = new ActiveJCheckBox(
            "<html>Renumber following chapter <br>headings</html>"
        );
        mRenumberCheckBox.setFont(Skin.combineChapterDialog.textFont);
        mRenumberCheckBox.setForeground(Skin.combineChapterDialog.textColor);
        mRenumberCheckBox.setConstraints(new AbsoluteConstraints(30, 60));
        mPopup.add(mRenumberCheckBox, mRenumberCheckBox.getConstraints());
        
        mConfirmButton = new Button();
        mConfirmButton.setConstraints(new AbsoluteConstraints(35, 120));
        mConfirmButton.setText("Confirm");
        // Enter pressed while Confirm has focus goes through click(), the same path as a mouse
        // press.
        mConfirmButton.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent evt) {}
            
            public void keyPressed(KeyEvent evt) {
                if (KeyEvent.VK_ENTER == evt.getKeyCode()) {
                    mConfirmButton.click();
                }
            }
            
            public void keyReleased(KeyEvent evt) {}
        });
        mPopup.add(mConfirmButton, mConfirmButton.getConstraints());
        
        Button cancelButton = new Button();
        cancelButton.setConstraints(new AbsoluteConstraints(180, 120));
        cancelButton.setText("Cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                // Make the button action happend only when mouse released over
                // the component
                if (!evt.getComponent().contains(evt.getPoint())) {
                    return;
                }
                // Hiding goes through the overridden setVisible, which removes the layer; any
                // exception there is shown through Trap.display instead of reaching the event
                // thread.
                try {
                    CombineChapterDialog.this.setVisible(false);
                } catch (Exception e) {
                    Trap.display(e);
                }                
            }
        });
        mPopup.add(cancelButton, cancelButton.getConstraints());
    }

    @Override
    public void setVisible(boolean isVisible) {

        // The visible flag is set first; focus is requested only after the layer is added, because
        // a Swing component can take focus only once it is displayed.
        super.setVisible(isVisible);
        if (isVisible) {
            mDialog.addLayer(this, JLayeredPane.MODAL_LAYER);
            mConfirmButton.requestFocus();
        } else {
            mDialog.removeLayer(this);
        }
    }

    public ActiveJCheckBox getRenumberCheckBox() {
        return mRenumberCheckBox;
    }

    public Button getConfirmButton() { return mConfirmButton;    }
}
