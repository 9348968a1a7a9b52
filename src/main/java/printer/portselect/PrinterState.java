package printer.portselect;

/**
 * Printer state held by the port screen.
 */
public class PrinterState {
}
