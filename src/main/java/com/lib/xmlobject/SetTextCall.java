package com.lib.xmlobject;

/**
 * Something whose shown text can be rebuilt from its data.
 */
public interface SetTextCall {
    /**
     * Takes no arguments: the new text comes from the implementer's own data.
     */
    void setText();
}
