/*
 * Appends one point per call in call order, tagged as a move, line or curve. getPoints hands out
 * the live list rather than a copy.
 */
package util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Records a path as points that an ObjectAnimator can step through with PathEvaluator.
 */
public class AnimationPath {

    private final ArrayList<PathPoint> points = new ArrayList<>();

    public void moveTo(float x, float y) {
        points.add(new PathPoint(PathPoint.MOVE, x, y));
    }

    public void lineTo(float x, float y) {
        points.add(new PathPoint(PathPoint.LINE, x, y));
    }

    public void cubicTo(float c0x, float c0y, float c1x, float c1y, float x, float y) {
        points.add(new PathPoint(PathPoint.CURVE, c0x, c0y, c1x, c1y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return points;
    }
}
