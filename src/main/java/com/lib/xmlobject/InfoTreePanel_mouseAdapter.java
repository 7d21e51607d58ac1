package com.lib.xmlobject;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfoTreePanel_mouseAdapter extends MouseAdapter {
    InfoTreePanel adaptee;

    InfoTreePanel_mouseAdapter(InfoTreePanel adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.evtTable_mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        adaptee.jTable1_mouseReleased(e);
    }
}
