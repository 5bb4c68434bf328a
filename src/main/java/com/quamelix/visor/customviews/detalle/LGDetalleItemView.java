/*
 * Thumbnail cell for one edicion, showing a short date label and a cover image sized in proportion
 * to the screen. The image loads asynchronously. When it arrives, ImageDelegate calls back into
 * the cell, which may show an overlay layer sized to the loaded image. The overlay appears only
 * for ediciones shown in the biblioteca, not reached from the catalogo, and not downloaded.
 */
package com.quamelix.visor.customviews.detalle;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.commons.views.KJImageView;
import com.pririvel.commons.views.KJImageViewDelegate;
import com.quamelix.visor.R;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.utils.FontUtils;
import com.quamelix.visor.utils.LGMeasureUtils;

import java.lang.ref.WeakReference;

public class LGDetalleItemView extends LinearLayout {

	private LGEdicion edicion;
	
	public LGDetalleItemView(Context context, LGEdicion theEdicion, int theNumber) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.detalle_item_view, this, true);
		
		edicion = theEdicion;
		setupView(theNumber);
	}
	
	private void setupView(int theNumber) {
		
		TextView textView;
		KJImageView imageView;
		FrameLayout.LayoutParams layoutParams;
		int imageWidth, imageHeight;
		
		textView = (TextView)findViewById(R.id.detalleItemDateText);
		textView.setTypeface(FontUtils.getHelveticaNeueRoman());
		// Text size is given in raw pixels, scaled from the dimen resource by LGMeasureUtils like
		// the image size below.
		textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_item_text_size) );
		textView.setText( edicion.getFechaCorta() );		
		
		imageView = (KJImageView)findViewById(R.id.detalleItemAsyncImageView);
		
		imageWidth = LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_item_image_width);
		imageHeight = LGMeasureUtils.calculateProportionalHeight(R.dimen.detalle_item_image_height);
		
		// The cast requires the image view's parent in the layout to be a FrameLayout. The width
		// and height are replaced with the scaled sizes before setLayoutParams.
		layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
		layoutParams.width = imageWidth;
		layoutParams.height = imageHeight;
		
		imageView.setLayoutParams(layoutParams);
		// The delegate is set before loadAsyncImage starts, so imageLoaded can reach this cell.
		imageView.setImageDelegate(new ImageDelegate(this));
		imageView.loadAsyncImage( edicion.getImagenTapaThumb(1), imageWidth, imageHeight );
	}
	
	/**
	 * Runs only after the image has loaded, so the overlay takes the dimensions the image loader
	 * reports.
	 */
	private void checkIfEdicionIsDownloaded(int theWidth, int theHeight) {
		
		FrameLayout.LayoutParams layoutParams;
		FrameLayout alphaLayer;
		
		// All four conditions must hold. Otherwise the overlay keeps its visibility from the
		// layout, because nothing here hides it.
		if (LGEdicion.isBibliotecaDisplayed() 
				&& !LGEdicion.isComingFromCatalogo() 
				&& (edicion != null) 
				&& !edicion.isDownloaded()) {

			alphaLayer = (FrameLayout)findViewById(R.id.detalleItemAlphaLayer);
			layoutParams = (FrameLayout.LayoutParams)alphaLayer.getLayoutParams();
			layoutParams.width = theWidth;
			layoutParams.height = theHeight;

			alphaLayer.setLayoutParams(layoutParams);
			alphaLayer.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * ==================================================================================================================================
	 * 
	 * 	Image Delegate
	 * 
	 * ==================================================================================================================================
	 */
	
	private static class ImageDelegate implements KJImageViewDelegate {

		/**
		 * Weak reference, so a pending image load does not keep the cell alive. A load that
		 * finishes after collection is ignored.
		 */
		private WeakReference<LGDetalleItemView> viewReference;

		private ImageDelegate(LGDetalleItemView theView) {

			viewReference = new WeakReference<LGDetalleItemView>(theView);
		}

		@Override
		public void imageLoaded(int theWidth, int theHeight) {

			LGDetalleItemView itemView;
			
			itemView = viewReference.get();
			
			if (itemView != null) {
				
				itemView.checkIfEdicionIsDownloaded(theWidth, theHeight);
			}
		}
	}
}
