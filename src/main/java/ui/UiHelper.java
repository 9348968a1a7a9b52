/*
 * Holds no state and does nothing; the constructor ignores its context.
 */
package ui;

import android.content.Context;

/**
 * The port screen's UI object; the screen only builds it.
 */
public class UiHelper {

    public UiHelper(Context context) {
    }
}
