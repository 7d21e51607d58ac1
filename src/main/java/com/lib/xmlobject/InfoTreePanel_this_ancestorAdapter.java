/*
 * Calls the panel's this_ancestorAdded when the component or an ancestor becomes visible or joins
 * a shown hierarchy; removals and moves are ignored.
 */
package com.lib.xmlobject;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class InfoTreePanel_this_ancestorAdapter implements AncestorListener {
    InfoTreePanel adaptee;

    InfoTreePanel_this_ancestorAdapter(InfoTreePanel adaptee) {
        this.adaptee = adaptee;
    }

    public void ancestorAdded(AncestorEvent e) {
        adaptee.this_ancestorAdded(e);
    }

    public void ancestorRemoved(AncestorEvent e) {
    }

    public void ancestorMoved(AncestorEvent e) {
    }
}
