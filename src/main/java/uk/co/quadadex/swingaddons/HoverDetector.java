/*
 * Runs a callback once the mouse has rested over a component for a set delay and, if the callback
 * returns a Window, hides and disposes that window when it loses focus. A one-shot Swing timer
 * starts on entry, restarts on every move and stops on exit, so the callback runs only after
 * triggerTime milliseconds without motion. The triggered flag allows one run per visit; it is
 * cleared when the mouse leaves the component's area, or by reset after the popup closes with the
 * pointer away from the owner.
 */
package uk.co.quadadex.swingaddons;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.concurrent.Callable;

import javax.swing.Timer;

/**
 * The {@code HoverDetector} class is a utility class used to detect
 * when a {@link Component Component} is hovered over with the mouse
 * cursor for a given period of time specified in milliseconds.
 * {@code HoverDetector} also handles disposing windows returned by the
 * callback command if valid.
 */
public class HoverDetector extends MouseAdapter {
  /**
   * Default delay in milliseconds.
   */
  private static final int TIME_BEFORE_TRIGGER = 500;
  private boolean triggered = false;
  private Component owner;
  private Timer timer;
  private Callable<Component> command;
  private int triggerTime;

  public HoverDetector(Component parent, Callable<Component> callable) {
    this(parent, callable, TIME_BEFORE_TRIGGER);
  }

  public HoverDetector(Component parent, Callable<Component> callable, int time) {
    this.owner = parent;
    this.command = callable;
    this.triggerTime = time;
    owner.addMouseListener(this);
    owner.addMouseMotionListener(this);

    timer = new Timer(triggerTime, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          // Runs on the event dispatch thread; any exception from the callback is printed and
          // swallowed.
          Component obj = command.call();
          if (obj != null)
            handleObject(obj);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    });
    timer.setRepeats(false);
  }

  /**
   * Results that are not windows are ignored.
   */
  protected void handleObject(Component obj) {
    if (!(obj instanceof Window))
      return;
    final Window w = (Window) obj;

    w.addWindowFocusListener(new WindowFocusListener() {
      @Override
      public void windowLostFocus(WindowEvent e) {
        w.setVisible(false);
        w.dispose();

        if (owner.isVisible()) {
          // Null means the pointer is not over the owner, so the next entry may trigger again.
          if (owner.getMousePosition() == null)
            reset();
        }
      }

      @Override
      public void windowGainedFocus(WindowEvent e) { }
    });
  }

  public void remove() {
    owner.removeMouseListener(this);
    owner.removeMouseMotionListener(this);
  }

  public void reset() {
    triggered = false;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    if (triggered)
      return;
    triggered = true;
    timer.start();
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    if (timer.isRunning())
      timer.restart();
  }

  @Override
  public void mouseExited(MouseEvent e) {
    if (timer.isRunning())
      timer.stop();

    // If the exit point is still inside the owner, triggered stays set and re-entering starts no
    // new timer.
    if (!owner.contains(e.getPoint()))
      triggered = false;
  }
}
