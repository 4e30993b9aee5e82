/*
 * Maps an item to the title of the section it belongs to.
 */
package com.selvivio.directory.app.util.adapter;

public interface Sectionizer<T> {
    String getSectionTitleForItem(T instance);
}
