/*
 * Wraps a MaterialDialog with one masked text field. Callers subclass it inline and implement
 * onInputtedPassword, as the reader activity does to reopen a file. Each show builds a new dialog,
 * so every wrong password is answered by a fresh one.
 */
package com.seldavex.plugpdf.sample.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.seldavex.plugpdf.sample.R;

/**
 * Asks for a document's password. OK hands the typed text to onInputtedPassword; cancel does nothing.
 */
public abstract class PasswordDialog {
    private Context context;

    public PasswordDialog(Context context) {
        this.context = context;
    }

    public abstract void onInputtedPassword(String password);

    public void show() {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_password_title)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(R.string.dialog_password_hint, 0, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // Runs when the positive button confirms the entry, so the typed text is
                        // handed on as a String.
                        onInputtedPassword(input.toString());
                    }
                })
                .positiveText(R.string.dialog_pick_color_agree)
                .negativeText(R.string.dialog_pick_color_cancel)
                .show();
    }
}
