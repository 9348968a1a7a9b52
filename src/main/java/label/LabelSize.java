/*
 * Plain holder for label geometry whose defaults describe a 40 x 30 mm label with a 2 mm gap and
 * one copy.
 */
package label;

/**
 * The label geometry and paper options the TSC print screens share (mm).
 */
public class LabelSize {

    /** "width*height" in mm. */
    private String size = "40*30";
    private boolean horizontal = true;
    private int width = 40;
    private int height = 30;
    /** The gap (or black line) between labels and its offset. */
    private int gap = 2;
    /**
     * Offset, paper type and copies have getters only in this class, so they keep these starting
     * values.
     */
    private int gapOffset = 0;
    /** Black-line paper instead of gap paper. */
    private boolean blackLine;
    private int copies = 1;

    public String getSize() {
        return size;
    }

    /**
     * Only changes the text; width and height are set separately and are not derived from it.
     */
    public void setSize(String size) {
        this.size = size;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getGapOffset() {
        return gapOffset;
    }

    public boolean isBlackLine() {
        return blackLine;
    }

    public int getCopies() {
        return copies;
    }
}
