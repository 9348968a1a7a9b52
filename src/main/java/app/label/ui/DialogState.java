/*
 * Holds a single app-wide flag on a shared static instance. The flag starts false, and isActive is
 * its only accessor.
 */
package app.label.ui;

/**
 * Whether the editor saves silently on Back instead of asking.
 */
public class DialogState {

    public static DialogState instance = new DialogState();

    private boolean active;

    public boolean isActive() {
        return active;
    }
}
