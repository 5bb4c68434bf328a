package com.quamelix.visor.customviews.catalogo;

/**
 * Notified when the user switches between the catalog list and the library list.
 */
public interface LGCatalogoListSwitcherDelegate {
	
	//Delegate protocol for catalogo switcher
	void catalogoOptionSelected();
	void bibliotecaOptionSelected();
	
}
