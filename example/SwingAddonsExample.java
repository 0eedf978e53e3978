// Example: swingaddons' Gesture, HoverDetector and FocusAutoScroller in one window, for a person to try.
// Not part of the jar; see the README for the command that starts it.
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import uk.co.quadadex.swingaddons.FocusAutoScroller;
import uk.co.quadadex.swingaddons.Gesture;
import uk.co.quadadex.swingaddons.HoverDetector;

public class SwingAddonsExample {
  public static void main(String[] args) {
    // Swing components must be created and shown on the event dispatch thread, so the whole window
    // is built in start, which is queued there rather than run on the main thread.
    SwingUtilities.invokeLater(SwingAddonsExample::start);
  }

  /**
   * The body goes into the centre of the BorderLayout (the default for add without a constraint),
   * so it takes all space left below the title.
   */
  private static JPanel part(String title, Component body) {
    JPanel part = new JPanel(new BorderLayout());
    part.add(new JLabel(title), BorderLayout.NORTH);
    part.add(body);
    return part;
  }

  private static void start() {
    JFrame frame = new JFrame("swingaddons example");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    // One row of three equal columns with a 10 px gap; each later frame.add fills the next column
    // from left to right.
    frame.setLayout(new GridLayout(1, 3, 10, 0));

    JLabel arrows = new JLabel();
    JPanel pad = part("Drag on this pad; left then right clears it", arrows);
    Gesture gesture = new Gesture();
    gesture.addComponent(pad);
    // With compound strokes on, one drag can deliver several directions: the tests show that a
    // drag down then back up yields DOWN and UP.
    gesture.setCompoundEnabled(true);
    gesture.setEnabled(true);
    gesture.addGestureListener((gestures, source) -> {
      System.out.println("gesture: " + Arrays.toString(gestures));
      // The listener appends to the label's current text, so strokes pile up as one symbol each,
      // with a space after each drag's group, until the clear action empties the label.
      StringBuilder text = new StringBuilder(arrows.getText());
      for (Gesture.Direction d : gestures)
        text.append(d.getSymbol());
      arrows.setText(text.append(' ').toString());
    });
    gesture.addAction("clear", e -> {
      System.out.println("action: " + e.getActionCommand());
      arrows.setText("");
    });
    // A left stroke followed by a right stroke in one drag runs the "clear" action; this needs
    // compound strokes on, or the second stroke is not reported.
    gesture.addGestureActionMapping(Arrays.asList(Gesture.Direction.LEFT, Gesture.Direction.RIGHT), "clear");
    frame.add(pad);

    JButton button = new JButton("Hover here");
    // The detector is not kept in a variable, because it works through the listeners it attaches
    // to the button; the tests show that a returned window is disposed when it loses focus, which
    // is why a click elsewhere closes the popup.
    new HoverDetector(button, () -> {
      JDialog popup = new JDialog(frame);
      popup.setUndecorated(true);
      popup.add(new JLabel(" A popup: click elsewhere to close it "));
      popup.pack();
      Point at = button.getLocationOnScreen();
      // Places the popup just right of the button with their top edges level; getLocationOnScreen
      // needs the button on screen, which holds while the mouse rests on it.
      popup.setLocation(at.x + button.getWidth(), at.y);
      popup.setVisible(true);
      System.out.println("hover: popup opened");
      return popup;
    });
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(button);
    frame.add(part("Rest the mouse on the button", buttonPanel));

    // Thirty label and field rows make the view much taller than the 200 px viewport, so tabbing
    // reaches fields that start out of sight.
    JPanel fields = new JPanel(new GridLayout(30, 2));
    for (int i = 1; i <= 30; i++) {
      fields.add(new JLabel("Field " + i));
      fields.add(new JTextField(8));
    }
    JScrollPane scroll = new JScrollPane(fields);
    scroll.setPreferredSize(new Dimension(220, 200));
    new FocusAutoScroller(scroll);
    frame.add(part("Press Tab to move through the fields", scroll));

    // pack sizes everything from preferred sizes before the window is placed and shown.
    frame.pack();
    frame.setLocation(20, 20);
    frame.setVisible(true);
  }
}
