package com.welvelia.android.theme.history;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.nav.Router;
import com.welvelia.android.nav.Screen;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * Gestionnaire d'historique de navigation au sein de la roauter applicative.
 */
public final class ViewHistory implements Router {
	/** Pile d'historique de navigation */
	protected Stack<HistoryEntry> history = new Stack<HistoryEntry>();
	
	/** Application cible */
	private BaseApplication host = null;
	
	/** Base de l'URI vers les views */
	final String baseUri;
	
	/** Listes d'écouteurs d'intents */
	private ArrayList<SoftReference<IntentListener>> listeners = new ArrayList<SoftReference<IntentListener>>();
	
	/**
	 * Constructeur de base.
	 */
	public ViewHistory(BaseApplication host, String baseUri) {
		this.host = host;
		this.baseUri = baseUri;
	}

	/**
	 * Resends a VIEW intent for the top entry without pushing a new one. It has the same gate as
	 * navigate: nothing happens when extras ask for loadViewFromBackground and the host is not
	 * resuming. Returns true only if an entry was on top.
	 */
	private boolean openCurrent(Bundle extras) {
		if (host.isResuming() || (null == extras) || (!extras.getBoolean("loadViewFromBackground", false))) {
			if (!history.isEmpty()) {
				HistoryEntry historyEntrie = history.peek();
				Intent it = new Intent("android.intent.action.VIEW", Uri.parse(this.baseUri + historyEntrie.path));
				
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				if (null != extras) {
					it.putExtras(extras);
				}

				boolean handled = false;
				// Every live listener that accepts the intent handles it. Cleared references are
				// skipped, and the activity is started only when no listener accepted.
				for (final SoftReference<IntentListener> ref : this.listeners) {
					IntentListener l = ref.get();
					if (null != l) {
						if (l.accepts(it)) {
							l.handle(it);
							handled = true;
						}
					}
				}

				if (!handled) {
					this.host.startActivity(it);
				}
				
				return true;
			} else {
				return false;
			}
		}

		return false;
	}
	
	/**
	 * Supprime toutes les entrées de l'historique des views implémentant le mode
	 * de visualisation passé en paramètre.
	 * 
	 * @param mode
	 *            Mode de vue recherché
	 */
	public final void removeByCallback(Screen.ViewMode mode) {
		// Iterator.remove keeps the traversal valid while deleting. Matching is by identity on the
		// mode value.
		synchronized (this.history) {
			final Iterator<HistoryEntry> it = this.history.iterator();
	
			while (it.hasNext()) {
				final HistoryEntry historyEntry = it.next();
				
				if (historyEntry.callback == mode) {
					it.remove();
				}
			}
		}
	}
	
	/**
	 * Ajoute un écouteur d'intent
	 * @param l Listener
	 */
	public final void addListener(final IntentListener l) {
		if (null != l) {
			// Duplicates are detected by identity. References already cleared are left in place
			// here and are only purged by removeListener.
			final Iterator<SoftReference<IntentListener>> it = this.listeners.iterator();
			
			while (it.hasNext()) {
				final SoftReference<IntentListener> ref = it.next();
				
				if (ref.get() == l) {
					return;
				}
			}
			
			this.listeners.add(new SoftReference<IntentListener>(l));
		}
	}

	/* (non-Javadoc)
	 * @see com.welvelia.android.nav.Router#navigate(java.lang.String, android.os.Bundle)
	 */
	@Override
	public final void navigate(final String viewId, final Bundle extras) {	
		// Proceeds unless the extras request loadViewFromBackground while the host is not
		// resuming. In that case nothing is opened or recorded.
		if ((host.isResuming()) || (null == extras) || (!extras.getBoolean("loadViewFromBackground", false))) {
			final Intent it = new Intent("android.intent.action.VIEW", Uri.parse(this.baseUri + viewId));
	
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			// An empty Bundle is not attached to the intent, but it is still kept in the history
			// entry.
			if ((null != extras) && (!extras.isEmpty())) {
				it.putExtras(extras);
			}
	
			try {
				boolean handled = false;
		
				for (final SoftReference<IntentListener> ref : this.listeners) {
					final IntentListener l = ref.get();
					if (null != l) {
						if (l.accepts(it)) {
							handled = true;
							
							// Enregistrement de l'écran cible dans l'historique
							host.isEnabled();
							
							// Pushed before handle, so the handler already sees this view on top.
							// Each accepting listener pushes its own entry, so two accepting
							// listeners leave two entries.
							this.history.add(new HistoryEntry(viewId, extras));
							
							l.handle(it);
						}
					}
				}
				
				// The entry is pushed only after startActivity returns. If it throws
				// ActivityNotFoundException, the history is left unchanged.
				if (!handled) {
					this.host.startActivity(it);
	
					host.isEnabled();
					
					this.history.add(new HistoryEntry(viewId, extras));
				}
			} catch (ActivityNotFoundException ex) {}
		}
	}

