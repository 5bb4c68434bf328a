/*
 * Shares on Facebook through its web sharer page, with the cover link as u and the item's text as
 * quote.
 */
package com.quamelix.visor.share;

import android.app.Activity;
import android.net.Uri;

import com.quamelix.visor.R;

public class LGSharerFacebook extends LGSocialNetworkSharer {

    /**
     * Waiting sharers are kept by request code, so this must differ from the other sharers' codes.
     */
    private static final int REQUEST_CODE = 101;

    public LGSharerFacebook(LGShareItem theItem, Activity theActivity) {
        super(theItem, theActivity, REQUEST_CODE, R.string.share_facebook_success, R.string.share_facebook_error);
    }

    @Override
    protected Uri getSharePageUri() {
        return Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", shareItem.getImageUrl())
                .appendQueryParameter("quote", shareItem.getText()).build();
    }
}
