/*
 * Receives each recognised gesture's ordered directions and its source component.
 */
package uk.co.quadadex.swingaddons;

import java.awt.Component;

public interface IGestureListener {
  public void gestureRecognised(Gesture.Direction[] gestures, Component source);
}
