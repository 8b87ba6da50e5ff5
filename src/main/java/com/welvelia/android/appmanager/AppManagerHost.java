package com.welvelia.android.appmanager;

import com.welvelia.android.theme.screen.MessageScreen;
import com.welvelia.android.theme.screen.ThemeBuilder;
import com.welvelia.android.nav.ViewProvider;

/**
 * Interface de gestion du processus d'initialisation de l'appli.
 * 
 */
public interface AppManagerHost {

	/**
	 * Construction d'un theme.
	 */
	ThemeBuilder getThemeBuilder();
	/**
	 * Ajout d'une vue dans l'host.
	 * @param screen
	 */
	void showScreen(ViewProvider screen);
	
	/**
	 * Gives a MessageScreen that callers fill in and build before passing it to showScreen.
	 */
	MessageScreen getThemeEditor();
	
}
