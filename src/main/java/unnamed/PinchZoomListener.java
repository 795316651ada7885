/*
 * Forwards each pinch step from a ScaleGestureDetector to MainActivity.onTouchGesture as a scale
 * gesture, with that step's scale factor and its change in finger span.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import it.vascottod.U_BoatSimulator.MainActivity;

public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final MainActivity activity;

    public PinchZoomListener(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector d) {
        float scale = d.getScaleFactor();
        float spanDelta = d.getCurrentSpan() - d.getPreviousSpan();
        MainActivity.onTouchGesture(activity, TouchGesture.scale, scale, spanDelta);
        // Marks the step handled, so the next factor is measured from this span.
        return true;
    }
}
