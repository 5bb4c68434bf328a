/*
 * Covers the edition detail screen and the dialogs reached from it or from the root catalogue.
 * Tests reach the detail through openFirstDetail or a cover tap, assert its texts, load a previous
 * edition from the gallery, and share through a dialog whose buttons each add one intent to
 * host.externalIntents(); results are fed back through the activity's shadow to check the toasts.
 * The about dialog and the data-plan dialog are checked on their own, the latter through
 * LGActivity.showCustomDialog and the LGUser flag it changes.
 */
package com.quamelix.visor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.Gallery;

import com.quamelix.visor.activities.LGActivity;
import com.quamelix.visor.activities.LGCatalogoActivity;
import com.quamelix.visor.activities.LGDetalleActivity;
import com.quamelix.visor.dialogs.LGAboutDialog;
import com.quamelix.visor.dialogs.LGDataPlanDialog;
import com.quamelix.visor.dialogs.LGLoginDialog;
import com.quamelix.visor.dialogs.LGShareDialog;
import com.quamelix.visor.model.LGUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 14, 15 and 16: edition detail, sharing, about and data-plan dialogs. */
public class DetalleTest extends AppTestCase {

    @Test
    public void detailShowsTheEditionAndReloadsWithAPreviousOne() {
        openFirstDetail();

        assertTrue(host.top() instanceof LGDetalleActivity);
        assertEquals("LETRAS DEL PLATA", text(R.id.commonFrameTitle));
        assertEquals("Editorial: EDICIONES DEL SUR", text(R.id.detalleEditorialTextView));
        assertEquals("Fecha: 22 Noviembre 2026", text(R.id.detalleFechaTextView));
        assertEquals("Número: 16", text(R.id.detalleNumeroTextView));
        // The description is only required to be non-blank after trimming.
        assertTrue(text(R.id.detalleDescripcionTextView).trim().length() > 0);
        assertNotNull(bitmap(host.view(R.id.detalleAsyncImageView).findViewById(R.id.imageViewContainer)));

        Gallery previous = host.view(R.id.detalleEdicionesGallery);
        // The gallery holds 10 previous editions; clicking position 1 with a null view reloads the
        // screen with issue 15, dated a month before issue 16.
        assertEquals(10, previous.getAdapter().getCount());
        previous.performItemClick(null, 1, 1);
        host.run();

        assertEquals("Número: 15", text(R.id.detalleNumeroTextView));
        assertEquals("Fecha: 22 Octubre 2026", text(R.id.detalleFechaTextView));
    }

    @Test
    public void aCoverTappedBeforeLoggingInOpensItsDetailAfterTheLogin() {
        host = AppHost.launch();
        // After a rotation the dialog belongs to the new screen
        host.recreate(LGCatalogoActivity.class);
        // Index 1 is the second cover, dated 12 Nov 2026; tapping it while anonymous opens the
        // login dialog instead of the detail.
        host.click(gridCells().get(1).findViewById(R.id.catalogoItemAsyncImageView));
        assertTrue(latestDialog() instanceof LGLoginDialog);
        assertSame(host.top(), latestDialog().getOwnerActivity());

        // After the login the detail of that cover, issue 129, opens with no second tap.
        submitLogin(EMAIL, PASSWORD, false);

        assertTrue(host.top() instanceof LGDetalleActivity);
        assertEquals("SEMANARIO PORTEÑO", text(R.id.commonFrameTitle));
        assertEquals("Número: 129", text(R.id.detalleNumeroTextView));
    }

    private Intent share(int buttonId) {
        host.click(R.id.commonFrameSecondButton);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof LGShareDialog);
        // Counting external intents before the click and reading the one at that index returns the
        // intent this button added, even after earlier shares; each share also closes the dialog.
        int before = host.externalIntents().size();
        host.click(dialog.findViewById(buttonId));
        assertFalse(dialog.isShowing());
        assertEquals(before + 1, host.externalIntents().size());
        return host.externalIntents().get(before);
    }

    @Test
    public void shareSendsTheEditionByEmailFacebookAndTwitter() {
        openFirstDetail();
        Activity detail = host.top();
        String text = "LETRAS DEL PLATA - 22 Noviembre 2026";

        Intent email = share(R.id.shareEmailButton);
        // The e-mail intent wraps an ACTION_SEND intent under EXTRA_INTENT, the shape of a chooser
        // intent; the subject is the title with the long date, and the body holds the small cover
        // path of edition 310.
        Intent send = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/310/small/1.jpg"));

        Intent facebook = share(R.id.shareFacebookButton);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // Facebook opens a web page with the text in its quote parameter; a RESULT_OK delivered
        // back to the detail shows the success toast.
        assertEquals("www.facebook.com", facebook.getData().getHost());
        assertEquals(text, facebook.getData().getQueryParameter("quote"));
        shadowOf(detail).receiveResult(facebook, Activity.RESULT_OK, null);
        assertEquals(string(R.string.share_facebook_success), ShadowToast.getTextOfLatestToast());

        Intent twitter = share(R.id.shareTwitterButton);
        Uri page = twitter.getData();
        assertEquals(text, page.getQueryParameter("text"));
        // A canceled result from the Twitter page shows the error toast, so the result code
        // decides the message.
        shadowOf(detail).receiveResult(twitter, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.share_twitter_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutDialogOpensFromInfoAndCloses() {
        host = AppHost.launch();
        host.click(R.id.commonFrameInfoButton);

        Dialog about = latestDialog();
        assertTrue(about instanceof LGAboutDialog);
        List<String> texts = new ArrayList<>();
        // collectTexts gathers every text under the dialog's decor view, so the title is found
        // without its view id.
        AppHost.collectTexts(about.getWindow().getDecorView(), texts);
        assertTrue(texts.contains(string(R.string.about_title_01)));

        host.click(about.findViewById(R.id.aboutCloseButton));
        assertFalse(about.isShowing());
    }

    @Test
    public void dataPlanDialogRunsTheListenerAndRemembersTheChoice() {
        host = AppHost.launch();
        boolean[] accepted = new boolean[1];
        // The listener sets a one-element array because a lambda can only capture effectively
        // final locals; the dialog is shown through the static LGActivity.showCustomDialog.
        LGActivity.showCustomDialog(LGActivity.DIALOG_DATA_PLAN_ID, v -> accepted[0] = true);
        Dialog dataPlan = latestDialog();
        assertTrue(dataPlan instanceof LGDataPlanDialog);

        host.click(dataPlan.findViewById(R.id.dataPlanAcceptButton));
        // Accept runs the listener and, with the checkbox unchecked, leaves
        // shouldNotDisplayDataPlan false.
        assertTrue(accepted[0]);
        assertFalse(LGUser.shouldNotDisplayDataPlan());

        ((CheckBox) dataPlan.findViewById(R.id.dataPlanCheckbox)).setChecked(true);
        // Cancel after checking the box closes the dialog and stores the choice, turning the flag
        // true.
        host.click(dataPlan.findViewById(R.id.dataPlanCancelButton));
        assertFalse(dataPlan.isShowing());
        assertTrue(LGUser.shouldNotDisplayDataPlan());
    }
}
