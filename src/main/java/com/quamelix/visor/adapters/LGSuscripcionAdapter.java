/*
 * Builds the rows of the subscription list as checkable text views. Each row gets a width from a
 * dimension resource, a custom check mark, 18-size white bold text and the subscription's
 * description, which is read as HTML only when that subscription asks for it.
 */
package com.quamelix.visor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.quamelix.visor.R;
import com.quamelix.visor.model.LGSuscripcion;
import com.quamelix.visor.utils.FontUtils;

import java.util.List;

/**
 * Adapter que contiene la información de las suscripciones de la ventana emergente.
 *
 */
public class LGSuscripcionAdapter extends ArrayAdapter<LGSuscripcion> {
	
	public LGSuscripcionAdapter(Context context, int viewResourceId, List<LGSuscripcion> objects) {
		super(context, viewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new view is made on each call and convertView is ignored. Because CheckedTextView is
		// Checkable, a ListView in single-choice mode sets its checked state, so the adapter keeps
		// no selection itself.
		CheckedTextView checkedView = new CheckedTextView(getContext());
		int width = (int)getContext().getResources().getDimension(R.dimen.suscripcion_item_width);
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);
		checkedView.setLayoutParams(p);
		checkedView.setCheckMarkDrawable(R.drawable.checkbox_suscripcion);
		checkedView.setTextSize(18.0f);
		checkedView.setTextColor(Color.WHITE);
		checkedView.setTypeface(FontUtils.getHelveticaNeueBold());
		
		//Si el texto de la suscripción requiere formatos html..
		if (getItem(position).shouldSpanText()) {
			// fromHtml turns the description's tags into styled text; in the other branch any tags
			// would show as literal characters.
			checkedView.setText(Html.fromHtml(getItem(position).getDescripcion()));
		}
		else {
			//Si no omitimos el formato html...
			checkedView.setText(getItem(position).getDescripcion());
		}
		
		return checkedView;
	}
	
}
