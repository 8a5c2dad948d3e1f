/*
 * Declares the reset operations a list adapter offers when it is handed to load listeners.
 */
package com.torvevo.pandapartner.views.detail.fragments;

public interface BaseListAdapterInterface {
	void resetSelected();
	void clearList();
	void clearLists();
}
