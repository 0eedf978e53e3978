/*
 * Tests HoverDetector by sending synthetic enter, move and exit events to a panel and counting how
 * often the supplier runs. Each detector is given a 100 ms trigger time, and waitForCalls sleeps
 * four times that long, then empties the event queue before reading the count. The tests check
 * that a rest fires once per entry, that leaving early or removing the detector cancels it, and
 * that a returned window is closed when it loses focus.
 */
package uk.co.quadadex.swingaddons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;
import javax.swing.JWindow;

import org.junit.Test;

public class HoverDetectorTest {
  private final JPanel panel = new JPanel();
  /**
   * Atomic, so the count read on the test thread reflects increments made on the event thread.
   */
  private final AtomicInteger calls = new AtomicInteger();

  private void mouse(int id, int x, int y) {
    panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), 0, x, y, 0, false));
  }

  /** Waits past the 100 ms trigger time, then for the event queue. */
  private int waitForCalls() throws Exception {
    Thread.sleep(400);
    EventQueue.invokeAndWait(() -> { });
    return calls.get();
  }

  @Test
  public void restingCallsOnceAndAgainAfterLeaving() throws Exception {
    // Gives the panel a size so that (10, 10) lies inside it.
    panel.setSize(50, 50);
    new HoverDetector(panel, () -> { calls.incrementAndGet(); return null; }, 100);
    mouse(MouseEvent.MOUSE_ENTERED, 10, 10);
    mouse(MouseEvent.MOUSE_MOVED, 12, 10);
    assertEquals(1, waitForCalls());
    // A second enter without an exit in between does not fire again.
    mouse(MouseEvent.MOUSE_ENTERED, 10, 10);
    assertEquals(1, waitForCalls());
    // An exit at x = -1, just outside the panel, rearms the detector, so the next enter fires a
    // second time.
    mouse(MouseEvent.MOUSE_EXITED, -1, 10);
    mouse(MouseEvent.MOUSE_ENTERED, 10, 10);
    assertEquals(2, waitForCalls());
  }

  @Test
  public void leavingFirstOrRemovingCancels() throws Exception {
    HoverDetector hover = new HoverDetector(panel, () -> { calls.incrementAndGet(); return null; }, 100);
    mouse(MouseEvent.MOUSE_ENTERED, 10, 10);
    // Leaving before the 100 ms elapse cancels the pending call.
    mouse(MouseEvent.MOUSE_EXITED, -1, 10);
    assertEquals(0, waitForCalls());
    // After remove, entering the panel no longer schedules a call.
    hover.remove();
    mouse(MouseEvent.MOUSE_ENTERED, 10, 10);
    assertEquals(0, waitForCalls());
  }

  @Test
  public void returnedWindowIsClosedWhenItLosesFocus() throws Exception {
    JWindow popup = new JWindow();
    new HoverDetector(panel, () -> { calls.incrementAndGet(); popup.setVisible(true); return popup; }, 100);
    mouse(MouseEvent.MOUSE_ENTERED, 10, 10);
    assertEquals(1, waitForCalls());
    // The lost-focus event goes straight to the popup's own focus listeners, so no real window
    // focus is needed.
    for (WindowFocusListener l : popup.getWindowFocusListeners())
      l.windowLostFocus(new WindowEvent(popup, WindowEvent.WINDOW_LOST_FOCUS));
    assertFalse(popup.isVisible());
    // Not displayable means the popup was disposed, not just hidden.
    assertFalse(popup.isDisplayable());
    // The mouse is not over the panel, so the detector was reset
    mouse(MouseEvent.MOUSE_ENTERED, 10, 10);
    assertEquals(2, waitForCalls());
  }
}
