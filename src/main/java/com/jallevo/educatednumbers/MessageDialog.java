/*
 * Shows a message in a dialog whose only OK button closes it, and returns that dialog.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.content.*;

public class MessageDialog {

    public static AlertDialog show(Context context, String message) {
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
