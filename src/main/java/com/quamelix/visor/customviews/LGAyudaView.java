/*
 * Full-screen help overlay. It inflates its layout into itself and chooses a background image by
 * screen width. When the enter button is tapped, it removes itself from its parent.
 */
package com.quamelix.visor.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;

public class LGAyudaView extends FrameLayout {

	public LGAyudaView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.ayuda_view, this, true);
		int screenWidth = LGApplication.getScreenSize().x;
		int target600Width = (int)LGApplication.getAppContext().getResources().getDimension(R.dimen.screen_width_1024);
		FrameLayout ayudaBackgroundContainer = (FrameLayout)findViewById(R.id.ayudaBackgroundContainer);
		// If the screen is not wider than 1024 we must use the 1024x600 background
		if (screenWidth <= target600Width){
			ayudaBackgroundContainer.setBackgroundResource(R.drawable.instrucciones1024x600ok);
		}else{
			ayudaBackgroundContainer.setBackgroundResource(R.drawable.instrucciones);
		}

		Button ingresarButton = (Button)findViewById(R.id.ayudaIngresarButton);
		ingresarButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Remove this view
				ViewGroup currentParent = (ViewGroup) getParent();
				currentParent.removeView(LGAyudaView.this);
			}
		});
	}
}
