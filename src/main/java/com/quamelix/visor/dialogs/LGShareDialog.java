/*
 * Presents a modal share chooser with close, Facebook, Twitter and email buttons. Each share
 * button hands the current share item and the hosting activity to the matching sharer, starts it,
 * and then dismisses the dialog. setShareItem should be called before a button is tapped, because
 * the sharers are built from whatever the field holds at click time. The Context passed in must be
 * an Activity, since it is cast and later given to the sharers.
 */
package com.quamelix.visor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quamelix.visor.R;
import com.quamelix.visor.share.LGShareItem;
import com.quamelix.visor.share.LGSharerEmail;
import com.quamelix.visor.share.LGSharerFacebook;
import com.quamelix.visor.share.LGSharerTwitter;
import com.quamelix.visor.utils.FontUtils;

public class LGShareDialog extends Dialog {

    private Activity context;

    private LGShareItem shareItem;

    public LGShareDialog(Context theContext) {
        // The content view is set before setupLayout runs, because findViewById resolves the
        // buttons from this layout.
        super(theContext, R.style.CustomDialogTheme);
        setContentView(R.layout.share_dialog);
        setupLayout();
        // Throws ClassCastException if the Context is not an Activity.
        context = (Activity) theContext;
    }

    private void setupLayout() {
        Button buttonAux = (Button) findViewById(R.id.shareCloseButton);
        buttonAux.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // One variable is reused for each button, and only the three share buttons get the custom
        // typeface.
        buttonAux = (Button) findViewById(R.id.shareFacebookButton);
        buttonAux.setTypeface(FontUtils.getHelveticaNeueRoman());
        buttonAux.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareOnFacebook();
            }
        });

        buttonAux = (Button) findViewById(R.id.shareTwitterButton);
        buttonAux.setTypeface(FontUtils.getHelveticaNeueRoman());
        buttonAux.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareOnTwitter();
            }
        });

        buttonAux = (Button) findViewById(R.id.shareEmailButton);
        buttonAux.setTypeface(FontUtils.getHelveticaNeueRoman());
        buttonAux.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareOnEmail();
            }
        });
    }

    private void shareOnTwitter() {
        // shareItem is read when the button is clicked, so it holds the last value given to
        // setShareItem.
        LGSharerTwitter lgTwitter = new LGSharerTwitter(shareItem, context);
        lgTwitter.startSharingProcess(context);

        // The dialog closes as soon as sharing starts and does not wait for the share to complete.
        dismiss();
    }

    private void shareOnFacebook() {
        LGSharerFacebook lgFacebook = new LGSharerFacebook(shareItem, context);
        lgFacebook.startSharingProcess(context);

        dismiss();
    }

    private void shareOnEmail() {
        // The email sharer is built from the item alone and receives the activity only when it
        // starts.
        LGSharerEmail lgTwitter = new LGSharerEmail(shareItem);
        lgTwitter.startSharingProcess(context);

        dismiss();
    }

    public void setShareItem(LGShareItem sItem) {
        shareItem = sItem;
    }
}
