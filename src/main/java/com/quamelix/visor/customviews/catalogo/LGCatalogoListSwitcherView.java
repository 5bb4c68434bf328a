/*
 * Two-button switcher between a catalogo option and a biblioteca option that paints the selected
 * button white and the other grey. The constructor inflates the layout, wires both buttons to one
 * shared click listener and makes a first selection through toggleButtons. A click on the button
 * that is not selected notifies the delegate, but the highlight moves only when toggleButtons
 * flips selectedView or resetButtons picks again from the login state. setDelegate has to be
 * called before the first click, because the click path calls the delegate without checking it.
 */
package com.quamelix.visor.customviews.catalogo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quamelix.visor.R;
import com.quamelix.visor.model.LGUser;
import com.quamelix.visor.utils.FontUtils;

import java.lang.ref.WeakReference;

public class LGCatalogoListSwitcherView extends LinearLayout {

	/**
	 * Button currently highlighted. Null means nothing is picked yet, so the next toggleButtons
	 * call chooses from the login state instead of flipping.
	 */
	private View selectedView;
	
	private int greyColor;
	
	private Button catalogoButton, bibliotecaButton;
	
	private LGCatalogoListSwitcherDelegate delegate;
	
	public LGCatalogoListSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.catalogo_list_switcher_view, this, true);
		
		setupView();
	}
	
	public void setDelegate(LGCatalogoListSwitcherDelegate theDelegate) {
		
		delegate = theDelegate;
	}
	
	public void resetButtons() {
		
		// Clearing the selection sends toggleButtons into its first-pick branch instead of its
		// flip branch.
		selectedView = null;
		toggleButtons();
	}
	
	public void toggleButtons() {
		
		int catalogoColor, bibliotecaColor;
		
		// First pick: a logged-in user starts on biblioteca, anyone else on catalogo.
		if (selectedView == null) {
			
			selectedView = LGUser.getSharedInstance().isLoggedIn() ? bibliotecaButton : catalogoButton;
		}
		else {
			
			// After the first pick, each call swaps to the other button, whichever one was
			// clicked.
			selectedView = (selectedView == catalogoButton) ? bibliotecaButton : catalogoButton;
		}
		
		catalogoColor = (selectedView == catalogoButton) ? Color.WHITE : greyColor;
		// Derived from catalogo's color rather than from selectedView, so biblioteca always gets
		// the other of the two colors.
		bibliotecaColor = (catalogoColor == Color.WHITE) ? greyColor : Color.WHITE;
		
		catalogoButton.setTextColor(catalogoColor);
		bibliotecaButton.setTextColor(bibliotecaColor);
	}
	
	private void setupView() {
		
		SwitcherOnClickListener buttonListener;
		
		greyColor = getContext().getResources().getColor(R.color.grey_medium_color);
		
		// One listener instance serves both buttons and tells them apart by the View passed to
		// onClick.
		buttonListener = new SwitcherOnClickListener(this);
		
		catalogoButton = (Button)findViewById(R.id.catalogoListSwitcherCatalogo);
		catalogoButton.setTypeface(FontUtils.getHelveticaNeueBold());
		catalogoButton.setOnClickListener(buttonListener);
		
		bibliotecaButton = (Button)findViewById(R.id.catalogoListSwitcherBiblioteca);
		bibliotecaButton.setTypeface(FontUtils.getHelveticaNeueBold());
		bibliotecaButton.setOnClickListener(buttonListener);
		
		// selectedView is still null here, so the first selection follows the login state.
		toggleButtons();
	}
	
	/**
	 * Calls the delegate only when the clicked button differs from the current selection, so
	 * tapping the highlighted button does nothing. It does not change selectedView itself.
	 */
	private void defineAndCallDelegateMethod(View theView) {
		
		if (selectedView != theView) {
			
			if (theView == catalogoButton) {
				
				delegate.catalogoOptionSelected();
			}
			else {
				
				delegate.bibliotecaOptionSelected();
			}
		}
	}
	
	/*
	 * ==================================================================================================================================
	 * 
	 * 	LISTENER
	 * 
	 * ==================================================================================================================================
	 */
	
	private static class SwitcherOnClickListener implements OnClickListener {
		
		/**
		 * Weak reference, so the listener does not keep the switcher alive. Clicks that arrive
		 * after the switcher has been collected are ignored.
		 */
		private WeakReference<LGCatalogoListSwitcherView> switcherReference;
		
		private SwitcherOnClickListener(LGCatalogoListSwitcherView theView) {
			
			switcherReference = new WeakReference<LGCatalogoListSwitcherView>(theView);
		}
		
		@Override
		public void onClick(View v) {

			LGCatalogoListSwitcherView switcherView = switcherReference.get();
			
			if (switcherView != null) {
				
				switcherView.defineAndCallDelegateMethod(v);
			}
		}
	}
}
