/*
 * Category list screen that inflates the categorias layout and, after the base layout setup, has
 * the LGCategoriasView in it build its list. Its title comes from a string resource read through
 * the application context. The back button finishes the screen instead of navigating elsewhere.
 */
package com.quamelix.visor.activities;

import android.view.View;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.customviews.categorias.LGCategoriasView;

public class LGCategoriasActivity extends LGActivity 
{	

	@Override
	protected int getLayoutResID()
	{
		return R.layout.categorias;
	}

	@Override
	protected void setupLayout() 
	{
		super.setupLayout();
		
		LGCategoriasView categoriasView = (LGCategoriasView) findViewById(R.id.categoriasView);
		categoriasView.setupCategoriaList();
	}
	
	@Override
	protected void setupCommonFrame()
	{
		super.setupCommonFrame();
		
		getCommonFrame().getBackButton().setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				finish();		
			}
		});
	}
	
	@Override
	protected String getActivityTitle() 
	{
		return LGApplication.getAppContext().getResources().getString(R.string.categorias_titulo);
	}
}
