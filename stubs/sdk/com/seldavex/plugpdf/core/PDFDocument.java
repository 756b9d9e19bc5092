// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: a PDF
// document, whose work is done by Apache PDFBox.
package com.seldavex.plugpdf.core;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class PDFDocument {
    private final String mPath;
    private final String mPassword;
    private final PDDocument mDoc;
    private boolean mEdited;
    private boolean mProtected;

    /** The file is read whole, so saveFile can write over it while the document is open. */
    public PDFDocument(String path, String password) throws PlugPDFException {
        mPath = path;
        mPassword = password;
        try {
            mDoc = Loader.loadPDF(Files.readAllBytes(new File(path).toPath()), password);
        } catch (InvalidPasswordException e) {
            throw new PlugPDFException.WrongPassword();
        } catch (IOException e) {
            throw new PlugPDFException(e.toString());
        }
    }

    public static int getUserAccessPermissions(boolean print, boolean modify, boolean copy, boolean annotate,
                                               boolean fillForms, boolean accessibility, boolean assemble) {
        AccessPermission permission = new AccessPermission();
        permission.setCanPrint(print);
        permission.setCanModify(modify);
        permission.setCanExtractContent(copy);
        permission.setCanModifyAnnotations(annotate);
        permission.setCanFillInForm(fillForms);
        permission.setCanExtractForAccessibility(accessibility);
        permission.setCanAssembleDocument(assemble);
        return permission.getPermissionBytes();
    }

    public int getPageCount() {
        return mDoc.getNumberOfPages();
    }

    /** Appends page pageIdx of src to this document; src must stay open until this one is saved. */
    public void transplantPage(PDFDocument src, int pageIdx) {
        try {
            mDoc.importPage(src.mDoc.getPage(pageIdx));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mEdited = true;
    }

    /** Takes effect on the next save, with 128-bit AES. */
    public void setEncrypt(String userPassword, String ownerPassword, int permission) {
        StandardProtectionPolicy policy = new StandardProtectionPolicy(ownerPassword, userPassword,
                new AccessPermission(permission));
        policy.setEncryptionKeyLength(128);
        try {
            mDoc.protect(policy);
            mProtected = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A document opened with a password is written without it, unless setEncrypt was called. */
    public void saveAsFile(String path) {
        mDoc.setAllSecurityToBeRemoved(!mProtected);
        try {
            mDoc.save(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A protected document stays protected, its password now opening it as owner too. */
    public void saveFile() {
        if (mDoc.isEncrypted() && !mProtected)
            setEncrypt(mPassword, mPassword, mDoc.getCurrentAccessPermission().getPermissionBytes());
        saveAsFile(mPath);
        mEdited = false;
    }

    public boolean wasEdited() {
        return mEdited;
    }

    public void release() {
        try {
            mDoc.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** For the reader view of this stand-in, which edits the pages' annotations. */
    public PDDocument getPDDocument() {
        return mDoc;
    }

    public void setEdited() {
        mEdited = true;
    }
}
