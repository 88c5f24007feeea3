/*
 * Builds an undecorated dialog that draws its own chrome: a header strip with the title and a
 * close button, a thin frame whose right, bottom and bottom-right strips drag-resize the window,
 * and a JLayeredPane in the middle whose default layer holds the content panel. Once construction
 * has built that content panel, the add, remove and setLayout overrides route caller components
 * into it instead of into the dialog. Each child of the layered pane is sized by hand to the space
 * left inside the header and frame, both when added and on each resize drag. The window outline is
 * a rounded rectangle rebuilt from the current size whenever the dialog is resized.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ActiveJDialog extends JDialog {

    /**
     * Thickness in pixels of the left, right and bottom frame strips; it is taken twice off the
     * width and once plus a quarter off the height of the layered area.
     */
    private static final int W = 4;
    /**
     * Outline applied to the window; setShapeToDefault rebuilds it from the current size and
     * arcSize.
     */
    protected Shape shape;
    /**
     * Corner arc width and height of the rounded outline; when null, setShapeToDefault leaves
     * shape as it was.
     */
    protected Dimension arcSize = new Dimension(10, 10);
    private JLabel titleLabel;
    private JLayeredPane layeredPanel;
    private JPanel mainContainer;
    private JPanel container;
    private JLabel right;
    private JLabel left;
    private JLabel bottom;
    private JLabel top;
    private JLabel bottomright;
    /**
     * Close button made by createExitButton and placed in the header; it gets no listener here and
     * getCloseComponent hands it out.
     */
    private JComponent closeComponent;

    /**
     * Order matters here. setLayout still reaches the dialog because mainContainer is not built
     * yet. setSize comes before updateFrameEffects and loadUI because the outline and the layered
     * child bounds are both computed from getWidth and getHeight. The resize listener is queued
     * onto the event dispatch thread instead of being added directly.
     */
    public ActiveJDialog(int width, int height) {
        super();
        setUndecorated(true);
        setVisible(false);
        setLayout(new BorderLayout());
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                setListenersForEffects();
            }
        });
        setSize(width, height);
        updateFrameEffects();
        loadUI();
    }

    /**
     * Centers on the screen size reported by Toolkit, using integer division; a 1920x1080 screen
     * and a 400x300 dialog give the location (760, 390).
     */
    public void center() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        int screenHeight = screenSize.height;
        int screenWidth = screenSize.width;
        setLocation((screenWidth - getWidth()) / 2, (screenHeight
                - getHeight()) / 2);
    }

    /**
     * Sizes the component to the layered area before adding it at layer l, because the layered
     * pane places children by their bounds. For a 400x300 dialog with a 30 px header that is
     * 392x265.
     */
    public void addLayer(JComponent c, Integer l) {
        c.setBounds(new Rectangle(getLayeredWidth(), getLayeredHeight()));
        layeredPanel.add(c, l);
        layeredPanel.setLayer(c, l.intValue());
    }

    /**
     * Only detaches the component from the layered pane; no revalidate or repaint is done here.
     */
    public void removeLayer(JComponent c) {
        layeredPanel.remove(c);
    }

    /**
     * Keeps the header label in step with the window title; titleLabel exists only after loadUI
     * has run in the constructor.
     */
    @Override
    public void setTitle(String title) {
        titleLabel.setText(title);
        super.setTitle(title);
    }

    /**
     * Once loadUI has created mainContainer, this and the other add, remove and setLayout
     * overrides forward to it, so callers fill the content area below the header; earlier calls go
     * to the dialog itself.
     */
    @Override
    public Component add(Component comp) {
        if (mainContainer != null) {
            return mainContainer.add(comp);
        } else {
            return super.add(comp);
        }
    }

    @Override
    public void add(Component comp, Object constraints) {
        if (mainContainer != null) {
            mainContainer.add(comp, constraints);
        } else {
            super.add(comp, constraints);
        }
    }

    @Override
    public Component add(String name, Component comp) {
        if (mainContainer != null) {
            return mainContainer.add(name, comp);
        } else {
            return super.add(name, comp);
        }
    }

    @Override
    public Component add(Component comp, int index) {
        if (mainContainer != null) {
            return mainContainer.add(comp, index);
        } else {
            return super.add(comp, index);
        }
    }

    /**
     * The constructor calls this before mainContainer exists, so that first BorderLayout lands on
     * the dialog and later holds the header and the resize frame.
     */
    @Override
    public void setLayout(LayoutManager manager) {
        if (mainContainer != null) {
            mainContainer.setLayout(manager);
        } else {
            super.setLayout(manager);
        }
    }

    @Override
    public void remove(Component comp) {
        if (mainContainer != null) {
            mainContainer.remove(comp);
        } else {
            super.remove(comp);
        }
    }

    @Override
    public void remove(int index) {
        if (mainContainer != null) {
            mainContainer.remove(index);
        } else {
            super.remove(index);
        }
    }

    public JComponent getCloseComponent() {
        return closeComponent;
    }

    /**
     * Drag-resizes the dialog from the right, bottom and bottom-right strips it is registered on;
     * the left and top strips have no listener.
     */
    private class ResizeWindowListener implements MouseListener,
            MouseMotionListener {

        /**
         * Bounds snapshot taken on press and then changed in place on each drag; it is null until
         * the first press, so drags that arrive before one are ignored.
         */
        private Rectangle startSide = null;
        private final JDialog dialog;

        public ResizeWindowListener(JDialog dialog) {
            this.dialog = dialog;
        }

        public void mousePressed(MouseEvent e) {
            startSide = dialog.getBounds();
        }

        /**
         * Event X and Y are relative to the strip under the mouse, and that strip follows the
         * edge, so each drag adds its offset to the size set by the previous event. For example,
         * width 400 and an event at x=6 on the right strip gives 406. The strip decides which axes
         * change, both are clamped to the dialog minimum size, and the position is kept.
         */
        public void mouseDragged(MouseEvent e) {
            if (startSide == null) {
                return;
            }
            Component c = e.getComponent();
            int width = startSide.width;
            int height = startSide.height;
            if (c == right) {
                width += e.getX();
            } else if (c == bottom) {
                height += e.getY();
            } else if (c == bottomright) {
                height += e.getY();
                width += e.getX();
            }
            int minWidth = (int) dialog.getMinimumSize().getWidth();
            int minHeight = (int) dialog.getMinimumSize().getHeight();
            startSide.width = Math.max(width, minWidth);
            startSide.height = Math.max(height, minHeight);
            dialog.setBounds(startSide);
            // resize layered panels & components
            for (int i = 0; i < layeredPanel.getComponentCount(); i++) {
                layeredPanel.getComponent(i).setBounds(
                        new Rectangle(getLayeredWidth(), getLayeredHeight()));
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
        }
    }

    /**
     * Builds the parts in dependency order: the close button must exist before addHeader places
     * it, and layeredPanel before addLayer and addResizable use it. The transparent container sits
     * in the center of mainContainer, which goes on the default layer.
     */
    private void loadUI() {
        closeComponent = createExitButton();

        layeredPanel = new JLayeredPane();
        layeredPanel.setBackground(Skin.color.background);

        mainContainer = new ActiveJPanel();
        mainContainer.setLayout(new BorderLayout());

        container = new ActiveJPanel();
        container.setOpaque(false);
        container.setBackground(Skin.color.background);
        mainContainer.add(container, BorderLayout.CENTER);
        addLayer(mainContainer, JLayeredPane.DEFAULT_LAYER);

        addHeader();
        addResizable();
    }

    /**
     * Wraps layeredPanel in a frame of empty labels: left and right strips W wide, a top strip 1
     * px tall, and a bottom row made of a strip W tall plus a W by W corner. Only right, bottom
     * and bottomright get the resize listener and resize cursors.
     */
    private void addResizable() {
        // add resize panel
        ResizeWindowListener rwl = new ResizeWindowListener(this);
        Dimension d;
        // The three fields are assigned inside the list, so one loop registers the shared listener
        // for both press and drag events.
        for (JLabel l : Arrays.asList(right = new JLabel(),
                bottom = new JLabel(), bottomright = new JLabel())) {
            l.addMouseListener(rwl);
            l.addMouseMotionListener(rwl);
        }

        left = new JLabel();
        d = new Dimension(W, 0);
        left.setPreferredSize(d);
        left.setMinimumSize(d);
        d = new Dimension(W, 0);
        right.setPreferredSize(d);
        right.setMinimumSize(d);
        top = new JLabel();
        d = new Dimension(0, 1);
        top.setPreferredSize(d);
        top.setMinimumSize(d);
        d = new Dimension(0, W);
        bottom.setPreferredSize(d);
        bottom.setMinimumSize(d);
        d = new Dimension(W, W);
        bottomright.setPreferredSize(d);
        bottomright.setMinimumSize(d);

        right.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        bottom.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        bottomright.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));

        JPanel southPanel = new BackgroundPanel();
        southPanel.setOpaque(false);
        southPanel.setBackground(Skin.color.background);
        southPanel.add(bottom, BorderLayout.CENTER);
        southPanel.add(bottomright, BorderLayout.EAST);

        JPanel resizePanel = new BackgroundPanel();
        resizePanel.setOpaque(false);
        resizePanel.setBackground(Skin.color.background);
        resizePanel.add(left, BorderLayout.WEST);
        resizePanel.add(right, BorderLayout.EAST);
        resizePanel.add(top, BorderLayout.NORTH);
        resizePanel.add(southPanel, BorderLayout.SOUTH);
        resizePanel.add(layeredPanel, BorderLayout.CENTER);

        // super.add skips the override, which by now would forward to mainContainer, a component
        // nested inside resizePanel.
        super.add(resizePanel, BorderLayout.CENTER);
    }

    /**
     * Builds the header on a VisualDragHandle: a padded gap, the title label and a right-aligned
     * panel with the close button, all in the skin title font and color. The title label starts
     * with whatever getTitle returns at this point, and setTitle updates it later.
     */
    private void addHeader() {
        VisualDragHandle dragHandle = new VisualDragHandle(this);
        // add title
        titleLabel = new JLabel(getTitle());

        JLabel lGap = new JLabel();
        lGap.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

        lGap.setFont(Skin.font.title);
        lGap.setForeground(Skin.color.title);
        titleLabel.setFont(Skin.font.title);
        titleLabel.setForeground(Skin.color.title);

        dragHandle.add(lGap, BorderLayout.WEST);
        dragHandle.add(titleLabel, BorderLayout.CENTER);

        JPanel buttonsPanel = new ActiveJPanel();
        buttonsPanel.setBorder(null);
        buttonsPanel.setOpaque(false);

        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(closeComponent);
        dragHandle.add(buttonsPanel, BorderLayout.EAST);

        // Added to the dialog directly for the same reason as the frame in addResizable, so the
        // header stays outside the content panel.
        super.add(dragHandle, BorderLayout.NORTH);
    }

    /**
     * Dialog width minus the left and right strips; 400 gives 392.
     */
    private int getLayeredWidth() {
        return getWidth() - 2 * W;
    }

    /**
     * Dialog height minus the header, the bottom strip W and W / 4, which is 1 in integer division
     * and matches the 1 px top strip; 300 with a 30 px header gives 265.
     */
    private int getLayeredHeight() {
        return getHeight() - Skin.window.headerHeight - W - W / 4;
    }

    /**
     * Borderless button sized exactly to the exit icon, which shows the pressed image while held
     * down.
     */
    private JButton createExitButton() {
        JButton exit = new ActiveJButton();
        exit.setBorder(null);
        exit.setBorderPainted(false);
        exit.setPreferredSize(new Dimension(Skin.exitButtonImage.getIconWidth(), Skin.exitButtonImage.getIconHeight()));
        exit.setIcon(Skin.exitButtonImage);
        exit.setPressedIcon(Skin.exitButtonPressedImage);
        return exit;
    }

    /**
     * Outline covering the whole dialog from (0, 0), with corners rounded by arcSize.
     */
    private final void setShapeToDefault() {
        if (arcSize != null) {
            shape = new RoundRectangle2D.Double(0, 0, getWidth(),
                    getHeight(), arcSize.width, arcSize.height);
        }
    }

    private void updateShape() {
        setShapeToDefault();
    }

    /**
     * Applies the outline through both AWTUtilitiesWrapper and Window.setShape; any exception is
     * logged as severe and not rethrown, so construction and resizing carry on.
     */
    private void updateFrameEffects() {
        updateShape();
        try {
            AWTUtilitiesWrapper.setWindowShape(this, shape);
            setShape(shape);
        } catch (Exception ex) {
            Logger.getLogger(ActiveJDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the outline after every resize, because the shape keeps the size it had when it was
     * made.
     */
    private void setListenersForEffects() {
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent evt) {
                updateFrameEffects();
            }
        });

    }
}
