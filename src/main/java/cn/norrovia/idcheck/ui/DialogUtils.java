/*
 * Builds AlertDialogs on the Activity's UI thread: a notice with one confirm button whose label is
 * the ul_btn_confirm string resource, or a choice whose first and second buttons are the positive
 * and negative buttons. Neither can be cancelled, so only a button or a replacement closes it.
 * openDialogs keeps the last dialog for each id that is not negative.
 */
package cn.norrovia.idcheck.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;

import cn.norrovia.idcheck.utils.ResUtils;

/**
 * Notice and choice dialogs, shown on the UI thread from any thread. A dialog id of 0 or more
 * replaces a dialog of the same id that is still open; -1 stands alone.
 */
public class DialogUtils {

    private static final SparseArray<AlertDialog> openDialogs = new SparseArray<>();

    public interface DialogClickListener {
        void onClick();
    }

    /**
     * The dismiss listener runs on any dismiss, so a later dialog with the same id that replaces
     * this one also fires it.
     */
    public static void showNoticeDialog(final Activity activity, final String title, final String message,
                                        final DialogInterface.OnDismissListener listener, final int dialogId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String confirm = activity.getString(ResUtils.getStringId(activity, "ul_btn_confirm"));
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(confirm, null);
                if (listener != null) {
                    builder.setOnDismissListener(listener);
                }
                show(builder, dialogId);
            }
        });
    }

    public static void showChoiceDialog(final Activity activity, final String title, final String message,
                                        final String firstButton, final String secondButton,
                                        final DialogClickListener firstListener, final DialogClickListener secondListener,
                                        final int dialogId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(firstButton, clickListener(firstListener))
                        .setNegativeButton(secondButton, clickListener(secondListener));
                show(builder, dialogId);
            }
        });
    }

    private static DialogInterface.OnClickListener clickListener(final DialogClickListener listener) {
        // A null listener gives a button that closes the dialog and does nothing else.
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick();
            }
        };
    }

    private static void show(AlertDialog.Builder builder, int dialogId) {
        // Any negative id skips the bookkeeping, not only -1.
        if (dialogId >= 0) {
            AlertDialog old = openDialogs.get(dialogId);
            // A dialog of this id that has already closed is only overwritten in the map below.
            if (old != null && old.isShowing()) {
                old.dismiss();
            }
        }
        AlertDialog dialog = builder.create();
        if (dialogId >= 0) {
            // The map keeps a dialog after it closes until the same id is used again; it is
            // touched only here, inside the UI-thread runnables.
            openDialogs.put(dialogId, dialog);
        }
        dialog.show();
    }
}
