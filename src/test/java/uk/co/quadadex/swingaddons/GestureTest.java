/*
 * Drives Gesture with synthetic mouse events sent to a panel and records every direction its
 * listener reports, along with the source component. drag turns a list of waypoints into a press,
 * a run of 2 px drags and a release, then waits for the event queue before copying what was heard.
 * The tests cover each single direction, the cases that report nothing, compound strokes, action
 * mappings, argument checks and symbol lookup.
 */
package uk.co.quadadex.swingaddons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static uk.co.quadadex.swingaddons.Gesture.Direction.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

import uk.co.quadadex.swingaddons.Gesture.Direction;

public class GestureTest {
  private final JPanel panel = new JPanel();
  private final Gesture gesture = new Gesture();
  /**
   * Filled by the listener and cleared at the start of every drag, so each drag returns only its
   * own strokes.
   */
  private final List<Direction> heard = new ArrayList<Direction>();
  private Component heardFrom;
  private final IGestureListener listener = new IGestureListener() {
    @Override
    public void gestureRecognised(Direction[] gestures, Component source) {
      heard.addAll(Arrays.asList(gestures));
      heardFrom = source;
    }
  };

  @Before
  public void setUp() {
    gesture.addComponent(panel);
    gesture.addGestureListener(listener);
    gesture.setEnabled(true);
  }

  /** Presses at the first point, drags in 2 px steps through the others, releases at the last. */
  private List<Direction> drag(int... xy) throws Exception {
    heard.clear();
    int x = xy[0], y = xy[1];
    mouse(MouseEvent.MOUSE_PRESSED, x, y);
    // Both axes step together, so a diagonal leg moves at 45 degrees until one axis arrives. Each
    // waypoint must differ from the current point by an even amount on each axis, or the 2 px
    // steps never land on it and the loop does not end.
    for (int i = 2; i < xy.length; i += 2) {
      while (x != xy[i] || y != xy[i + 1]) {
        x += 2 * Integer.signum(xy[i] - x);
        y += 2 * Integer.signum(xy[i + 1] - y);
        mouse(MouseEvent.MOUSE_DRAGGED, x, y);
      }
    }
    mouse(MouseEvent.MOUSE_RELEASED, x, y);
    // Runs an empty task on the event thread and waits for it, so any work queued before it
    // finishes first; this must be called from a thread other than the event thread.
    EventQueue.invokeAndWait(() -> { });
    return new ArrayList<Direction>(heard);
  }

  private void mouse(int id, int x, int y) {
    // Every event, the release included, carries the left-button mask and reports button 1.
    panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
        MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
  }

  @Test
  public void eachDirectionIsHeardWithItsSource() throws Exception {
    // Row i is the move for the direction with ordinal i, with y growing downward, so the first
    // row (0, -60) is an upward stroke.
    int[][] moves = {{0, -60}, {0, 60}, {-60, 0}, {60, 0}, {60, 60}, {-60, 60}, {60, -60}, {-60, -60}};
    for (Direction d : Direction.values()) {
      int[] m = moves[d.ordinal()];
      assertEquals(Collections.singletonList(d), drag(100, 100, 100 + m[0], 100 + m[1]));
      assertSame(panel, heardFrom);
    }
  }

  @Test
  public void nothingWhenDisabledTooShortOrDetached() throws Exception {
    gesture.setEnabled(false);
    assertTrue(drag(100, 100, 100, 160).isEmpty());
    gesture.setEnabled(true);
    // A 30 px stroke goes unreported while a 60 px stroke is heard; raising the minimum to 80 then
    // makes the 60 px stroke too short as well.
    assertTrue(drag(100, 100, 100, 130).isEmpty());
    gesture.setMinMovement(80);
    assertTrue(drag(100, 100, 100, 160).isEmpty());
    gesture.removeGestureListener(listener);
    // Removing the listener, or detaching the panel, silences even a 100 px stroke.
    assertTrue(drag(100, 100, 100, 200).isEmpty());
    gesture.addGestureListener(listener);
    gesture.removeComponent(panel);
    assertTrue(drag(100, 100, 100, 200).isEmpty());
  }

  @Test
  public void compoundGivesEachStrokeOnlyWhenEnabled() throws Exception {
    gesture.setCompoundEnabled(true);
    // A drag there and back is two strokes only in compound mode; without it, only the first
    // stroke is reported.
    assertEquals(Arrays.asList(DOWN, UP), drag(100, 100, 100, 200, 100, 100));
    assertEquals(Arrays.asList(RIGHT, LEFT), drag(100, 100, 200, 100, 100, 100));
    gesture.setCompoundEnabled(false);
    assertEquals(Arrays.asList(DOWN), drag(100, 100, 100, 200, 100, 100));
  }

  @Test
  public void mappedGestureFiresItsActionUntilUnmapped() throws Exception {
    List<ActionEvent> fired = new ArrayList<ActionEvent>();
    gesture.addAction("next", fired::add);
    gesture.addGestureActionMapping(RIGHT, "next");
    // A leftward drag does not match the RIGHT mapping, so no action fires.
    drag(200, 100, 100, 100);
    assertTrue(fired.isEmpty());
    drag(100, 100, 200, 100);
    assertEquals(1, fired.size());
    assertSame(panel, fired.get(0).getSource());
    assertEquals(1002, fired.get(0).getID());
    assertEquals("next", fired.get(0).getActionCommand());
    // Unmapping is done by action name, and later RIGHT strokes fire nothing.
    gesture.removeGestureActionMapping("next");
    drag(100, 100, 200, 100);
    assertEquals(1, fired.size());
  }

  @Test
  public void mappingRefusesNullNameAndEmptyGesture() {
    assertThrows(NullPointerException.class, () -> gesture.addAction(null, e -> { }));
    assertThrows(NullPointerException.class, () -> gesture.addGestureActionMapping(UP, null));
    // A null name is refused with NullPointerException, while an empty direction list is refused
    // with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class,
        () -> gesture.addGestureActionMapping(new ArrayList<Direction>(), "x"));
  }

  @Test
  public void symbolsMapBackToTheirDirection() {
    for (Direction d : Direction.values()) {
      assertTrue(Direction.hasGesture(d.getSymbol()));
      assertSame(d, Direction.getGesture(d.getSymbol()));
    }
    // A string that is no direction's symbol is reported as absent by hasGesture, and getGesture
    // refuses it with an exception.
    assertFalse(Direction.hasGesture("x"));
    assertThrows(IllegalArgumentException.class, () -> Direction.getGesture("x"));
  }
}
