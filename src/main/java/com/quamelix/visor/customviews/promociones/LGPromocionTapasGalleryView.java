/*
 * Shows a promotion's cover images in a Gallery with a progress bar and arrow indicators.
 * setupEdicionesList stores the promotion and starts an asynchronous cover fetch. On completion, a
 * weakly referenced callback runs showTapas, which hides the progress bar, binds the promotion's
 * tapa list to an adapter and, for two or more covers, ties arrow visibility to the selected
 * position. showTapas reads the stored promotion, so setupEdicionesList is the entry point.
 */
package com.quamelix.visor.customviews.promociones;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quamelix.visor.R;
import com.quamelix.visor.adapters.LGPromocionTapaListAdapter;
import com.quamelix.visor.model.LGPromocion;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

public class LGPromocionTapasGalleryView extends FrameLayout {
	
	private LGPromocion promocion;
	
	public LGPromocionTapasGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching the inflated layout to this view lets showTapas find the progress bar, gallery
		// and arrows with findViewById.
		LayoutInflater.from(context).inflate(R.layout.promocion_tapas_gallery_view, this, true);
	}

	public void setupEdicionesList(LGPromocion thePromocion) {
		promocion = thePromocion;
		promocion.retrieveTapas(new RemoteDelegate (LGPromocionTapasGalleryView.this));
	}
	
	private void showTapas() {
		((ProgressBar)findViewById(R.id.promocionTapasProgressBar)).setVisibility(View.GONE);
		Gallery gallery = (Gallery)findViewById(R.id.promocionTapasGallery);
		// Final so the selection listener can read the list's size on every selection.
		final List<String> tapaList = promocion.getTapaList();
		gallery.setAdapter(new LGPromocionTapaListAdapter(getContext(), 0, tapaList));
		// With a null, empty or single-cover list, the arrows are left as the layout defines them
		// and no selection listener is installed.
		if( tapaList != null && tapaList.size() > 1){
			final ImageView flechaIzquierda = (ImageView)findViewById(R.id.promocionTapasFlechaIzquierda);
			final ImageView flechaDerecha = (ImageView)findViewById(R.id.promocionTapasFlechaDerecha);
			flechaIzquierda.setVisibility(View.VISIBLE);

			 gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Example with three covers: position 0 hides the right arrow and shows the
					// left, position 1 shows both, and position 2 shows the right and hides the
					// left.
					flechaDerecha.setVisibility(position==0?View.INVISIBLE:View.VISIBLE);
					flechaIzquierda.setVisibility(position>=tapaList.size()-1?View.INVISIBLE:View.VISIBLE);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
	}
	
    /**
     * Static with a weak reference so a pending cover request does not keep the view alive; after
     * collection the result is dropped.
     */
    private static class RemoteDelegate implements LGRemoteObjectDelegate {
    	
        private WeakReference<LGPromocionTapasGalleryView> viewReference;
        
        private RemoteDelegate (LGPromocionTapasGalleryView theView) {
            this.viewReference = new WeakReference<LGPromocionTapasGalleryView>(theView);
        }
        
        @Override
        public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
            LGPromocionTapasGalleryView view = this.viewReference.get();
            if( view != null ){
            	view.showTapas();
            }
        }
    }
}
