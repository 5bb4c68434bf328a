/*
 * Single categoria tile showing the categoria's name, its count and its background color. When the
 * count is positive, a tap fetches the biblioteca for that categoria. The view is its own
 * LGRemoteObjectDelegate, so once the remote call reports back through asyncTaskFinished, it
 * navigates to the filtered catalogo screen.
 */
package com.quamelix.visor.customviews.categorias;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamelix.visor.R;
import com.quamelix.visor.activities.LGActivity;
import com.quamelix.visor.activities.LGCatalogoFilteredActivity;
import com.quamelix.visor.activities.LGCategoriasActivity;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.model.LGCategoria;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;
import com.quamelix.visor.utils.FontUtils;

public class LGCategoriaItemView extends FrameLayout implements LGRemoteObjectDelegate {

	public LGCategoriaItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.categoria_item_view, this, true);
	}
	
	public void setupView(final LGCategoria theItem) {

		TextView textView;
		FrameLayout frameLayout;
		int categoriaCount;
		
		setVisibility(View.VISIBLE);
		
		textView = (TextView)findViewById(R.id.categoriaItemNameText);
		textView.setTypeface(FontUtils.getHelveticaNeueBold());
		textView.setText(theItem.getNombre());
		
		textView = (TextView)findViewById(R.id.categoriaItemCountText);
		textView.setTypeface(FontUtils.getHelveticaNeueBold());

		categoriaCount = theItem.getCantidad();
		
		// A count of zero shows empty text instead of "0".
		textView.setText((categoriaCount == 0) ? new String() : String.valueOf(categoriaCount));
		
		frameLayout = (FrameLayout)findViewById(R.id.categoriaItemBackground);
		frameLayout.setBackgroundColor(theItem.getColor());
		
		// Only categorias that have items get a click listener. A listener set by an earlier
		// setupView call is not removed here when the count is zero.
		if (categoriaCount > 0) {
			
			setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The offline alert appears only when the tile sits in LGCategoriasActivity.
					// In any other context an offline tap still starts the request.
					if (!LGApplication.isOnline() && getContext() instanceof LGCategoriasActivity) {

						LGActivity.showAlertDialog(getContext().getString(R.string.offline_not_available));
					}
					else {
						
						LGEdicion.retrieveBibliotecaByCategoria(theItem, LGCategoriaItemView.this);
					}
				}
			});
		}
	}

	@Override
	public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {

		// Ignores which class finished, so every callback navigates.
		LGActivity.navigateTo(LGCatalogoFilteredActivity.class);
	}
}
