/*
 * Builds one promotion row from an LGPromocion: title, HTML description, price label, a colored
 * cover container and an embedded cover gallery. The add-to-cart button asks the promotion to
 * fetch itself by id. When that asynchronous task finishes, a weakly held callback runs
 * addPromocionToCarrito. That method takes the first promotion from
 * LGPromocion.getAllPromocionesAndReset, gives it the first cover image when one is loaded, stores
 * it with LGPromocion.insertIntoDB and then notifies the delegate. The constructor sets both
 * fields before setupView because setupView and the click handler read them.
 */
package com.quamelix.visor.customviews.promociones;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelix.visor.R;
import com.quamelix.visor.model.LGPromocion;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;
import com.quamelix.visor.utils.FontUtils;
import com.quamelix.visor.utils.LGMeasureUtils;
import com.quamelix.visor.utils.LGStringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class LGPromocionItemView extends LinearLayout {
	
	private LGPromocion promocion;
	private LGPromocionItemDelegate delegate;

	public LGPromocionItemView(Context context, LGPromocion thePromocion, LGPromocionItemDelegate theDelegate) {
		super(context);

		// Inflating with attachToRoot true makes the layout's children part of this view, so the
		// findViewById lookups in setupView find them; this must happen before setupView.
		LayoutInflater.from(context).inflate(R.layout.promocion_item_view, this, true);
		delegate = theDelegate;
		promocion = thePromocion;
		setupView();
	}

	private void setupView() {
		TextView textViewAux;

		textViewAux = (TextView)findViewById(R.id.promocionTitleTextView);
		textViewAux.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		textViewAux.setText(promocion.getTitulo());

		textViewAux = (TextView)findViewById(R.id.promocionDescripcionTitleTextView);
		textViewAux.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());

		textViewAux = (TextView)findViewById(R.id.promocionDescripcionTextView);
		// Eight tab characters indent the first line. The concatenation turns the parsed HTML into
		// its plain text before it is set.
		textViewAux.setText("\t\t\t\t\t\t\t\t" + Html.fromHtml(promocion.getDescripcion()));
		textViewAux.setTypeface(FontUtils.getHelveticaNeueMedium());
		
		textViewAux = (TextView)findViewById(R.id.promocionPrecioTextView);
		textViewAux.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		// The price label is the localized resource text, a single space and the raw price from
		// the promotion, joined in that order.
		String precioString = getContext().getString(R.string.promocion_precio_final) + " " + promocion.getPrecio();
		textViewAux.setText(LGStringUtils.getLabelSpannedText(precioString));

		Button addToCarrito = (Button)findViewById(R.id.promocionAgregarCarritoButton);
		addToCarrito.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result arrives through RemoteDelegate, not a return value; the cart
				// insertion happens only after the fetch completes.
				promocion.retrievePromocionById (promocion.getId(), new RemoteDelegate (LGPromocionItemView.this));
			}
		});

		FrameLayout tapasContainer = (FrameLayout)findViewById(R.id.promocionItemTapasContainer);
		tapasContainer.setBackgroundColor(promocion.getColor());
		// The cast assumes this container's parent in the inflated layout is a LinearLayout; the
		// width is replaced by a value that LGMeasureUtils derives from the dimension resource.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tapasContainer.getLayoutParams();
		params.width = LGMeasureUtils.calculateProportionalWidth (R.dimen.promocion_item_gallery_container_width);
		tapasContainer.setLayoutParams(params);
		
		// gallery con las portadas de las revistas
		LGPromocionTapasGalleryView tapasGallery = (LGPromocionTapasGalleryView)findViewById(R.id.promocionItemTapasGallery);
		// The gallery starts its own asynchronous cover fetch, independent of the buy flow.
		tapasGallery.setupEdicionesList(promocion);
	}
	
	/**
	 * Runs only from the completion callback. With a null or empty list nothing is stored and the
	 * delegate is not called. The delegate receives this view's promotion, not the fetched
	 * promotionToBuy.
	 */
	private void addPromocionToCarrito() {
		List<LGPromocion> promocionesList = LGPromocion.getAllPromocionesAndReset();
		if (promocionesList != null && promocionesList.size()!=0) {
			LGPromocion promocionToBuy = promocionesList.get(0);
			//Agrega a las promociones comprar la promocion con una imagen dentro de ellas.
			List<String> tapaList = promocion.getTapaList();
            // The cover comes from this view's promotion, so it is set only if the gallery's cover
            // fetch has already filled the tapa list.
            if (tapaList != null && tapaList.size() > 0) {
                promocionToBuy.setImagenTapa(tapaList.get(0));
            }
            
            LGPromocion.insertIntoDB(promocionToBuy);
            delegate.promocionSelectedToBuy(promocion);
		}
	}
	
    /**
     * A static nested class keeps no implicit reference to the view, and the WeakReference lets
     * the view be collected while a request is still pending.
     */
    private static class RemoteDelegate implements LGRemoteObjectDelegate {
    	
        private WeakReference<LGPromocionItemView> viewReference;
        
        private RemoteDelegate (LGPromocionItemView theView) {
            this.viewReference = new WeakReference<LGPromocionItemView>(theView);
        }
        
        @Override
        public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
            // Null once the view has been garbage collected; the completed fetch is then ignored
            // and nothing is added to the cart.
            LGPromocionItemView view = this.viewReference.get();
            if( view != null ){
            	view.addPromocionToCarrito();
            }
        }
    }
}
