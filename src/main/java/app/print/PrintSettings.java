package app.print;

/**
 * The editor's print options; the editor holds one and reads nothing from it yet.
 */
public class PrintSettings {
}
