/*
 * Passes the tree's mouse press and release events to the panel's matching handlers; other mouse
 * events keep MouseAdapter's empty defaults.
 */
package com.lib.xmlobject;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfoTreePanel_mouseAdapter extends MouseAdapter {
    InfoTreePanel adaptee;

    InfoTreePanel_mouseAdapter(InfoTreePanel adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.jTree1_mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        adaptee.jTree1_mouseReleased(e);
    }
}
