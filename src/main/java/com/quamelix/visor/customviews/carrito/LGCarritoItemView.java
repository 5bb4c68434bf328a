package com.quamelix.visor.customviews.carrito;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.commons.views.KJImageView;
import com.quamelix.visor.R;
import com.quamelix.visor.model.LGCarritoDetalle;
import com.quamelix.visor.utils.FontUtils;
import com.quamelix.visor.utils.LGMeasureUtils;
import com.quamelix.visor.utils.LGStringUtils;

/**
 * One row of the shopping cart list, bound once at construction to a single LGCarritoDetalle.
 */
public class LGCarritoItemView extends LinearLayout {

	private LGCarritoItemDelegate delegate;
	private LGCarritoDetalle detalle;

	/**
	 * The layout detail view class will be used as a custom view. We pass the detail itself
	 * to create the layout elements
	 *
	 * @param context The context where the view will be shown.
	 * @param theDetalle We retrieve all the data attached to this LGCarritoDetalle to display the view
	 * @param theDelegate class to notify on user actions
	 */
	public LGCarritoItemView(Context context, LGCarritoDetalle theDetalle, LGCarritoItemDelegate theDelegate) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.carrito_item_view, this, true);
		this.delegate = theDelegate;
		this.detalle = theDetalle;
		this.setupView();
	}
	
	private void setupView() {
		KJImageView asyncImageView = (KJImageView)findViewById(R.id.carritoItemAsyncImageView);
		// Image size is scaled from dimension resources for the current screen. The same size is
		// passed to the loader so the fetched image matches the slot.
		int imageWidth = LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_item_image_width);
		int imageHeight = LGMeasureUtils.calculateProportionalHeight(R.dimen.detalle_item_image_height);
		LayoutParams params = (LayoutParams)asyncImageView.getLayoutParams();
		
		params.width = imageWidth;
		params.height = imageHeight;
		asyncImageView.setLayoutParams(params);
		// INVISIBLE rather than GONE keeps the image's space, so text lines up with rows that have
		// an image.
		if (this.detalle.getImagenTapa() == null){
			// If imageTapa is null dont show it at all
			asyncImageView.setVisibility(View.INVISIBLE);
		}else
			asyncImageView.loadAsyncImage(this.detalle.getImagenTapa(), imageWidth, imageHeight);
		
		TextView textViewAux = (TextView)findViewById(R.id.carritoItemDescripcionTextView);
		textViewAux.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		// Titles flagged by shouldSpanText hold HTML markup and go through Html.fromHtml; the rest
		// are shown literally.
		if(this.detalle.shouldSpanText()) {
			textViewAux.setText(Html.fromHtml(this.detalle.getTitle()));
		} else {
			textViewAux.setText(this.detalle.getTitle());
		}
		
		textViewAux = (TextView)findViewById(R.id.carritoItemFechaTextView);
		if(this.detalle.getFecha() == null) {
			textViewAux.setVisibility(GONE);
		} else {
			textViewAux.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			// Appends the date to the label text from the layout, then styles the whole string
			// with getLabelSpannedText.
			textViewAux.setText(LGStringUtils.getLabelSpannedText(textViewAux.getText() + " " + this.detalle.getFecha()));
		}
		
		textViewAux = (TextView)findViewById(R.id.carritoItemPrecioTextView);
		textViewAux.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		// Same label-plus-value pattern as the date, but the price is always shown and has no null
		// check.
		textViewAux.setText(LGStringUtils.getLabelSpannedText(textViewAux.getText() + " " + this.detalle.getPrecio()));
		
		Button deleteButton = (Button)findViewById(R.id.carritoItemDeleteButton);
		deleteButton.setOnClickListener(new OnClickListener() {
			
			// The view does not remove itself; the delegate decides what happens to the row.
			@Override
			public void onClick(View v) {
				// Notify the delegate that the user has deleted the current detail
				LGCarritoItemView.this.delegate.detalleHasBeenDeleted(LGCarritoItemView.this.detalle);
			}
		});
	}


}
