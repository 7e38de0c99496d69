/*
 * An empty model class in app.common.model, with no fields or methods.
 */
package app.common.model;

public class Entry {
}
