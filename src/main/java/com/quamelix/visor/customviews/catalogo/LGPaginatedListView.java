/*
 * List view that asks its LGCatalogoListAdapter for more results when scrolling reaches the end of
 * the loaded rows. The scroll listener computes the position just past the last visible row.
 * loadMoreResults then triggers retrieveMoreResults once for each new end position, recorded in
 * previousLastItem, which setAdapter resets to zero. The adapter is cast to LGCatalogoListAdapter
 * for loading and refreshing, and to ArrayAdapter for resetting.
 */
package com.quamelix.visor.customviews.catalogo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quamelix.visor.adapters.LGCatalogoListAdapter;

public class LGPaginatedListView extends ListView {
	
	private int previousLastItem;

	public LGPaginatedListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Position just past the last visible row. Example: first visible 10 with 5
				// visible gives 15; with 15 items in total, the end has been reached.
				int newLastItem = firstVisibleItem + visibleItemCount;
				
				loadMoreResults(newLastItem, totalItemCount);
			}
		});
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		
		previousLastItem = 0;
	}
	
	public void resetAdapter() {
		
		if (getAdapter() != null) {
			
			((ArrayAdapter<?>)getAdapter()).clear();
			// Goes through the overridden setAdapter, so previousLastItem also returns to zero.
			setAdapter(null);
		}
	}
	
	private void loadMoreResults(int theNewLastItem, int theTotalItemCount) {
		
		// Both conditions must hold. Once a trigger fires at 15, later callbacks at 15 are ignored
		// until the adapter grows and the end moves further.
		if (theNewLastItem > previousLastItem && theNewLastItem >= theTotalItemCount) {
			
			previousLastItem = theNewLastItem;
			
			LGCatalogoListAdapter catalogoAdapter;
			
			catalogoAdapter = (LGCatalogoListAdapter)getAdapter();
			catalogoAdapter.retrieveMoreResults();
		}
	}
	
	public void refresh() {
		
		LGCatalogoListAdapter catalogoAdapter = (LGCatalogoListAdapter)getAdapter();
		
		if (catalogoAdapter != null) {
			
			catalogoAdapter.notifyDataSetChanged();
		}
	}

}
