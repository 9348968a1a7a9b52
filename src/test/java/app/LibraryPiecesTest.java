/*
 * Checks small library pieces under Robolectric: a path-based interpolator, the elevation
 * overlay's alpha, BitMatrix storage and printing, and ProgressReporter's sample sizing, decoding
 * and view updates. Each test builds its inputs directly and checks one case with known numbers.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.data.ProgressReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import app.interpolator.PathInterpolators;
import app.matrix.BitMatrix;
import app.overlay.ElevationOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void interpolatorFollowsItsPath() {
        Path path = new Path();
        // The path runs from (0,0) to (0.5,0.8) to (1,1), so input 0.5 lands exactly on the corner
        // and must give 0.8.
        path.lineTo(0.5f, 0.8f);
        path.lineTo(1f, 1f);
        assertEquals(0.8f, PathInterpolators.createPathInterpolator(path).getInterpolation(0.5f), 0.01f);
    }

    @Test
    public void elevationOverlayAlphaGrowsWithElevationAndLeavesColoursWhenOff() {
        ElevationOverlay overlay = new ElevationOverlay(RuntimeEnvironment.getApplication());
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // Elevation is passed in pixels, so 4dp is 4 * density; the expected value is (4.5 * ln 5
        // + 2) / 100, about 0.092.
        assertEquals((4.5f * Math.log1p(4) + 2) / 100, overlay.getAlphaForElevation(4 * density), 0.001);
        assertEquals(0f, overlay.getAlphaForElevation(0), 0f);
        // The overlay is off here, so even at 8dp white comes back unchanged.
        assertFalse(overlay.isEnabled());
        assertEquals(Color.WHITE, overlay.applyElevationOverlay(Color.WHITE, 8 * density));
    }

    @Test
    public void bitMatrixKeepsWhatIsSet() {
        // 3 columns by 2 rows, as getBits()[1][2] (row 1, column 2) shows.
        BitMatrix matrix = new BitMatrix(3, 2);
        matrix.fill((byte) -1);
        matrix.setBit(0, 0, true);
        matrix.set(2, 1, 0);
        assertEquals(1, matrix.get(0, 0));
        assertEquals(0, matrix.getBits()[1][2]);
        // A cell not set after fill(-1) keeps -1.
        assertEquals(-1, matrix.get(1, 1));
        // Each cell prints as two characters: row 0 is " 1" for the set cell, then blanks for the
        // two -1 cells.
        assertTrue(matrix.toString().startsWith(" 1    \n"));
    }

    @Test
    public void sampleSizeHalvesUntilTheImageFitsTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1600;
        options.outHeight = 1200;
        // 1600x1200 halves to 800x600 and then 400x300, both still at least 300x200; one more
        // halving to 200x150 would fall below, so the answer is 4.
        assertEquals(4, ProgressReporter.calculateInSampleSize(options, 300, 200));
        // A request equal to the image size needs no reduction.
        assertEquals(1, ProgressReporter.calculateInSampleSize(options, 1600, 1200));
    }

    @Test
    public void imageForAViewNotYetLaidOutIsDecodedAtFullSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A new ImageView has width and height 0, so there is no target size and the 64x48 PNG is
        // decoded at full size.
        ProgressReporter reporter = new ProgressReporter(new ImageView(RuntimeEnvironment.getApplication()), null, null, null);
        assertEquals(64, reporter.decodeStream(new ByteArrayInputStream(png.toByteArray())).getWidth());
    }

    @Test
    public void reporterShowsWhatIsSentOnItsViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView image = new ImageView(activity);
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        TextView label = new TextView(activity);
        ProgressReporter reporter = new ProgressReporter(image, progress, label, activity);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // 140 is over the horizontal bar's default maximum of 100, so the bar ends at 100.
        reporter.sendProgress(140);
        reporter.sendStatus("reading");
        reporter.sendImage(bitmap);
        // Runs the work posted to the main looper, so the views are updated before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(100, progress.getProgress());
        assertEquals("reading", label.getText().toString());
        assertEquals(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
