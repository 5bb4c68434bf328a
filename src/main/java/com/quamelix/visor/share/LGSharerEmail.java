package com.quamelix.visor.share;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.quamelix.visor.R;

/**
 * Shares an edition by e-mail: the text is the subject, the description and cover link the body.
 */
public class LGSharerEmail {

    private LGShareItem shareItem;

    public LGSharerEmail(LGShareItem theItem) {
        shareItem = theItem;
    }

    public void startSharingProcess(Activity theActivity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareItem.getText());
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.valueOf(shareItem.getDescription())) + "\n\n" + shareItem.getImageUrl());
        theActivity.startActivity(Intent.createChooser(intent, theActivity.getString(R.string.share_email)));
    }
}
