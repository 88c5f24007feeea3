/*
 * Scroll pane that wraps a component in a borderless, unfocusable, skin-coloured view with no
 * horizontal scrolling, and paints the first two child components of each scroll bar with
 * Skin.scrollBar.buttonsColor.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;
import com.peldara.player.Trap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ActiveJScrollPane extends JScrollPane {
    public ActiveJScrollPane(JComponent c)
    {
        super(c);
        
        try
        {
            setBackground(Skin.color.background);
            setDoubleBuffered(true);
            setFocusable(false);
            setBorder(BorderFactory.createEmptyBorder());
            setHorizontalScrollBarPolicy(
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            
            // The count check guards getComponent, which throws when a look-and-feel gives a bar
            // fewer than two children.
            if(getVerticalScrollBar().getComponentCount() >= 2){
                getVerticalScrollBar().getComponent(0).setBackground(
                                                     Skin.scrollBar.buttonsColor);
                getVerticalScrollBar().getComponent(1).setBackground(
                		Skin.scrollBar.buttonsColor);
            }
            
            // The horizontal bar is coloured even though the policy never shows it.
            if(getHorizontalScrollBar().getComponentCount() >= 2){
                getHorizontalScrollBar().getComponent(0).setBackground(
                                                     Skin.scrollBar.buttonsColor);
                getHorizontalScrollBar().getComponent(1).setBackground(
                		Skin.scrollBar.buttonsColor);
            }
        }
        catch(Exception e)
        {
            // Any exception is shown in a dialog, and the pane is still built, keeping whatever
            // styling ran before it.
            Trap.display(e);
        }
    }
}
