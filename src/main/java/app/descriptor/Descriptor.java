/*
 * Contract pairing a class type with an array of entries.
 */
package app.descriptor;

import app.common.model.Entry;

public interface Descriptor {
    /**
     * 描述器对应的类型
     */
    Class<?> getType();

    Entry[] getEntries();

    /**
     * Yields another Descriptor of the same interface.
     */
    Descriptor resolve();
}
