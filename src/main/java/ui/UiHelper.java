package ui;

import android.content.Context;

/**
 * UI helper of the port screen, bound to its context.
 */
public class UiHelper {

    private final Context context;

    public UiHelper(Context context) {
        this.context = context;
    }
}
