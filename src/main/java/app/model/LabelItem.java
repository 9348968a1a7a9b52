/*
 * A plain holder for a list row. url is fixed at construction, name stays null until setName, and
 * selected is read and written directly by the list code.
 */
package app.model;

/**
 * One row of a template list: the template's file path or cloud key, its shown name and whether
 * the row is ticked.
 */
public class LabelItem {

    public boolean selected;
    private final String url;
    private String name;

    public LabelItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
