/*
 * Immutable holder for one category name, fixed at construction.
 */
package model;

/**
 * One template category of the system templates page.
 */
public class CategoryItem {

    private final String name;

    public CategoryItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
