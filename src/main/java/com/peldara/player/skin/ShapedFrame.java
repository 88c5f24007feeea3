/*
 * An undecorated frame, hidden at construction, that reapplies its outline and opacity whenever it
 * is resized. The constructors chain from alpha to shape to size to the base constructor. The base
 * constructor defers adding the resize listener to the event dispatch thread. Each resize calls
 * updateFrameEffects, which first has the subclass recompute shape in updateShape. It then applies
 * the shape through AWTUtilitiesWrapper and JFrame.setShape, and applies alpha only when a shape
 * exists. setShape and setAlpha only record their values; the window shows them once
 * updateFrameEffects runs.
 */
package com.peldara.player.skin;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public abstract class ShapedFrame extends JFrame {

    protected Shape shape;
    protected float alpha = 1.0f;

    public ShapedFrame() {
        setUndecorated(true);
        setVisible(false);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setListenersForEffects();
            }
        });
    }

    public ShapedFrame(int width, int height) {
        this();
        setSize(width, height);
    }

    public ShapedFrame(Shape shape, int width, int height) {
        this(width, height);
        setShape(shape);
    }

    public ShapedFrame(float alpha, Shape shape, int width, int height) {
        this(shape, width, height);
        setAlpha(alpha);
    }

    private void setListenersForEffects() {
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent evt) {
                updateFrameEffects();
            }
        });
    }

    public void updateFrameEffects() {
        updateShape();

        // Any failure applying the effects is logged at SEVERE and swallowed, so a resize never
        // throws from here.
        try {
            AWTUtilitiesWrapper.setWindowShape(this, shape);
            super.setShape(shape);
            if (shape != null) {
                AWTUtilitiesWrapper.setWindowOpacity(this, alpha);
            }
        } catch (Exception ex) {
            Logger.getLogger(ShapedFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public abstract void updateShape();

    public void center() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        int screenHeight = screenSize.height;
        int screenWidth = screenSize.width;
        // For example, a 1920x1080 screen and a 400x300 frame give a location of (760, 390).
        setLocation((screenWidth - getWidth()) / 2, (screenHeight - getHeight()) / 2);
    }

    public final float getAlpha() {
        return alpha;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public final Shape getShape() {
        return super.getShape();
    }

    @Override
    public final void setShape(Shape shape) {
        // The field must track the window shape, because updateFrameEffects reads the field rather
        // than getShape().
        this.shape = shape;
        super.setShape(shape);
    }
}
