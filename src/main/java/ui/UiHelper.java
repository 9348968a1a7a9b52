package ui;

import android.content.Context;

/**
 * UI helper of the port screen; the screen only builds it.
 */
public class UiHelper {

    public UiHelper(Context context) {
    }
}
