/*
 * Static helpers that open a single note dialog and a single font-style dialog, each held in its
 * own static field. Every new dialog gets no title bar, a transparent background, and a dismiss
 * listener that clears the field so the next call can create a fresh dialog. A dialog whose owner
 * has been destroyed is replaced instead of blocking new ones.
 */
package com.example.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtil {

    /**
     * Static, so it keeps its Activity referenced until the dismiss listener clears it.
     */
    private static AddANoteDialog sAddANoteDialog;
    private static FontStyleDialog fontStyleDialog;

    /**
     * Shows the note dialog for the given verse unless one is already open.
     *
     * @param activity The Activity who owns the Dialog.
     */
    public static void showAddANoteDialog(
            Activity activity,
            int chapter,
            int subChapter,
            int pagePosition,
            AddANoteDialog.AddANoteDialogListener addANoteDialogListener) {

        // Only one note dialog at a time; later calls are ignored until it is dismissed, or until
        // its activity is destroyed without dismissing it.
        if ((sAddANoteDialog == null || sAddANoteDialog.activity.isDestroyed()) && activity != null) {
            sAddANoteDialog = new AddANoteDialog(
                    activity,
                    chapter,
                    subChapter,
                    pagePosition);
            sAddANoteDialog.setAddANoteDialogListener(addANoteDialogListener);
            // requestFeature has to run before the content view is set, which show triggers
            // through onCreate, so it comes before show.
            sAddANoteDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            sAddANoteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Opens the keyboard with the dialog, and pans the window instead of resizing it when
            // the keyboard appears.
            sAddANoteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            sAddANoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sAddANoteDialog = null;
                }
            });
            sAddANoteDialog.show();
        }
    }

    public static void showFontStyleDialog(Activity activity) {
        // Follows the same single-instance rule as the note dialog, checked against the dialog's
        // context field.
        if ((fontStyleDialog == null || fontStyleDialog.context.isDestroyed()) && activity != null) {
            fontStyleDialog = new FontStyleDialog(activity);
            fontStyleDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            fontStyleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            fontStyleDialog.getWindow().setGravity(Gravity.CENTER);

            fontStyleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    fontStyleDialog = null;
                }
            });
            fontStyleDialog.show();
        }

    }
}
