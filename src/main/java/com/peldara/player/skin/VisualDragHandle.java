/*
 * A header strip that moves a given window when the user drags it and saves the new position to
 * the preferences. A mouse move records the cursor's offset within the handle's parent. Each drag
 * event then places the window so that this offset stays under the cursor in screen coordinates.
 * It paints a fixed vertical gradient as its background.
 */
package com.peldara.player.skin;

import com.peldara.player.Preferences;
import com.peldara.player.Skin;
import com.peldara.player.util.GraphicsUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

public class VisualDragHandle extends ActiveJPanel
{
    // cursor position relative to the handle's parent, recorded on mouse moves
    private Point draggingAnchor = null;
    
    public VisualDragHandle(final Window target)
    {
        // Width 0 leaves the width to the layout; the height comes from the skin's header height.
        setPreferredSize(new Dimension(0, Skin.window.headerHeight));
        setLayout(new BorderLayout());
        
        final VisualDragHandle handle = this;
        
        addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseMoved(MouseEvent e)
            {
                // track the location from which a drag will start.
                draggingAnchor = new Point(e.getX() + getX(), e.getY() + getY());
            }

            public void mouseDragged(MouseEvent e)
            {
                Point p = e.getPoint();

                SwingUtilities.convertPointToScreen(p, handle);

                if (draggingAnchor != null)
                {
                    // Screen point minus the offset gives the window's new top-left. With the
                    // handle at 0,0 and an anchor of 40,10, a drag to screen 500,300 moves the
                    // window to 460,290.
                    int x = p.x - draggingAnchor.x;
                    int y = p.y - draggingAnchor.y;
                    
                    target.setLocation(x, y);
                    
                    // Saved on every drag event, so the stored position always follows the latest
                    // move.
                    Preferences.setLeftX(x);
                    Preferences.setTopY(y);
                }
            }
        });
    }

    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;

        // Fills the whole area itself and never calls super, going from one fixed colour at the
        // top to another at the bottom.
        GradientPaint gp = new GradientPaint(0, 0, GraphicsUtility.getRGBColor(148, 152, 153), 0, getHeight(), GraphicsUtility.getRGBColor(83, 85, 85));
        g2.setPaint(gp);
        g2.fillRect(0, 0, getWidth(), getHeight());
    }
}
