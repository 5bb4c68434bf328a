/*
 * Shows the about layout with the custom dialog theme. Its only behavior is a close button that
 * dismisses it. setupLayout also gives each title and description text view a bold or roman
 * typeface from FontUtils. setContentView runs first because every lookup in setupLayout searches
 * that content.
 */
package com.quamelix.visor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamelix.visor.R;
import com.quamelix.visor.utils.FontUtils;

public class LGAboutDialog extends Dialog {
	
	public LGAboutDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		setContentView(R.layout.about_dialog);
		setupLayout();
	}
	
	private void setupLayout() {
		Button buttonAux;
		TextView textviewAux;
		
		buttonAux = (Button)findViewById(R.id.aboutCloseButton);
		buttonAux.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LGAboutDialog.this.dismiss();
			}
		});
		
		// Both titles are bold. The first description is split into parts A to D that alternate
		// bold, roman, bold, roman; the second description is roman.
		textviewAux = (TextView)findViewById(R.id.aboutTitle01TextView);
		textviewAux.setTypeface(FontUtils.getHelveticaNeueBold());
		textviewAux = (TextView)findViewById(R.id.aboutTitle02TextView);
		textviewAux.setTypeface(FontUtils.getHelveticaNeueBold());
		textviewAux = (TextView)findViewById(R.id.aboutDescription02TextView);
		textviewAux.setTypeface(FontUtils.getHelveticaNeueRoman());
		textviewAux = (TextView)findViewById(R.id.aboutDescription01ATextView);
		textviewAux.setTypeface(FontUtils.getHelveticaNeueBold());
		textviewAux = (TextView)findViewById(R.id.aboutDescription01BTextView);
		textviewAux.setTypeface(FontUtils.getHelveticaNeueRoman());
		textviewAux = (TextView)findViewById(R.id.aboutDescription01CTextView);
		textviewAux.setTypeface(FontUtils.getHelveticaNeueBold());
		textviewAux = (TextView)findViewById(R.id.aboutDescription01DTextView);
		textviewAux.setTypeface(FontUtils.getHelveticaNeueRoman());
	}
}
