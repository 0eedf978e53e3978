package uk.co.quadadex.swingaddons;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;

/**
 * The {@code FocusAutoScroller} class is a utility class used to
 * automatically scroll a {@link JScrollPane JScrollPane} when a
 * component within it is focused. It does this by listening for when
 * a child component gains keyboard focus and calls
 * {@link JComponent#scrollRectToVisible(Rectangle)} on the viewport's view.
 * <p>
 * By default this class adjusts the scroll position so that the
 * component is right aligned and vertically centered; however this can
 * be changed by calling {@code setHorizontalBias()} and
 * {@code setVerticalBias} or by using one of the alternative constructors.
 *
 */
public class FocusAutoScroller implements ContainerListener {
  /**
   * Swing focus events are not handled by this class itself; this listener is added to every
   * tracked leaf component.
   */
  private final FocusListener       focusListener;
  private final JViewport           viewport;
  private final ViewComponent       compToView;
  private BiasH                     alignH;
  private BiasV                     alignV;

  /**
   * Defines the horizontal bias of where the component should be
   * located within the viewport once {@code scrollRectToVisible} has
   * been called.
   */
  public enum BiasH {
    /**
     * The left edge of the clipped component should be aligned with
     * the left edge of the viewport.
     */
    LEFT {
      // Expects cRect in the coordinates of the viewport's view and vRect as the visible
      // rectangle; only cRect is changed.
      @Override
      void adjustViewport(Rectangle cRect, Rectangle vRect, Insets insets) {
        // With 300 px visible, a 100 px component and a left inset of 10, x moves back by 10 so a
        // 10 px margin stays on the left.
        if (vRect.width-insets.left >= cRect.width)
          cRect.x -= insets.left;

        else if (vRect.width >= cRect.width)
          cRect.x -= vRect.width - cRect.width;
        // Making the rectangle exactly as wide as the viewport leaves scrollRectToVisible only one
        // horizontal position, starting at cRect.x.
        cRect.width = vRect.width;
      }
    },
    /**
     * The center of the clipped component should be aligned with the
     * center of the viewport.
     */
    CENTER {
      @Override
      void adjustViewport(Rectangle cRect, Rectangle vRect, Insets insets) {
        // Example: visible width 300, component at x 500 with width 100: x becomes 500 - (150 -
        // 50) = 400, so 400..700 is shown with the component in the middle. x may go negative near
        // the left edge.
        int vMidx = vRect.width / 2;
        cRect.x -= vMidx - (cRect.width / 2);
        cRect.width = vRect.width;
      }
    },
    /**
     * The right edge of the clipped component should be aligned with
     * the right edge of the viewport.
     */
    RIGHT {
      @Override
      void adjustViewport(Rectangle cRect, Rectangle vRect, Insets insets) {
        // vW is where the component's right edge should land, measured from the viewport's left
        // edge.
        int vW;
        if (vRect.width-insets.right >= cRect.width)
          vW = vRect.width - insets.right;

        else if (vRect.width >= cRect.width)
          vW = cRect.width;

        else
          vW = vRect.width;

        // Example: visible width 300, right inset 10, component at x 500 with width 100: vW is
        // 290, x becomes 310, and the right edge at 600 sits 10 px inside.
        cRect.x -= vW - cRect.width;
        // View coordinates start at 0, so the rectangle is not allowed to start left of the view.
        if (cRect.x < 0) cRect.x = 0;
        cRect.width = vRect.width;
      }
    };
    abstract void adjustViewport(Rectangle cRect, Rectangle vRect, Insets insets);
  }

  /**
   * Defines the vertical bias of where the component should be
   * located within the viewport once {@code scrollRectToVisible} has
   * been called.
   */
  public enum BiasV {
    /**
     * The top edge of the clipped component should be aligned with
     * the top edge of the viewport.
     */
    TOP {
      // Same rules as BiasH.LEFT, applied to y and height with the top inset.
      @Override
      void adjustViewport(Rectangle cRect, Rectangle vRect, Insets insets) {
        if (vRect.height-insets.top >= cRect.height)
          cRect.y -= insets.top;

        else if (vRect.height >= cRect.height)
          cRect.y -= vRect.height - cRect.height;

        cRect.height = vRect.height;
      }
    },
    /**
     * The center of the clipped component should be aligned with the
     * center of the viewport.
     */
    CENTER {
      @Override
      void adjustViewport(Rectangle cRect, Rectangle vRect, Insets insets) {
        // Same arithmetic as BiasH.CENTER; y may go negative near the top.
        int vMidy = vRect.height / 2;
        cRect.y -= vMidy - (cRect.height / 2);
        cRect.height = vRect.height;
      }
    },
    /**
     * The bottom edge of the clipped component should be aligned with
     * the bottom edge of the viewport.
     */
    BOTTOM {
      @Override
      void adjustViewport(Rectangle cRect, Rectangle vRect, Insets insets) {
        int vH;
        if (vRect.height-insets.bottom >= cRect.height)
          vH = vRect.height - insets.bottom;

        else if (vRect.height >= cRect.height)
          vH = cRect.height;

        else
          vH = vRect.height;

        // Same rules as BiasH.RIGHT, using the bottom inset; y is clamped at 0 below.
        cRect.y -= vH - cRect.height;
        if (cRect.y < 0) cRect.y = 0;
        cRect.height = vRect.height;
      }
    };
    abstract void adjustViewport(Rectangle cRect, Rectangle vRect, Insets insets);
  }

