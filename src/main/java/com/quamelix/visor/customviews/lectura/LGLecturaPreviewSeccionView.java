/*
 * One item in the section Gallery: it inflates its layout and shows the section's name in the bold
 * Helvetica Neue face from FontUtils.
 */
package com.quamelix.visor.customviews.lectura;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamelix.visor.R;
import com.quamelix.visor.model.LGSeccion;
import com.quamelix.visor.utils.FontUtils;

public class LGLecturaPreviewSeccionView extends FrameLayout {

	public LGLecturaPreviewSeccionView (Context context, LGSeccion theSeccion) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.lectura_preview_seccion_view, this, true);
		
		TextView textView = (TextView)findViewById(R.id.lecturaPreviewSeccionText);
		
		textView.setTypeface(FontUtils.getHelveticaNeueBold());
		textView.setText(theSeccion.getNombre());
	}
}
