/*
 * Callback through which the preview bar asks its host to display a given page of a reading
 * object.
 */
package com.quamelix.visor.customviews.lectura;

import com.quamelix.visor.model.LGLecturaObject;

public interface LGLecturaPreviewBarDelegate {
	void loadPagina(LGLecturaObject lecturaObject, int pageNumber);
}
