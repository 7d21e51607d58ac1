package com.lib.xmlobject;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files with one extension, in any case.
 */
public class OutputFileFilter extends FileFilter {
    String ext;
    String description;

    public OutputFileFilter(String ext, String description) {
        // The extension is lowered and dotted once here. "xml" then accepts "CFG.XML" but not
        // "cfgxml".
        this.ext = "." + ext.toLowerCase();
        this.description = description;
    }

    public boolean accept(File f) {
        // Directories always pass, so the chooser can still move between folders.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(ext);
    }

    public String getDescription() {
        return description;
    }
}
