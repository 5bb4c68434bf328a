/*
 * Shows the catalogue narrowed to one category by reusing the parent catalogue screen with its
 * switcher view hidden. The back button closes the screen, and the title is the name of the
 * category filter held on the shared LGEdicion instance. On destroy, that static filter is reset.
 */
package com.quamelix.visor.activities;

import android.util.Log;
import android.view.View;

import com.quamelix.visor.model.LGCategoria;
import com.quamelix.visor.model.LGEdicion;

public class LGCatalogoFilteredActivity extends LGCatalogoActivity
{
	@Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	
    	LGEdicion.resetCategoriaFilter();
    }
	
	@Override
	protected void setupLayout() 
	{
		super.setupLayout();
		
		switcherView.setVisibility(View.GONE);
	}
	
	@Override
	protected void setupFrameForActivityVersion()
	{
		getCommonFrame().getBackButton().setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				finish();		
			}
		});
		
		LGCategoria selectedCategoria = LGEdicion.getSharedInstance().getCategoriaFilter();
		// A null filter or any failure while setting the title is only logged, and the title is
		// left unset.
		try
		{   
		    getCommonFrame().setTitle(selectedCategoria.getNombre());
		}
		catch (Exception ex)
		{
		    Log.e("LGCatalogoFilteredAct","error seteando title");
		}
	}
	
}
