package com.quamelix.visor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamelix.visor.R;
import com.quamelix.visor.model.LGCarritoDetalle;
import com.quamelix.visor.model.LGUser;

/**
 * Controlador de la vista que maneja la Actividad de pagar con tarjeta.
 *
 */
@SuppressLint("SetJavaScriptEnabled") public class LGPagoTarjetaActivity extends Activity {
	
	/**
	 * Format arguments are positional: %1$s shop code, %2$s price, %3$s email, %4$s first name,
	 * %5$s last name, and %6$s a suffix placed inside the page name, so they can be filled in any
	 * order.
	 */
	private static final String HSBC_COMPRA_URL = "https://www.tienda.example/preCompraandroid%6$s.aspx?OrderCode=&ShopCode=%1$s&OrderAmount=%2$s&UserEmail=%3$s&UserFirstName=%4$s&UserLastName=%5$s";
	private static final String HSBC_SUCCESS_URL = "https://www.tienda.example/hsbc-exito.aspx";
	private static final String HSBC_ERROR_URL = "https://www.tienda.example/hsbc-error.aspx";
	
	private String exito;
	private String error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pago_tarjeta);
		
		//Obtenemos el item a pagar del carrito de compras
		LGCarritoDetalle detalleSelected = LGCarritoDetalle.getDetalleToBuyAndReset();
		
		//Obtenemos los datos del usuario
		LGUser userData = LGUser.getUserDataForCurrentUserLogged();
		
		//Referenciamos al control de la Web View
		WebView webView = (WebView)findViewById(R.id.pagoTarjetaWebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			/*
			 * Controlamos que si la página resultante corresponde a una pago exitoso o rechazado podamos
			 * retornar a este programa
			 */
			 @Override
			 public void onPageFinished(WebView view, String url) {
                 super.onPageFinished(view, url);
                 // exito and error are assigned further down in onCreate, before loadUrl, so they
                 // are set when the first page finishes. startsWith still matches when a query
                 // string follows the page.
                 if(url != null && url.startsWith(exito)) {
                	 setResult(RESULT_OK);
                	 finish();
                 }
                 else if(url != null && url.startsWith(error)) {
                	 setResult(RESULT_CANCELED);
                	 finish();
                 }
             }
        });
		
		String paymentNet = getIntent().getStringExtra("payment");
		
		exito = HSBC_SUCCESS_URL;
		error = HSBC_ERROR_URL;
		
		// For a payment extra "abc", the success page becomes ".../abc_exito.aspx" and the
		// purchase page "preCompraandroidabc.aspx" after the underscore is added. A null or empty
		// extra keeps the hsbc pages and an empty suffix.
		if (paymentNet != null && !paymentNet.equals("")) { 
			exito = exito.replace("hsbc-", paymentNet + "_");
			error = error.replace("hsbc-", paymentNet + "_");
			paymentNet = "_" + paymentNet;
		} else {
			paymentNet = "";
		}
		
		//Reemplazamos las variables en el url de compra
		String urlStr = String.format(HSBC_COMPRA_URL, detalleSelected.getCodeShop(), String.valueOf(detalleSelected.getPrecio()), Uri.encode(userData.getEmail()), Uri.encode(userData.getNombre()), Uri.encode(userData.getApellido()), paymentNet);
		
		Log.d("QuameLix", "LGPagoTarjetaActivity => HSBC_COMPRA_URL a abrir " + urlStr);
		
		//Abrimos la web View con la página de HSBC que redireccionará la compra desde un formulario
		webView.loadUrl(urlStr);
	}

}
