/*
 * Builds one row of the categoria grid by filling the child item views of its inflated layout with
 * consecutive categorias from the adapter.
 */
package com.quamelix.visor.customviews.categorias;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quamelix.visor.R;
import com.quamelix.visor.adapters.LGBaseArrayAdapter;
import com.quamelix.visor.model.LGCategoria;

public class LGCategoriaItemListView extends LinearLayout {

	public LGCategoriaItemListView(Context context, LGBaseArrayAdapter<LGCategoria> theItems, int initialPosition, int itemsPerRowCount) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.categoria_item_list_view, this, true);
		
		setupView(theItems, initialPosition, itemsPerRowCount);
	}
	
	public void setupView(LGBaseArrayAdapter<LGCategoria> theItems, int initialPosition, int itemsPerRowCount) {
		
		// Row index times items per row gives the first item of the row. For example, row 2 with 3
		// per row starts at index 6.
		int initialIndex = initialPosition * itemsPerRowCount;
		LGCategoriaItemView itemView;
		LinearLayout newRow = (LinearLayout)findViewById(R.id.categoriaItemListLayout);
		
		// Stops at the first limit reached: the layout's child count, itemsPerRowCount or the end
		// of the list. Children beyond the last filled one are left untouched.
		for (int i = 0; i < newRow.getChildCount() && i < itemsPerRowCount && initialIndex < theItems.getListSize(); i++, initialIndex++) {

			itemView = (LGCategoriaItemView)newRow.getChildAt(i);
			itemView.setupView(theItems.getItem(initialIndex));
		}
	}
}
