package com.ixrovik.presencepro.robot.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixrovik.presencepro.controls.DirectionPad;

/**
 * Turns a swipe on the video into a direction for a robot camera: the direction of the swipe
 * (up, down, left, right) and its angle in degrees. Swipes shorter than a tenth of the screen's
 * smaller side are ignored.
 */
public class RobotGestureListener implements GestureDetector.OnGestureListener {

    private final DirectionPad.DirectionListener listener;
    private final int minDistance;

    public RobotGestureListener(DirectionPad.DirectionListener listener, Point screenSize) {
        this.listener = listener;
        int side = Math.min(screenSize.x, screenSize.y);
        this.minDistance = side > 0 ? side / 10 : 0;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null || listener == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        // screen y grows downwards; the angle counts upwards
        float dy = e1.getY() - e2.getY();
        if (Math.hypot(dx, dy) < minDistance) {
            return false;
        }
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
        if (angle < 0) {
            angle += 360;
        }
        int direction;
        if (Math.abs(dx) >= Math.abs(dy)) {
            direction = dx > 0 ? DirectionPad.DIRECTION_RIGHT : DirectionPad.DIRECTION_LEFT;
        } else {
            direction = dy > 0 ? DirectionPad.DIRECTION_UP : DirectionPad.DIRECTION_DOWN;
        }
        listener.onDirection(direction, angle);
        return true;
    }
}
