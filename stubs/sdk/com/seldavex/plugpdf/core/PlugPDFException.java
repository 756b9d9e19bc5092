// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: its exceptions.
package com.seldavex.plugpdf.core;

public class PlugPDFException extends Exception {

    public PlugPDFException(String message) {
        super(message);
    }

    /** The document is protected and the given password opens it neither as user nor as owner. */
    public static class WrongPassword extends PlugPDFException {
        public WrongPassword() {
            super("wrong password");
        }
    }
}
