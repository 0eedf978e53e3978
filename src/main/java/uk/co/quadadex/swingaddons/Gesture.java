/*
 * Turns mouse drags on registered components into an ordered list of compass directions and, on
 * release, dispatches it. mousePressed records the start point; mouseDragged and mouseReleased
 * feed processMovement, which adds a direction each time the pointer has moved at least
 * minMovement pixels from the start point and then moves the start to the pointer. On release with
 * at least one direction, the list is looked up in gestureMap for an action name, then in
 * actionMap for its ActionListener, and finally passed to every IGestureListener, all later on the
 * event queue. Nothing is recorded until setEnabled(true), because enabled starts false.
 */
package uk.co.quadadex.swingaddons;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class Gesture implements MouseMotionListener, MouseListener {
  /**
   * Used as the id of every ActionEvent fired for a gesture.
   */
  private static final int                GESTURE_ID = 1002;
  private final List<IGestureListener>    listeners  = new ArrayList<IGestureListener>();
  /**
   * Directions of the stroke in progress, in order; addGesture keeps any two neighbouring entries
   * different. Press, addGesture and setEnabled change it while holding its monitor.
   */
  private final List<Direction>           gestures   = new ArrayList<Direction>();
  private JComponent                      src;
  private Point                           start;
  /**
   * Pixels the pointer must travel for a new direction; minMovementSq spares a square root, and
   * boundary (40 / 2.5 = 16) is the sideways slack under which a move counts as straight rather
   * than diagonal. Change the three together through setMinMovement.
   */
  private int                             minMovement   = 40;
  private int                             minMovementSq = minMovement * minMovement;
  private int                             boundary      = (int) (minMovement / 2.5f);
  /**
   * When false, only the first direction of each stroke is recorded.
   */
  private boolean                         compoundEnabled = false;
  private Direction                       currentGesture;
  private boolean                         enabled;
  /**
   * Two-step lookup: gestureMap turns a direction list into an action name and actionMap turns
   * that name into a listener. List keys compare by content, so the live stroke list finds any
   * mapping with the same sequence.
   */
  private final Map<String, ActionListener> actionMap   = new HashMap<String, ActionListener>(30);
  private final Map<List<Direction>, String> gestureMap = new HashMap<List<Direction>, String>(30);

  public enum Direction {
    UP("\u2191"),
    DOWN("\u2193"),
    LEFT("\u2190"),
    RIGHT("\u2192"),
    TOP_LEFT_TO_BOTTOM_RIGHT("\u2198"),
    TOP_RIGHT_TO_BOTTOM_LEFT("\u2199"),
    BOTTOM_LEFT_TO_TOP_RIGHT("\u2197"),
    BOTTOM_RIGHT_TO_TOP_LEFT("\u2196");

    private final String arrow;

    Direction(String symbol) {
      this.arrow = symbol;
    }

    public String getSymbol() {
      return this.arrow;
    }

    /**
     * Reverse of getSymbol; it throws rather than returning null, so callers unsure of the symbol
     * can check hasGesture first.
     */
    public static Direction getGesture(String symbol) {
      for (Direction direction:values())
        if (direction.arrow.equals(symbol))
          return direction;
      throw new IllegalArgumentException("Symbol "+symbol+" is not a valid gesture");
    }

    public static boolean hasGesture(String symbol) {
      for (Direction direction:values())
        if (direction.arrow.equals(symbol))
          return true;
      return false;
    }
  }

  public void addComponent(Component c) {
    c.addMouseListener(this);
    c.addMouseMotionListener(this);
  }

  public void removeComponent(Component c) {
    c.removeMouseListener(this);
    c.removeMouseMotionListener(this);
  }

  public void addGestureListener(IGestureListener listener) {
    listeners.add(listener);
  }

  public void removeGestureListener(IGestureListener listener) {
    listeners.remove(listener);
  }

  /**
   * The array is a snapshot in stroke order, handed to each listener in registration order.
   */
  private void fireGesture(List<Direction> gesture, JComponent source) {
    Direction[] gArray = gesture.toArray(new Direction[gesture.size()]);
    for (IGestureListener listener:listeners)
      listener.gestureRecognised(gArray, source);
  }

  /**
   * Does nothing when the sequence is unmapped or its name has no listener.
   */
  private void fireGestureAction(List<Direction> gesture, JComponent source) {
    String id = gestureMap.get(gesture);
    if (id == null)
      return;
    ActionListener action = actionMap.get(id);
    if (action == null)
      return;
    action.actionPerformed(new ActionEvent(source, GESTURE_ID, id));
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (!enabled)
      return;
    // The source is cast to JComponent, so only JComponents should be given to addComponent.
    src   = (JComponent) e.getSource();
    start = e.getPoint();
    synchronized (gestures) {
      currentGesture = null;
      gestures.clear();
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (!enabled)
      return;
    // The last stretch between the final drag event and the release is measured before deciding
    // whether a gesture happened.
    processMovement(e);

    if (gestures.size() > 0) {
      // A gesture was recognised, so the release is consumed
      e.consume();

      // Dispatch runs after the release event has finished; the mapped action fires before the
      // gesture listeners.
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          fireGestureAction(gestures, src);
          fireGesture(gestures, src);
        }
      });
    }
  }

  @Override
  public void mouseDragged(MouseEvent event) {
    if (!enabled)
      return;
    processMovement(event);
  }

  private void processMovement(MouseEvent event) {
    // Without compound mode the rest of the drag is ignored once one direction is found.
    if (!compoundEnabled && currentGesture != null)
      return;

    Point point = event.getPoint();
    // Deltas are start minus current and screen y grows downward, so a negative deltaY means the
    // pointer moved down and a negative deltaX means it moved right.
    int deltaX = start.x - point.x;
    int deltaY = start.y - point.y;

    int absDeltaX = Math.abs(deltaX);
    int absDeltaY = Math.abs(deltaY);

    // With the defaults, a drag from (100,100) to (103,140) gives deltaX -3, deltaY -40; 9 + 1600
    // >= 1600 and 3 < 16, so DOWN is added. To (130,130) both deltas are -30, above the boundary,
    // so TOP_LEFT_TO_BOTTOM_RIGHT.
    if ((absDeltaX * absDeltaX) + (absDeltaY * absDeltaY) >= minMovementSq) {
      if (absDeltaX < boundary) {
        if (deltaY < 0)
          addGesture(Direction.DOWN);
        else
          addGesture(Direction.UP);
      } else if (absDeltaY < boundary) {
        if (deltaX > 0)
          addGesture(Direction.LEFT);
        else
          addGesture(Direction.RIGHT);
      } else if (deltaY < 0) {
        if (deltaX < 0)
          addGesture(Direction.TOP_LEFT_TO_BOTTOM_RIGHT);
        else
          addGesture(Direction.TOP_RIGHT_TO_BOTTOM_LEFT);
      } else {
        if (deltaX < 0)
          addGesture(Direction.BOTTOM_LEFT_TO_TOP_RIGHT);
        else
          addGesture(Direction.BOTTOM_RIGHT_TO_TOP_LEFT);
      }

      // Any next direction is measured from here, which is how a turn becomes a second entry in
      // compound mode.
      start = point;
    } else if (currentGesture != null) {
      // Not far enough for a new gesture; move the start point along
      // while the mouse keeps going in the current direction
      if (absDeltaX <= boundary && absDeltaY <= boundary)
        return;

      // Straight directions need at least boundary pixels along their axis and under half of
      // boundary across it (16 and 8 by default); diagonals only need both deltas to keep their
      // signs.
      switch (currentGesture) {
        case UP:
          if (deltaY >= boundary && absDeltaX < boundary / 2)
            start = point;
          break;
        case DOWN:
          if (-deltaY >= boundary && absDeltaX < boundary / 2)
            start = point;
          break;
        case LEFT:
          if (deltaX >= boundary && absDeltaY < boundary / 2)
            start = point;
          break;
        case RIGHT:
          if (-deltaX >= boundary && absDeltaY < boundary / 2)
            start = point;
          break;
        case TOP_LEFT_TO_BOTTOM_RIGHT:
          if (deltaY < 0 && deltaX < 0)
            start = point;
          break;
        case TOP_RIGHT_TO_BOTTOM_LEFT:
          if (deltaY < 0 && deltaX > 0)
            start = point;
          break;
        case BOTTOM_LEFT_TO_TOP_RIGHT:
          if (deltaY > 0 && deltaX < 0)
            start = point;
          break;
        case BOTTOM_RIGHT_TO_TOP_LEFT:
          if (deltaY > 0 && deltaX > 0)
            start = point;
          break;
        default:
          throw new IllegalArgumentException("The gesture "+currentGesture+
              " is handled");
      }
    }
  }

  private void addGesture(Direction gesture) {
    synchronized (gestures) {
      int size = gestures.size();
      // A repeat of the last direction is dropped, so one long straight stroke is recorded once.
      if (size > 0 && gestures.get(size-1) == gesture)
        return;
      currentGesture = gesture;
      gestures.add(gesture);
    }
  }

  @Override
  public void mouseMoved(MouseEvent e) { }

  @Override
  public void mouseClicked(MouseEvent e) { }

  @Override
  public void mouseEntered(MouseEvent e) { }

  @Override
  public void mouseExited(MouseEvent e) { }

  public int getMinMovement() {
    return minMovement;
  }

  /**
   * For example 25 gives minMovementSq 625 and boundary 10.
   */
  public void setMinMovement(int min) {
    this.minMovement   = min;
    this.minMovementSq = minMovement * minMovement;
    this.boundary      = (int) (minMovement / 2.5f);
  }

  /**
   * Turning off also throws away any stroke in progress.
   */
  public void setEnabled(boolean state) {
    synchronized (gestures) {
      this.enabled = state;

      if (!enabled) {
        currentGesture = null;
        gestures.clear();
      }
    }
  }

  public void addAction(String name, ActionListener act) {
    if (name == null)
      throw new NullPointerException("Action name cannot be null");
    actionMap.put(name, act);
  }

  public void removeAction(String name) {
    actionMap.remove(name);
  }

  public void removeAllActionMapping() {
    actionMap.clear();
  }

  /**
   * A single direction is stored as a one-element sequence.
   */
  public void addGestureActionMapping(Direction gesture, String name) {
    List<Direction> list = new ArrayList<Direction>();
    list.add(gesture);
    addGestureActionMapping(list, name);
  }

  public void addGestureActionMapping(List<Direction> gesture, String name) {
    if (name == null)
      throw new NullPointerException("Action name cannot be null");
    if (gesture == null)
      throw new NullPointerException("Gesture cannot be null");
    // A release fires only with at least one direction, so an empty key could never match.
    if (gesture.size() == 0)
      throw new IllegalArgumentException("There must be at least one gesture specified");
    gestureMap.put(gesture, name);
  }

  public void removeGestureActionMapping(List<Direction> g) {
    gestureMap.remove(g);
  }

  /**
   * Removes only the first mapping with that name, in HashMap order; returning straight after the
   * removal ends the loop before the iterator runs again.
   */
  public void removeGestureActionMapping(String name) {
    for (Map.Entry<List<Direction>, String> entry:gestureMap.entrySet()) {
      if (entry.getValue().equals(name)) {
        gestureMap.remove(entry.getKey());
        return;
      }
    }
  }

  public void removeAllGestureMapping() {
    gestureMap.clear();
  }

  public boolean isCompoundEnabled() {
    return compoundEnabled;
  }

  public void setCompoundEnabled(boolean state) {
    this.compoundEnabled = state;
  }
}
