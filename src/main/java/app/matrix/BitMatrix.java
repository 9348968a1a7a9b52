/*
 * Stores a fixed-size grid of byte cells, addressed by x and y but kept row-first, with a text
 * dump for inspection.
 */
package app.matrix;

/**
 * 位矩阵
 */
public final class BitMatrix {

    private final byte[][] bits;
    private final int width;
    private final int height;

    /**
     * @param width   位矩阵的宽度
     * @param height  位矩阵的高度
     */
    public BitMatrix(int width, int height) {
        // Laid out as height rows of width cells, so every access is bits[y][x].
        this.bits = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public void fill(byte fillBit){
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                this.bits[y][x] = fillBit;
            }
        }
    }

    /**
     * 以x,y坐标查询并返回该点的值
     *
     * @param x 可接受的值：从0到 width - 1的间
     * @param y 可接受的值：从0到height - 1的间
     * @return 该位置存在的值
     */
    public byte get(int x, int y) {
        // Coordinates outside the grid throw ArrayIndexOutOfBoundsException.
        return this.bits[y][x];
    }

    /**
     * Returns the internal array itself, so writes through it change this matrix.
     */
    public byte[][] getBits() {
        return this.bits;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * 以x,y坐标设置值
     *
     * @param x 可接受的值：从0到 width - 1的间
     * @param y 可接受的值：从0到height - 1的间
     */
    public void set(int x, int y, int value) {
        // The int is narrowed to a byte, so 257 is stored as 1 and 255 as -1.
        this.bits[y][x] = (byte) value;
    }

    /**
     * 以x,y坐标设置值
     *
     * @param x 可接受的值：从0到 width - 1的间
     * @param y 可接受的值：从0到height - 1的间
     * @param value 可接受的值：true、false其中之一
     */
    public void setBit(int x, int y, boolean value) {
        this.bits[y][x] = (byte) (value ? 1 : 0);
    }

    @Override
    public String toString() {
        // Two characters per cell. Values 0 and 1 print as digits, and any other byte prints as
        // two spaces.
        StringBuilder result = new StringBuilder(2 * this.width * this.height + 2);
        for (int y = 0; y < this.height; ++y) {
            for (int x = 0; x < this.width; ++x) {
                switch (this.bits[y][x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