	/**
	 * Associe un callback à une vue empillée dans l'historique.
	 * 
	 * @param viewId
	 *            Identifiant de la vue à associer
	 * @param callback
	 *            Callback
	 */
	public final void setCallback(String viewId, Screen.ViewMode callback) {
		// Applies to every entry with this path, not just the top one. A callback already set is
		// kept.
		synchronized (this.history) {
			final Iterator<HistoryEntry> it = this.history.iterator();

			while (it.hasNext()) {
				final HistoryEntry item = it.next();

				if (item.path.equals(viewId)) {
					// Ne remplace pas une valeur déjà affectée
					if (null == item.callback) {
						item.callback = callback;
					}
				}
			}
		}
	}

	/**
	 * Supprime un écouteur d'intent
	 * @param l Écouteur
	 */
	public final void removeListener(IntentListener l) {
		if (null != l) {
			final Iterator<SoftReference<IntentListener>> it = this.listeners.iterator();
			
			while (it.hasNext()) {
				IntentListener candidate = it.next().get();
				
				// On supprime tout ce qui week et tout ce qui match
				if ((null==candidate) || (candidate == l)) {
					it.remove();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.welvelia.android.nav.Router#removeIfTop(java.lang.String)
	 */
	@Override
	public final boolean removeIfTop(String viewId) {
		boolean removed = false;
		
		if (null == viewId) {
			// impossible de matcher null
		} else if (!this.history.isEmpty()) {
			final HistoryEntry item = this.history.peek();
			
			if (viewId.equals(item.path)) {
				this.history.pop();
				removed = true;
			}
		}
		
		return removed;
	}

	/* (non-Javadoc)
	 * @see com.welvelia.android.nav.Router#open(java.lang.String)
	 */
	@Override
	public final void open(final String viewId) {
		// Même comportement que navigate sans paramètres
		navigate(viewId, null);
	}

	/* (non-Javadoc)
	 * @see com.welvelia.android.nav.Router#back()
	 */
	@Override
	public final boolean back() {
		boolean handled = false;
		
		if (!this.history.isEmpty()) {
			// Suppression de l'entrée courante
			this.history.pop();
			
			// With a single entry, that entry is popped and false is returned, leaving the history
			// empty.
			if (!this.history.isEmpty()) {
				// Dépille l'entrée précédente
				final HistoryEntry entry = this.history.pop();
				
				// The previous entry is popped because navigate pushes it again. The flag is
				// written into the stored Bundle itself, so it stays in that entry's extras.
				Bundle extras = entry.extras;
				
				if (null == extras) {
					extras = new Bundle();
				}
				
				extras.putBoolean("loading_view_back", true);
				// If these extras carry loadViewFromBackground and the host is not resuming,
				// navigate does nothing and the popped entry is not pushed back.
				navigate(entry.path, extras);
				
				handled = true;
			}
		}
		
		return handled;
	}

	/* (non-Javadoc)
	 * @see com.welvelia.android.nav.Router#clearHistory()
	 */
	@Override
	public final void clearHistory() {
		this.history.clear();
	}

	/* (non-Javadoc)
	 * @see com.welvelia.android.nav.Router#refresh()
	 */
	@Override
	public final boolean refresh() {
		// The update flag is always set, so openCurrent attaches a non-empty Bundle. Returns false
		// when the history is empty.
		Bundle refreshBundle = new Bundle();
		refreshBundle.putBoolean("update", true);
		
		return openCurrent(refreshBundle);
	}
	
	/**
	 * Modèle d'entrée d'historique de navigation applicative. Présente un chemin vers une vue et les paramètres associés.
	 */
	static final class HistoryEntry {
		/** Chemin vers la vue concernée par l'entrée */
		public final String path;
		
		/** Paramètres de la vue */
		public final Bundle extras;
		
		/** Mode d'ouverture de la vue */
		public Screen.ViewMode callback;
		
		/**
		 * Constructeur de base
		 * @param path Chemin
		 * @param extras Paramètres
		 */
		public HistoryEntry(String path, Bundle extras) {
			this.path = path;
			this.extras = extras;
		}
	}
	
	/**
	 * Implémente les fonctionnalités d'un écouteur d'intent de lancement de vue.
	 */
	public interface IntentListener {
		/**
		 * Teste la compatibilité de cet écouteur avec l'intent transmis.
		 * @param intent Intent de lancement d'une vue.
		 * @return Vrai si l'intent est pris en charge par cet écouteur
		 */
		boolean accepts(Intent intent);
		
		/**
		 * Lance la vue demandée par cet intent.
		 * @param intent Intent de lancement d'une vue.
		 */
		void handle(Intent intent);
	}
}
