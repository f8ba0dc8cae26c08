/*
 * A gesture listener that turns a fling into one of four directions and passes it to onSwipe. The
 * angle from the start point to the end point is measured counter-clockwise from the positive x
 * axis, with screen y flipped so that up is 90 degrees, and is then mapped into 90-degree sectors.
 */
package at.dravevel.android.quotes.view.support;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Override onSwipe to react to detected swipes.
 **/
public abstract class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {
    public enum Direction {
        up, down, left, right;

        public static Direction fromAngle(double angle) {
            // Sectors are half-open: 45 to 135 is up, below 45 or from 315 is right, 225 to 315 is
            // down, and the remaining 135 to 225 is left.
            if(inRange(angle, 45f, 135f)) {
                return Direction.up;
            }
            else if(inRange(angle, 0f,45f) || inRange(angle, 315f, 360f)) {
                return Direction.right;
            }
            else if(inRange(angle, 225f, 315f)) {
                return Direction.down;
            }
            else {
                return Direction.left;
            }
        }

        private static boolean inRange(double angle, float init, float end) {
            // The lower bound is inclusive and the upper bound exclusive, so 45 counts as up and
            // 135 counts as left.
            return (angle >= init) && (angle < end);
        }
    }

    public double angleOf(float x1, float y1, float x2, float y2) {
        // y1-y2 flips the screen's downward y axis; adding pi and then 180 degrees cancels out
        // modulo 360. A swipe straight right gives 0, and one straight up gives 270+180=450, which
        // becomes 90.
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return ((rad * 180 / Math.PI) + 180) % 360;
    }

    public Direction directionOf(float startX, float startY, float endX, float endY) {
        return Direction.fromAngle(angleOf(startX,startY, endX,endY));
    }

    /**
     * Returning false by default leaves the fling unconsumed; subclasses return true when they
     * handle it.
     */
    public boolean onSwipe(Direction direction) {
        return false;
    }



    // Reports the direction of a fling as a swipe.
    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float vx, float vy) {
        return onSwipe(directionOf(start.getX(), start.getY(), end.getX(), end.getY()));
    }
}
