package com.rensavia.pickmystyle.sharing;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.rensavia.pickmystyle.R;

import java.io.File;

/**
 * Gives easy access to the most common share features.
 */
public class SharingHelper {
    /**
     * Shares file to Instagram.
     *
     * @param message String that goes with the image.
     * @param shared  The Instagram image file.
     * @param context Context.
     */
    static void openInstagram(String message, File shared, FragmentActivity context) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");

            Uri uri = Uri.fromFile(shared);

            share.putExtra(Intent.EXTRA_TEXT, message);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Limits the intent to Instagram. If Instagram is not installed, startActivity throws
            // and the toast is shown instead.
            share.setPackage("com.instagram.android");

            context.startActivity(share);
        } catch (Exception e) {
            Toast.makeText(context, R.string.not_installed_instagram, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares file to the Android share.
     *
     * @param message String that goes with the image.
     * @param shared  The to-be-shared image file.
     * @param context Context.
     */
    static void androidShare(String message, File shared, FragmentActivity context) {
        Intent share = new Intent(Intent.ACTION_SEND);

        // The MIME type has to match what is attached. With no file, only the text is sent.
        if(shared!=null) {
            share.setType("image/jpeg");
            Uri uri = Uri.fromFile(shared);

            share.putExtra(Intent.EXTRA_STREAM, uri);
        }else{
            share.setType("text/plain");
        }

        share.putExtra(Intent.EXTRA_TEXT, message);

        // The chooser appears every time instead of reusing a default app.
        context.startActivity(Intent.createChooser(share, "Share to"));
    }

    /**
     * Shares by FB Dialog (WebDialog).
     *
     * @param message The link to share.
     * @param context Context.
     */
    static void fbDialogShare(String message, FragmentActivity context) {
        // message must be a parseable URL. Only link content is shared, with no image.
        ShareDialog mShareDialog = new ShareDialog(context);

        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(message))
                .build();

        mShareDialog.show(linkContent);
    }

    /**
     * Shares file to the Twitter mobile app if it is installed.
     *
     * @param message String that goes with the image.
     * @param shared  The to-be-shared image file.
     * @param context Context.
     */
    static void twitterShare(String message, File shared, FragmentActivity context) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");

            Uri uri = Uri.fromFile(shared);

            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, message);
            // Limits the intent to Twitter. If Twitter is missing, startActivity throws and the
            // toast is shown instead.
            share.setPackage("com.twitter.android");
            context.startActivity(share);
        } catch (Exception e) {
            Toast.makeText(context, R.string.not_installed_twitter, Toast.LENGTH_SHORT).show();
        }
    }
}
