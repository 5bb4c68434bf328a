package com.quamelix.visor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.quamelix.visor.R;
import com.quamelix.visor.customviews.detalle.LGDetalleItemView;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.utils.LGMeasureUtils;

import java.util.List;

/**
 * Adapter del catálogo que administra a la instancia de BaseAdapter.
 *
 */
public class LGDetalleListAdapter extends LGBaseArrayAdapter<LGEdicion> {
	
	public LGDetalleListAdapter(Context context, int textViewResourceId, List<LGEdicion> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new gallery item is built for each position and convertView is not reused.
		LGDetalleItemView detalleItemView = new LGDetalleItemView(getContext(), getItem(position), position);
		
		//Calculamos la medida de ancho proporcional a la resolución del dispositivo
		int itemWidth = LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_item_image_width);
		// The width is scaled by LGMeasureUtils from the dimen and the height wraps the content.
		Gallery.LayoutParams params = new Gallery.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		detalleItemView.setLayoutParams(params);
		
		//Retornamos nuestra vista personalizada para el item de la galería
		return detalleItemView;
	}
}
