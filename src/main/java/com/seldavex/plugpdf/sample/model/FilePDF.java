/*
 * Plain holder pairing a list title with its file; both fields start null and the setters store
 * whatever they get, with no checks.
 */
package com.seldavex.plugpdf.sample.model;

import java.io.File;

/**
 * One entry of the PDF list: the shown title and its file. Ad entries carry the title "ads_native".
 */
public class FilePDF {
    private String title;
    private File file;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
