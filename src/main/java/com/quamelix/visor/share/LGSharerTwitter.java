/*
 * Shares on Twitter through its tweet intent page, with the item's text as text and the cover link
 * as url.
 */
package com.quamelix.visor.share;

import android.app.Activity;
import android.net.Uri;

import com.quamelix.visor.R;

public class LGSharerTwitter extends LGSocialNetworkSharer {

    /**
     * Waiting sharers are kept by request code, so 102 keeps this sharer apart from the Facebook
     * sharer's 101.
     */
    private static final int REQUEST_CODE = 102;

    public LGSharerTwitter(LGShareItem theItem, Activity theActivity) {
        super(theItem, theActivity, REQUEST_CODE, R.string.share_twitter_success, R.string.share_twitter_error);
    }

    @Override
    protected Uri getSharePageUri() {
        return Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                .appendQueryParameter("text", shareItem.getText())
                .appendQueryParameter("url", shareItem.getImageUrl()).build();
    }
}
