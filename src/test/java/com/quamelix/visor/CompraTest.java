/*
 * Exercises buying: an edition's detail leads to the subscription options, where a checked option
 * and the navigation checkbox put it in the cart; the cart then selects an item and pays through a
 * card dialog that opens a web page, and the URL the page finishes on decides the outcome. The
 * helpers chain in that order: addToCartAndOpenIt ends on the cart, cart() asserts the cart is on
 * top, and payFirstItem needs that cart to hold an item. Results are checked on screen, in the
 * stored LGCarrito and in host.server's record of owned editions. Promotions take their own path
 * after a login.
 */
package com.quamelix.visor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.quamelix.visor.activities.LGCarritoActivity;
import com.quamelix.visor.activities.LGPagoTarjetaActivity;
import com.quamelix.visor.activities.LGPromocionActivity;
import com.quamelix.visor.activities.LGSuscripcionActivity;
import com.quamelix.visor.dialogs.LGLoginDialog;
import com.quamelix.visor.dialogs.LGPaymentSelectionDialog;
import com.quamelix.visor.model.LGCarrito;

import org.junit.Test;

/** Jobs 9 to 11: adding to the cart, the cart and its payment, promotions. */
public class CompraTest extends AppTestCase {

    /** From the first edition's detail, checks one purchase option and goes to the cart. */
    private void addToCartAndOpenIt(int option, boolean rememberMe) {
        openFirstDetail(rememberMe);
        host.click(R.id.detalleAgregarCarritoButton);
        ListView options = host.view(R.id.suscripcionListView);
        // performItemClick takes the row view and its position; option 0 is the six-issue
        // subscription and option 1 the single edition at $ 15.75, as the first test lists them.
        options.performItemClick(options.getChildAt(option), option, option);
        host.click(R.id.suscripciones_navegar_check_box);
        host.click(R.id.suscripcionAceptarButton);
    }

    private ListView cart() {
        // Asserting the cart is on top first makes a wrong screen fail here rather than on a view
        // that cannot be found.
        assertTrue(host.top() instanceof LGCarritoActivity);
        return host.view(R.id.carritoListView);
    }

    @Test
    public void anOptionMustBeCheckedThenItIsStoredAndTheCartOpens() {
        openFirstDetail();
        host.click(R.id.detalleAgregarCarritoButton);
        assertTrue(host.top() instanceof LGSuscripcionActivity);
        ListView options = host.view(R.id.suscripcionListView);
        assertEquals(2, options.getAdapter().getCount());
        assertEquals("Suscripción 6 números", ((TextView) options.getChildAt(0)).getText().toString());
        assertEquals("Solo esta edición: $ 15.75", ((TextView) options.getChildAt(1)).getText().toString());

        // Accepting with nothing checked raises the not-selected alert, and the same options list
        // is still used below.
        host.click(R.id.suscripcionAceptarButton);
        assertEquals(string(R.string.suscripcion_item_not_selected), host.latestAlertMessage());

        options.performItemClick(options.getChildAt(1), 1, 1);
        host.click(R.id.suscripciones_navegar_check_box);
        host.click(R.id.suscripcionAceptarButton);

        assertEquals(1, cart().getAdapter().getCount());
        assertEquals("LETRAS DEL PLATA Nº 16", text(cart().getChildAt(0), R.id.carritoItemDescripcionTextView));
        // A new LGCarrito reads the stored cart, so one entry here shows the item was stored and
        // not only displayed.
        assertEquals(1, new LGCarrito().getDetalleList().size());
    }

    private WebView payFirstItem() {
        ListView cart = cart();
        // The first row must be selected before the card button; the paid test shows the alert
        // raised when none is.
        cart.performItemClick(cart.getChildAt(0), 0, 0);
        host.click(R.id.carritoTarjetaButton);
        Dialog payment = latestDialog();
        assertTrue(payment instanceof LGPaymentSelectionDialog);
        // Accepting before a payment method is chosen keeps the dialog showing; only after
        // hsbcFrame is chosen does accept open the card payment screen.
        host.click(payment.findViewById(R.id.pagosAceptarButton));
        assertTrue(payment.isShowing());
        host.click(payment.findViewById(R.id.hsbcFrame));
        host.click(payment.findViewById(R.id.pagosAceptarButton));
        assertTrue(host.top() instanceof LGPagoTarjetaActivity);
        return host.view(R.id.pagoTarjetaWebView);
    }

