/*
 * Wraps the platform PathInterpolator so callers get an Interpolator that follows the curve of the
 * given Path.
 */
package app.interpolator;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Factory for PathInterpolator instances.
 */
public abstract class PathInterpolators {
	public static Interpolator createPathInterpolator(Path path) {
		return new PathInterpolator(path);
	}
}
