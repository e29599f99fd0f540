/*
 * Wraps an Activity for small UI jobs: short toasts, and an info dialog whose Mail button opens an
 * app chooser for a prefilled mail. The dialog's texts are passed as resource ids and resolved
 * against the held Activity; the mail strings are resolved only when the button is pressed.
 */
package jp.co.vellato.android.extension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class GuiHelper {
    /**
     * Used as the Context for toasts and dialogs, to resolve string resources and to start the
     * chooser.
     */
    private final Activity mActivity;

    public GuiHelper(Activity activity) {
        mActivity = activity;
    }

    public void raiseToast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with an icon, title and message, an OK button and a mail button that lets the user
     * choose a mail app for a message to mailto + mailAddress with the given subject.
     */
    public AlertDialog createInfoDialog(int icon, int title, int message, final int mailto,
            final int mailAddress, final int mailSubject, final int chooseEmailClient) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(mActivity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .setNeutralButton("Mail", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The data URI is the two resolved strings joined together. A prefix
                        // "mailto:" and an address give "mailto:" followed by the address, which
                        // is the form ACTION_SENDTO needs to reach mail apps.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mActivity
                                .getString(mailto) + mActivity.getString(mailAddress)));
                        intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(mailSubject));
                        // createChooser wraps the send intent so the user picks the app each time;
                        // the chooseEmailClient text becomes the chooser's title.
                        mActivity.startActivity(Intent.createChooser(intent,
                                mActivity.getString(chooseEmailClient)));
                    }
                }).create();
    }
}
