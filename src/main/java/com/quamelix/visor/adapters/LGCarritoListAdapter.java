/*
 * Turns each cart detail into a row view for a list: the constructor keeps the list and one
 * delegate, and getView builds an LGCarritoItemView for a position from that detail and the shared
 * delegate.
 */
package com.quamelix.visor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quamelix.visor.customviews.carrito.LGCarritoItemDelegate;
import com.quamelix.visor.customviews.carrito.LGCarritoItemView;
import com.quamelix.visor.model.LGCarritoDetalle;

import java.util.List;

/**
 * Adapter del carrito de compras que administra a la instancia de BaseAdapter.
 *
 */
public class LGCarritoListAdapter extends ArrayAdapter<LGCarritoDetalle> {
	
	private LGCarritoItemDelegate delegate;
	
	public LGCarritoListAdapter(Context context, int viewResourceId, List<LGCarritoDetalle> objects, LGCarritoItemDelegate theDelegate) {
		super(context, viewResourceId, objects);
		delegate = theDelegate;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call builds a new row and no row state survives
		// scrolling.
		return new LGCarritoItemView(getContext(), getItem(position), delegate);
	}

}
