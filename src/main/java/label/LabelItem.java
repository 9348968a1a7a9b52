/*
 * A plain value holder whose defaults make a new item a left-aligned, normal-size text line with
 * empty content. The full constructor sets all four fields at once without checks.
 */
package label;

/**
 * One line of a TSC text label: text or a QR code, its alignment and its size.
 */
public class LabelItem {

    public enum LabelItemType { Text, D2Code }

    public enum TextAlign { Left, Center, Right }

    /** Normal or double height and width. */
    public enum TextSize { nolmar, doubel }

    private LabelItemType type = LabelItemType.Text;
    /**
     * Empty rather than null for a new item, but setContent and the constructor store whatever
     * they are given.
     */
    private String content = "";
    private TextAlign align = TextAlign.Left;
    private TextSize size = TextSize.nolmar;

    public LabelItem() {
    }

    public LabelItem(LabelItemType type, String content, TextAlign align, TextSize size) {
        this.type = type;
        this.content = content;
        this.align = align;
        this.size = size;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TextAlign getAlign() {
        return align;
    }

    public void setAlign(TextAlign align) {
        this.align = align;
    }

    public TextSize getSize() {
        return size;
    }

    public void setSize(TextSize size) {
        this.size = size;
    }
}
