/*
 * Tests FocusAutoScroller by building a fixed layout in an unshown frame, attaching a scroller to
 * the scroll pane and reading the viewport position after a simulated focus gain. setUp places a
 * field directly in the view and a second field inside a nested panel; every test builds its own
 * scroller, and tearDown disposes the frame. The expected points are written as arithmetic on the
 * field bounds and the 200x100 viewport, so each value can be checked against the layout by hand.
 */
package uk.co.quadadex.swingaddons;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.co.quadadex.swingaddons.FocusAutoScroller.BiasH;
import uk.co.quadadex.swingaddons.FocusAutoScroller.BiasV;
import uk.co.quadadex.swingaddons.FocusAutoScroller.ViewComponent;

/** A 200x100 viewport over a 1000x1000 view; the field lies at (500,400) and is 100x20. */
public class FocusAutoScrollerTest {
  private final JFrame frame = new JFrame();
  /**
   * Null layouts keep the bounds given by setBounds, so the field positions stay exactly as set.
   */
  private final JPanel view = new JPanel(null);
  private final JPanel inner = new JPanel(null);
  private final JTextField field = new JTextField();
  private final JTextField innerField = new JTextField();
  /**
   * With no scrollbars, and no border after setUp, the viewport gets the full 200x100 of the
   * scroll pane.
   */
  private final JScrollPane scroll = new JScrollPane(view,
      JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

  @Before
  public void setUp() {
    view.setPreferredSize(new Dimension(1000, 1000));
    field.setBounds(500, 400, 100, 20);
    view.add(field);
    inner.setBounds(300, 600, 400, 200);
    innerField.setBounds(50, 40, 100, 20);
    inner.add(innerField);
    view.add(inner);
    scroll.setBorder(null);
    scroll.setPreferredSize(new Dimension(200, 100));
    frame.add(scroll);
    // pack lays the scroll pane out at its preferred size without showing the frame, which gives
    // the viewport its extent.
    frame.pack();
  }

  @After
  public void tearDown() {
    frame.dispose();
  }

  /** Gives focus to c through its focus listeners, and returns where the view then is. */
  private Point focus(Component c) {
    // Focus is delivered by calling the listeners directly, so no window needs real focus; only
    // listeners registered on c take part.
    FocusEvent e = new FocusEvent(c, FocusEvent.FOCUS_GAINED);
    for (FocusListener l : c.getFocusListeners())
      l.focusGained(e);
    return scroll.getViewport().getViewPosition();
  }

  @Test
  public void focusedFieldIsRightAlignedAndCentredByDefault() {
    new FocusAutoScroller(scroll);
    // The default puts the field's right edge at the viewport's right edge, x = 600 - 200 = 400,
    // and centres it vertically, y = 410 - 50 = 360.
    assertEquals(new Point(500 + 100 - 200, 400 + 10 - 50), focus(field));
  }

  @Test
  public void leftTopBiasKeepsTheInsets() {
    FocusAutoScroller scroller = new FocusAutoScroller(scroll);
    scroller.setHorizontalBias(BiasH.LEFT);
    scroller.setVerticalBias(BiasV.TOP);
    // The expected point (480, 390) shows that the first inset is kept above the field and the
    // second to its left.
    scroller.setScrollInsets(10, 20, 0, 0);
    assertEquals(new Point(500 - 20, 400 - 10), focus(field));
  }

  @Test
  public void fieldInANestedPanelIsFound() {
    new FocusAutoScroller(scroll);
    // The nested field sits at (350, 640) in view coordinates (its panel's origin plus its own),
    // giving x = 450 - 200 = 250 and y = 650 - 50 = 600.
    assertEquals(new Point(300 + 50 + 100 - 200, 600 + 40 + 10 - 50), focus(innerField));
  }

  @Test
  public void addedFieldsAreFollowedAndRemovedOnesLetGo() {
    new FocusAutoScroller(scroll);
    JTextField added = new JTextField();
    added.setBounds(100, 800, 100, 20);
    view.add(added);
    // The field added after the scroller was built is followed, giving (0, 760); once field is
    // removed, focusing it leaves the view where it was.
    Point shown = new Point(100 + 100 - 200, 800 + 10 - 50);
    assertEquals(shown, focus(added));
    view.remove(field);
    assertEquals(shown, focus(field));
  }

  @Test
  public void parentViewComponentScrollsToTheParent() {
    new FocusAutoScroller(scroll, ViewComponent.PARENT, BiasH.LEFT, BiasV.TOP);
    // The view goes to the parent panel's corner (300, 600) rather than the field's (350, 640).
    assertEquals(new Point(300, 600), focus(innerField));
  }

  @Test
  public void scrollToParentScrollsToTheParent() {
    FocusAutoScroller scroller = new FocusAutoScroller(scroll, ViewComponent.CHILD, BiasH.LEFT, BiasV.TOP);
    scroller.setScrollToParent(true);
    assertEquals(new Point(300, 600), focus(innerField));
  }
}
