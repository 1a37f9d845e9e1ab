/*
 * An immutable holder for a name, a description and a boxed Double that may be null.
 */
package app.catalog;

public final class NamedValue {
    public final String name;
    public final Double value;
    public final String description;

    public NamedValue(String name, Double value, String description) {
        this.name = name;
        this.value = value;
        this.description = description;
    }
}
