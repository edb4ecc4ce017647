/* Stand-in for the Facebook SDK (sign-in and sharing service, not rebuilt). */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/** Hands the link to the Facebook app the way a phone would: an ACTION_SEND intent for it. */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.katana");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        intent.putExtra(Intent.EXTRA_TITLE, content.getContentDescription());
        intent.putExtra(Intent.EXTRA_STREAM, content.getImageUrl());
        // Throws without that app; the SDK uses a web dialog then.
        activity.startActivity(intent);
    }
}
