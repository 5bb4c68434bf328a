package com.quamelix.visor.customviews.catalogo;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quamelix.visor.R;
import com.quamelix.visor.adapters.LGBaseArrayAdapter;
import com.quamelix.visor.model.LGEdicion;

public class LGCatalogoItemListView extends LinearLayout {

	/**
	 * The layout item list class will be used as a component of a ListView.
	 * The class receives as well the position of the row and all the rest elements
	 * of the ListView
	 * 
	 * @param context The context where the cell will be shown.
	 * @param theItems All the Edicion objects in the ListView
	 * @param initialPosition Position of the row; the first Edicion shown is initialPosition * itemsPerRowCount.
	 * @param itemsPerRowCount Number of items to show in this cell.
	 */
	public LGCatalogoItemListView(Context context, LGBaseArrayAdapter<LGEdicion>theItems, int initialPosition,
			int itemsPerRowCount, LGCatalogoItemDelegate theDelegate) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.catalogo_item_list_view, this, true);
		this.setupView(theItems, initialPosition, itemsPerRowCount, theDelegate);
	}
	
	/**
	 * Fills the row's item views from the adapter, starting at initialPosition * itemsPerRowCount.
	 * For example, row 2 with 3 per row shows items 6, 7 and 8.
	 */
	public void setupView(LGBaseArrayAdapter<LGEdicion> theItems, int initialPosition, int itemsPerRowCount, LGCatalogoItemDelegate theDelegate) {
		int firstItem = initialPosition * itemsPerRowCount;
		LinearLayout newRow = (LinearLayout) this.findViewById(R.id.catalogoItemListLayout);
		
		//Loop through all the children of the new row
		for (int i = 0; i < newRow.getChildCount() && i < itemsPerRowCount; i++, firstItem++) {
			LGEdicion theItem = null;
			
			// Past the end of the list the slot gets null, which hides that item view.
			if (firstItem < theItems.getListSize()) {
				theItem = theItems.getItem(firstItem);
			}
			
			//Setup this item
			final LGCatalogoItemView itemView = (LGCatalogoItemView) newRow.getChildAt(i);
			itemView.setupView(theItem, theDelegate);
		}
	}

	
	

}
