/*
 * Shows a modal message with one button whose press asks the given ErrorHandler to reload.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ReloadDialog
{

    public void showReloadDialog(final callbacks.ErrorHandler errorHandler, Context context, String message, String button)
    {
        // Any exception while building or showing is swallowed, leaving the caller with no dialog
        // and no error.
        try
        {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setMessage(message);
            // Not cancelable, so the back key and outside taps do not dismiss it; only the button
            // closes it.
            builder1.setCancelable(false);

            builder1.setPositiveButton(button, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    errorHandler.reload();
                }
            });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (Exception ignored)
        { }
    }
}
