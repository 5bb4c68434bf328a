/*
 * Categoria screen that builds an LGCategoriaListAdapter over the shared categoria list and styles
 * the footer text.
 */
package com.quamelix.visor.customviews.categorias;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelix.visor.R;
import com.quamelix.visor.adapters.LGCategoriaListAdapter;
import com.quamelix.visor.model.LGCategoria;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.utils.FontUtils;

import java.util.List;

public class LGCategoriasView extends FrameLayout {

	public LGCategoriasView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.categoria_view, this, true);
	}
	
	/**
	 * Separate from the constructor. Each call reads the shared list again and installs a new
	 * adapter, so calling it again shows the current categorias.
	 */
	public void setupCategoriaList() {

		ListView itemListView;
		TextView textView;
		List<LGCategoria> categoriaList = LGCategoria.getSharedInstance().getCategorias();
		
		itemListView = (ListView)findViewById(R.id.categoriaViewListView);
		itemListView.setAdapter( new LGCategoriaListAdapter(getContext(), R.layout.categoria_item_list_view, categoriaList) );
		
		textView = (TextView)findViewById(R.id.categoriaViewFoot);
		textView.setTypeface(FontUtils.getHelveticaNeueBold());
		
		// The footer text is replaced only while biblioteca is displayed. Otherwise it keeps the
		// text from the layout.
		if (LGEdicion.isBibliotecaDisplayed()) {
			
			textView.setText( getContext().getString(R.string.categorias_biblioteca_foot_page) );
		}
	}
}
