/*
 * Tests login, logout, sign-up and the switch between catalogue and library. Logging in shows the
 * library's categories in catalogoCategoriasView, which stays hidden while anonymous, and a first
 * login adds a help overlay as a child of the root layout, found by scanning those children. The
 * remembered password is read back from lg_preferences and decrypted with the app's seed string to
 * show it is stored encrypted. Sign-up is opened from the login dialog, fills six fields in order,
 * and checks each validator's alert in turn before a valid form registers the user and logs it in.
 */
package com.quamelix.visor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pririvel.commons.utils.KJSimpleCrypto;
import com.quamelix.visor.activities.LGCatalogoActivity;
import com.quamelix.visor.customviews.LGAyudaView;
import com.quamelix.visor.dialogs.LGLoginDialog;
import com.quamelix.visor.dialogs.LGRegistrarseDialog;
import com.quamelix.visor.model.LGUser;

import java.util.List;

import org.junit.Test;

/** Jobs 3 to 6: log in, log out, sign up, switch between catalogue and library. */
public class LoginTest extends AppTestCase {

    private LGAyudaView helpOverlay() {
        ViewGroup root = host.view(R.id.commonRootLayout);
        // Only direct children of the root layout are scanned; null means no overlay, which the
        // tests read as closed or never shown.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof LGAyudaView) {
                return (LGAyudaView) root.getChildAt(i);
            }
        }
        return null;
    }

    private List<String> categoryTexts() {
        List<String> texts = new java.util.ArrayList<>();
        AppHost.collectTexts(host.view(R.id.catalogoCategoriasView), texts);
        return texts;
    }

    @Test
    public void loginShowsTheLibraryAndHelpOnceAndRemembersTheUserEncrypted() throws Exception {
        host = AppHost.launch();
        login(EMAIL, PASSWORD, true);

        // Either the latest dialog is not the login dialog or it is no longer showing, so a
        // successful login closes it.
        assertFalse(latestDialog() instanceof LGLoginDialog && latestDialog().isShowing());
        assertEquals(View.VISIBLE, host.view(R.id.catalogoCategoriasView).getVisibility());
        List<String> texts = categoryTexts();
        // The texts include NATURALEZA and its count of 2, and the list ends with the library
        // footer string.
        assertTrue(texts.toString(), texts.contains("NATURALEZA") && texts.contains("2"));
        assertEquals(string(R.string.categorias_biblioteca_foot_page), texts.get(texts.size() - 1));

        LGAyudaView help = helpOverlay();
        assertNotNull("a first login shows the help", help);
        host.click(help.findViewById(R.id.ayudaIngresarButton));
        assertNull(helpOverlay());

        SharedPreferences prefs = host.top().getSharedPreferences("lg_preferences", Context.MODE_PRIVATE);
        String stored = prefs.getString("password", null);
        // The stored password differs from the plain one and decrypts back to it with the seed
        // from login_crypto_pass_seed.
        assertNotEquals(PASSWORD, stored);
        assertEquals(PASSWORD, KJSimpleCrypto.decrypt(string(R.string.login_crypto_pass_seed), stored));

        // A restart of the app starts on the remembered user's library, without help
        host = AppHost.launch();
        // The relaunch needs no login: the categories are already there, and the help overlay is
        // not added again.
        assertTrue(host.top() instanceof LGCatalogoActivity);
        assertTrue(categoryTexts().contains("NATURALEZA"));
        assertNull(helpOverlay());
    }

    @Test
    public void wrongPasswordKeepsTheDialogOpenUnderAnAlert() {
        host = AppHost.launch();
        login(EMAIL, "otra", false);

        // A wrong password raises login_failed, leaves no user logged in and keeps the categories
        // hidden.
        assertEquals(string(R.string.login_failed), host.latestAlertMessage());
        assertFalse(LGUser.getSharedInstance().isLoggedIn());
        assertEquals(View.GONE, host.view(R.id.catalogoCategoriasView).getVisibility());
    }

    @Test
    public void logoutReturnsToTheAnonymousCatalogue() {
        host = AppHost.launch();
        login(EMAIL, PASSWORD, false);
        assertEquals(View.VISIBLE, host.view(R.id.catalogoCategoriasView).getVisibility());

        // While logged in, the first frame button logs out, and the 25-cell anonymous grid
        // returns.
        host.click(R.id.commonFrameFirstButton);

        assertFalse(LGUser.getSharedInstance().isLoggedIn());
        assertEquals(View.VISIBLE, host.view(R.id.catalogoItemListView).getVisibility());
        assertEquals(25, gridSize());
        // The same slot logs in again
        host.click(R.id.commonFrameFirstButton);
        assertTrue(latestDialog() instanceof LGLoginDialog);
    }

    private Dialog openSignUp() {
        // The first frame button opens login only while anonymous, so sign-up is reached from an
        // anonymous start.
        host.click(R.id.commonFrameFirstButton);
        host.click(latestDialog().findViewById(R.id.LoginSignupButton));
        Dialog form = latestDialog();
        assertTrue(form instanceof LGRegistrarseDialog);
        return form;
    }

    /** Fills the sign-up form, one value per field in the form's order, and accepts it. */
    private void signUp(Dialog form, String... values) {
        // The fields are in the form's order: name, surname, e-mail, e-mail confirmation,
        // password, password confirmation; values needs at least six entries or the loop throws
        // ArrayIndexOutOfBoundsException.
        int[] fields = { R.id.registrarseNombreEditText, R.id.registrarseApellidoEditText, R.id.registrarseEmailEditText,
                R.id.registrarseEmailConfirmEditText, R.id.registrarsePassEditText, R.id.registrarsePassConfirmEditText };
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        host.click(form.findViewById(R.id.registrarseAcceptButton));
    }

    @Test
    public void signUpShowsEachValidatorsErrorThenRegistersAndLogsIn() {
        host = AppHost.launch();
        // A remembered user logs out first; the new user replaces it
        login(EMAIL, PASSWORD, true);
        host.click(R.id.commonFrameFirstButton);
        Dialog form = openSignUp();
        String email = "ana.paz@example.com";

        // Each call leaves one rule failing first: an empty name, an e-mail with no domain, a
        // mismatched e-mail confirmation, then mismatched passwords; the same dialog is refilled
        // each time.
        signUp(form, "", "", "", "", "", "");
        assertEquals("El campo Nombre no puede estar vacío.", host.latestAlertMessage());
        signUp(form, "Ana", "Paz", "ana.paz@", "", "", "");
        assertEquals("El campo E-mail no es una dirección de e-mail válida.", host.latestAlertMessage());
        signUp(form, "Ana", "Paz", email, "ana@example.com", "", "");
        assertEquals("El campo Confirmación de e-mail no coincide.", host.latestAlertMessage());
        signUp(form, "Ana", "Paz", email, email, "secreta", "secreto");
        assertEquals("El campo Confirmación de contraseña no coincide.", host.latestAlertMessage());

        signUp(form, "Ana", "Paz", email, email, "secreta", "secreta");

        // The valid form closes, the server's new id becomes the shared user's id, the new e-mail
        // replaces the remembered one in lg_preferences and the stored user data gives the name.
        assertFalse(form.isShowing());
        Integer id = host.server.userId(email);
        assertNotNull(id);
        assertEquals((int) id, LGUser.getSharedInstance().getUserId());
        assertEquals(View.VISIBLE, host.view(R.id.catalogoCategoriasView).getVisibility());
        assertEquals(email, host.top().getSharedPreferences("lg_preferences", Context.MODE_PRIVATE).getString("email", null));
        assertEquals("Ana", LGUser.getUserDataForCurrentUserLogged().getNombre());
    }

    @Test
    public void signingUpWithATakenEmailFails() {
        host = AppHost.launch();
        Dialog form = openSignUp();
        signUp(form, "Otra", "Lectora", EMAIL, EMAIL, "x", "x");

        // EMAIL is already registered, so registracion_failed is shown and the form stays open.
        assertEquals(string(R.string.registracion_failed), host.latestAlertMessage());
        assertTrue(form.isShowing());
    }

    @Test
    public void theLibraryAsksForALoginAndTheSwitcherTogglesLists() {
        host = AppHost.launch();
        // An anonymous tap on the library switcher opens the login dialog, dismissed here before
        // login() logs in through its own dialog.
        host.click(R.id.catalogoListSwitcherBiblioteca);
        assertTrue(latestDialog() instanceof LGLoginDialog);
        latestDialog().dismiss();

        login(EMAIL, PASSWORD, false);
        // The switchers toggle visibility: the catalogue shows the 25-cell list, the library shows
        // the categories and hides the list.
        host.click(R.id.catalogoListSwitcherCatalogo);
        assertEquals(View.VISIBLE, host.view(R.id.catalogoItemListView).getVisibility());
        assertEquals(25, gridSize());

        host.click(R.id.catalogoListSwitcherBiblioteca);
        assertEquals(View.VISIBLE, host.view(R.id.catalogoCategoriasView).getVisibility());
        assertEquals(View.GONE, host.view(R.id.catalogoItemListView).getVisibility());
    }
}
