package com.obtara.easylive.ui.widget.indexlistview;

/**
 * Names the section an item belongs to; items in a row with the same name share one section.
 */
public interface SectionNameProvider<T> {
    String getSectionName(T object);
}
