package com.quamelix.visor.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares an edition on a social network through the network's web share page, started for a
 * result; the network's own page or app signs the user in. The sharer waits for that result under
 * its request code.
 */
public abstract class LGSocialNetworkSharer {

    private static Map<Integer, LGSocialNetworkSharer> waitingSharers = new HashMap<Integer, LGSocialNetworkSharer>();

    protected LGShareItem shareItem;
    private Activity activity;
    private int requestCode;
    private int successMessageId;
    private int errorMessageId;

    protected LGSocialNetworkSharer(LGShareItem theItem, Activity theActivity, int theRequestCode,
            int theSuccessMessageId, int theErrorMessageId) {
        shareItem = theItem;
        activity = theActivity;
        requestCode = theRequestCode;
        successMessageId = theSuccessMessageId;
        errorMessageId = theErrorMessageId;
    }

    protected abstract Uri getSharePageUri();

    public void startSharingProcess(Activity theActivity) {
        waitingSharers.put(requestCode, this);
        theActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, getSharePageUri()), requestCode);
    }

    /**
     * Hands the result to the sharer waiting for requestCode, if any, which tells the user how
     * sharing went.
     */
    public static void onActivityResultIfNeeded(int requestCode, int resultCode, Intent data) {
        LGSocialNetworkSharer sharer = waitingSharers.remove(requestCode);
        if (sharer != null) {
            int messageId = resultCode == Activity.RESULT_OK ? sharer.successMessageId : sharer.errorMessageId;
            Toast.makeText(sharer.activity, messageId, Toast.LENGTH_SHORT).show();
        }
    }
}
