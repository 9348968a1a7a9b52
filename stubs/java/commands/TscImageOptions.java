// Stand-in for the printer SDK's bitmap options.
package commands;

public final class TscImageOptions {
    public enum DitherMode { Dithering, Threshold }

    public enum Alignment { Center }
}