    @Test
    public void paidPurchaseIsApprovedAndJoinsTheLibrary() {
        addToCartAndOpenIt(1, true);
        // With no row selected the card button raises carrito_item_not_selected; payFirstItem then
        // selects the row.
        host.click(R.id.carritoTarjetaButton);
        assertEquals(string(R.string.carrito_item_not_selected), host.latestAlertMessage());

        WebView shop = payFirstItem();
        String url = shadowOf(shop).getLastLoadedUrl();
        // The shop URL carries the amount of option 1, 15.75, and the user's e-mail with the at
        // sign percent-encoded as %40.
        assertTrue(url, url.startsWith("https://www.tienda.example/preCompraandroid.aspx?"));
        assertTrue(url, url.contains("ShopCode=SUR-2041&OrderAmount=15.75&UserEmail=lector%40example.com"));
        // The cart is recreated (a rotation) while the shop's page is open
        host.recreate(LGCarritoActivity.class);

        // The test's own call reports the shop's success page
        shadowOf(shop).getWebViewClient().onPageFinished(shop, "https://www.tienda.example/hsbc-exito.aspx");
        // The page result arrives after the recreation, so the new cart screen handles it: it
        // alerts success, shows an empty cart and user 1 now owns edition 310, the first edition.
        host.run();

        assertEquals(string(R.string.carrito_success_compra), host.latestAlertMessage());
        assertEquals(0, cart().getAdapter().getCount());
        assertTrue(host.server.owns(1, 310));
    }

    @Test
    public void unpaidPurchaseShowsTheErrorAndBuysNothing() {
        addToCartAndOpenIt(0, false);
        WebView shop = payFirstItem();
        // A user not remembered is still the one who pays
        assertTrue(shadowOf(shop).getLastLoadedUrl().contains("UserEmail=lector%40example.com"));
        // The error page leaves the item in the cart, count 1, and records no ownership, the
        // reverse of the success path.
        shadowOf(shop).getWebViewClient().onPageFinished(shop, "https://www.tienda.example/hsbc-error.aspx");
        host.run();

        assertEquals(string(R.string.carrito_error_compra), host.latestAlertMessage());
        assertEquals(1, cart().getAdapter().getCount());
        assertFalse(host.server.owns(1, 310));
    }

    /** The price shown; Robolectric's ViewAnimator shadow keeps its own displayed child, so both are read. */
    private String priceShown() {
        TextSwitcher price = host.view(R.id.carritoPrecioTextSwitcher);
        // The + "" joins the two CharSequences as a String, so the asserted value is whatever text
        // the two children hold together.
        return ((TextView) price.getChildAt(0)).getText() + "" + ((TextView) price.getChildAt(1)).getText();
    }

    @Test
    public void selectingShowsThePriceAndDeletingRemovesTheItem() {
        addToCartAndOpenIt(0, true);
        ListView cart = cart();
        cart.performItemClick(cart.getChildAt(0), 0, 0);
        // Selecting the subscription, option 0, shows a price of 85.0; after the deletion the
        // display reads 0.00.
        assertEquals("85.0", priceShown());

        host.click(cart.getChildAt(0).findViewById(R.id.carritoItemDeleteButton));

        assertEquals(0, cart.getAdapter().getCount());
        assertEquals("0.00", priceShown());
        // The stored cart is empty as well, so the deletion reached storage.
        assertEquals(0, new LGCarrito().getDetalleList().size());
    }

    @Test
    public void promotionsShowTheirCoversAndOneGoesToTheCart() {
        host = AppHost.launch();
        // The first promotions click only opens the login dialog; after submitLogin the button
        // must be clicked again to reach the promotions screen.
        host.click(R.id.commonFramePromocionesButton);
        assertTrue(latestDialog() instanceof LGLoginDialog);
        submitLogin(EMAIL, PASSWORD, false);
        host.click(R.id.commonFramePromocionesButton);

        assertTrue(host.top() instanceof LGPromocionActivity);
        ListView promociones = host.view(R.id.promocionesListView);
        assertEquals(2, promociones.getAdapter().getCount());
        View first = promociones.getChildAt(0);
        assertEquals("PACK ANDINO", text(first, R.id.promocionTitleTextView));
        Gallery covers = first.findViewById(R.id.promocionTapasGallery);
        // The first promotion's gallery holds 3 covers.
        assertEquals(3, covers.getAdapter().getCount());

        // Adding a promotion removes it from the list, from 2 entries to 1, and the cart then
        // shows it by its title.
        host.click(first.findViewById(R.id.promocionAgregarCarritoButton));
        assertEquals(1, promociones.getAdapter().getCount());

        host.click(R.id.commonFrameCarritoButton);
        assertEquals("PACK ANDINO", text(cart().getChildAt(0), R.id.carritoItemDescripcionTextView));
    }
}
