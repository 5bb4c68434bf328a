/*
 * Asks the user to confirm data-plan usage and records whether the notice should show again. The
 * dialog cannot be cancelled. Accept runs the caller's listener, cancel dismisses, and the
 * checkbox state is saved through LGUser.saveDataPlanOption whenever the dialog stops.
 */
package com.quamelix.visor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.quamelix.visor.R;
import com.quamelix.visor.model.LGUser;

public class LGDataPlanDialog extends Dialog {
	
	private CheckBox showAgainCheckBox;
	
	public LGDataPlanDialog(Context context, View.OnClickListener theListener) {
		super(context, R.style.CustomDialogTheme);
		// Back and outside touches do not close the dialog, so it ends only through its buttons.
		setCancelable(false);
		setContentView(R.layout.data_plan_dialog);
		setupLayout(theListener);
	}
	
	private void setupLayout(View.OnClickListener theListener) {
		Button buttonAux;
		
		showAgainCheckBox = (CheckBox)findViewById(R.id.dataPlanCheckbox);
		
		buttonAux = (Button)findViewById(R.id.dataPlanAcceptButton);
		// The accept action belongs entirely to the caller; this dialog does not dismiss itself on
		// accept.
		buttonAux.setOnClickListener(theListener);
		
		buttonAux = (Button)findViewById(R.id.dataPlanCancelButton);
		buttonAux.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LGDataPlanDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * Runs whenever the dialog stops, so the checkbox value is saved on both accept and cancel
	 * paths.
	 */
	@Override
	protected void onStop() {
		LGUser.saveDataPlanOption (showAgainCheckBox.isChecked());
	}
}