  /**
   * The method used to determine which component to scroll to.
   */
  public enum ViewComponent {
    /**
     * The actual child component that gained keyboard focus is the
     * component that will be scrolled to.
     */
    CHILD {
      @Override
      Component getComponentToView(Component c) {
        return c;
      }
    },
    /**
     * The component scrolled to will be the parent container of the
     * child component that gained keyboard focus.
     */
    PARENT {
      @Override
      Component getComponentToView(Component c) {
        return c.getParent();
      }
    };
    abstract Component getComponentToView(Component c);
  }

  /**
   * Zero insets by default, so the aligned edge touches the viewport edge.
   */
  private Insets insets = new Insets(0, 0, 0, 0);
  /**
   * Applied after the ViewComponent choice, so with PARENT the scroll target is the grandparent.
   */
  private boolean scrollToParent;

  public FocusAutoScroller(JScrollPane scrollPane) {
    this(scrollPane, ViewComponent.CHILD, BiasH.RIGHT, BiasV.CENTER);
  }

  public FocusAutoScroller(JScrollPane scrollPane, ViewComponent comp, BiasH h,
      BiasV v) {
    this.viewport = scrollPane.getViewport();
    this.compToView = comp;
    this.alignH = h;
    this.alignV = v;

    this.focusListener = new FocusListener() {
      // Focus moving within the same target, such as between siblings under PARENT, does not
      // scroll again.
      private Component prevComp;

      @Override
      public void focusLost(FocusEvent e) { }

      @Override
      public void focusGained(FocusEvent e) {
        Component src = compToView.getComponentToView((Component) e.getSource());
        if (src == prevComp)
          return;
        prevComp = src;

        if (scrollToParent)
          src = src.getParent();
        Rectangle rect = src.getBounds();

        Container parent = src.getParent();
        Component root = viewport.getView();

        // Convert the bounds into the coordinate space of the viewport's view
        while (parent != root) {
          Rectangle pRect = parent.getBounds();
          rect.x += pRect.x;
          rect.y += pRect.y;
          parent = parent.getParent();
        }

        // Horizontal bias only touches x and width and vertical bias only y and height, so their
        // order does not matter.
        alignH.adjustViewport(rect, viewport.getViewRect(), insets);
        alignV.adjustViewport(rect, viewport.getViewRect(), insets);

        ((JComponent) root).scrollRectToVisible(rect);
      }
    };

    // If the scroll pane has no view yet, no listeners are registered here.
    Component root = viewport.getView();
    if (root != null)
      addListener(root);
  }

  /**
   * Returns the same Insets object the scroller uses, so changing it affects the next scroll.
   */
  public Insets getScrollInsets() {
    return insets;
  }

  public void setScrollInsets(Insets ins) {
    insets = ins;
  }

  public void setScrollInsets(int top, int left, int bottom, int right) {
    insets = new Insets(top, left, bottom, right);
  }

  public void setScrollToParent(boolean state) {
    scrollToParent = state;
  }

  @Override
  public void componentAdded(ContainerEvent e) {
    Component newComp = e.getChild();

    // Only JComponent children added later are tracked.
    if (newComp instanceof JComponent)
      addListener(newComp);
  }

  /**
   * Scroll panes are skipped in favour of their view. Panels and tabbed panes are walked and
   * watched for new children. Any other component gets the focus listener, and its own children
   * are not walked.
   */
  private void addListener(Component newComp) {
    if (newComp instanceof JScrollPane) {
      addListener(((JScrollPane) newComp).getViewport().getView());
    } else if (newComp instanceof JPanel || newComp instanceof JTabbedPane) {
      for (Component c : ((Container) newComp).getComponents())
        addListener(c);
      ((Container) newComp).addContainerListener(this);
    } else
      newComp.addFocusListener(focusListener);
  }

  @Override
  public void componentRemoved(ContainerEvent e) {
    componentRemoved(e.getChild());
  }

  private void componentRemoved(Component comp) {
    // Only focus listeners are removed, on the component and all its descendants; container
    // listeners added by addListener stay.
    if (comp instanceof Container)
      for (Component c : ((Container) comp).getComponents())
        componentRemoved(c);

    comp.removeFocusListener(focusListener);
  }

  public void setHorizontalBias(BiasH align) {
    this.alignH = align;
  }

  public BiasH getHorizontalBias() {
    return this.alignH;
  }

  public void setVerticalBias(BiasV align) {
    this.alignV = align;
  }

  public BiasV getVerticalBias() {
    return this.alignV;
  }
}
