/*
 * Holds one immutable path step: an operation code, its end point and, for curves, two control
 * points.
 */
package util;

/**
 * One step of an AnimationPath: a jump, a straight line or a cubic curve ending at (x, y).
 */
public class PathPoint {
    /**
     * Codes read by PathEvaluator, which treats any other value like MOVE.
     */
    public static final int MOVE = 0;
    public static final int LINE = 1;
    public static final int CURVE = 2;

    public final int operation;
    public final float x, y;
    public final float control0X, control0Y, control1X, control1Y;

    public PathPoint(int operation, float x, float y) {
        // Steps without a curve get all four control values set to 0.
        this(operation, 0, 0, 0, 0, x, y);
    }

    /**
     * Both control points come before the end point in the argument order.
     */
    public PathPoint(int operation, float c0x, float c0y, float c1x, float c1y, float x, float y) {
        this.operation = operation;
        this.control0X = c0x;
        this.control0Y = c0y;
        this.control1X = c1x;
        this.control1Y = c1y;
        this.x = x;
        this.y = y;
    }
}
