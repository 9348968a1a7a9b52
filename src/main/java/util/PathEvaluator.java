/*
 * Interpolates between path steps for a property animation, always returning a plain MOVE point
 * that carries only the position.
 */
package util;

import android.animation.TypeEvaluator;

/**
 * Finds the point at a fraction of the way between two PathPoints: a move jumps to its end, a
 * line goes straight, and a curve follows the cubic Bezier from the start through its controls.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float t, PathPoint start, PathPoint end) {
        float x, y;
        if (end.operation == PathPoint.CURVE) {
            float u = 1 - t;
            // Only the end point's controls are used; t = 0 gives the start point and t = 1 gives
            // the end point.
            x = u * u * u * start.x + 3 * u * u * t * end.control0X + 3 * u * t * t * end.control1X + t * t * t * end.x;
            y = u * u * u * start.y + 3 * u * u * t * end.control0Y + 3 * u * t * t * end.control1Y + t * t * t * end.y;
        } else if (end.operation == PathPoint.LINE) {
            // From (0,0) to (10,20), t = 0.25 gives (2.5, 5).
            x = start.x + t * (end.x - start.x);
            y = start.y + t * (end.y - start.y);
        } else {
            // A MOVE ignores t and the start, jumping straight to its end.
            x = end.x;
            y = end.y;
        }
        return new PathPoint(PathPoint.MOVE, x, y);
    }
}
