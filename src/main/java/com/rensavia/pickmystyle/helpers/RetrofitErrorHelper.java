/*
 * Turns failed network calls into one error dialog. handleError is the entry point: a non-null
 * error body is parsed as JSON into ErrorResponse and the first error's reason is shown, otherwise
 * a non-null throwable goes to unexpectedError, which picks a connectivity or a generic message.
 * Both showAlert overloads end in the same cancellable dialog with a fixed title and an OK button,
 * and do nothing when the context is null.
 */
package com.rensavia.pickmystyle.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.network.response.ErrorResponse;

import java.net.ConnectException;

import okhttp3.ResponseBody;

public class RetrofitErrorHelper {

    /**
     * Shows an alert for the IO error
     *
     * @param t
     * @param context
     */
    static void unexpectedError(Throwable t, Context context) {
        // A ConnectException means no connection could be opened, so the internet message is
        // shown; every other throwable gets the generic message.
        if (t instanceof ConnectException) {
            showAlert(R.string.error_internet, context);
        } else {
            showAlert(R.string.error_issue, context);
        }
    }

    /**
     * Shows alert method
     *
     * @param messageID
     * @param context
     */
    static void showAlert(@StringRes int messageID, Context context) {
        if (context != null) {
            // Resolves the resource id to text and hands it to the String overload, which repeats
            // the null check.
            showAlert(context.getString(messageID), context);
        }
    }

    /**
     * Shows alert method
     *
     * @param message
     * @param context
     */
    static void showAlert(String message, Context context) {
        if (context != null) {

            new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setTitle(R.string.erorr_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Error Handler, for handling a failed request
     *
     * @param errorBody
     * @param t
     * @param context
     */
    public static void handleError(ResponseBody errorBody, Throwable t, Context context) {
        if (errorBody != null) {
            try {
                // string() reads the whole body at once, so the body cannot be read a second time
                // after this.
                String error = errorBody.string();
                ErrorResponse errorResponse = GsonHelper.getGsonInstance().fromJson(error, ErrorResponse.class);
                // Any failure here, such as an unreadable body, JSON that does not parse, a null
                // result or an empty errors list, is caught below and replaced by the generic
                // message.
                showAlert(errorResponse.getErrors().get(0).getReason(), context);
            } catch (Exception e) {
                showAlert(R.string.error_issue, context);
                e.printStackTrace();
            }
        } else if(t != null){
            unexpectedError(t, context);
        }
    }
}
