package com.welvelia.android.net.task2;

import com.welvelia.android.k.task.AbstractTask;
import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.twitter.TwitterCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Classe de base des tâches utilisant des connexions réseau
 * 
 */
public abstract class BaseTask extends AbstractTask {
	public static final String TAG = BaseTask.class.getSimpleName();
	protected TwitterCallback listener = null;
	protected Object[] args = null;
	protected Object result = null;
	// les connexions réseaux
	protected Connections connections = new Connections();

	/**
	 * Listener and args may be null; args is handed back unchanged to every listener callback.
	 */
	public BaseTask(TwitterCallback listener, Object... args) {
		super(TAG);
		this.listener = listener;
		this.args = args;
	}

	@Override
	public final void onError(Throwable error) {
		super.onError(error);
		AppException appException = null;
		if (error instanceof AppException) {
			appException = (AppException) error;
		}
		if (listener != null) {
			listener.onFailure(appException, args);
		}
	}

	@Override
	public final void onSuccess() {
		if (listener != null) {
			listener.onSuccess(args);
		}
	}

	/**
	 * Subclasses must put every stream and connection they open into connections, or cancelling
	 * cannot close them.
	 */
	@Override
	public final void onCancel() {
		/*
		 * Ferme les éventuelles connexions et autres ressources ouvertes
		 */
		Connections connexions = connections;
		if (connexions.output != null) {
			// Each close has its own try, so one failure still lets the later ones run.
			try {
				connexions.output.close();
			}
			catch (Exception e) {
			}
		}
		if (connexions.input != null) {
			try {
				connexions.input.close();
			}
			catch (Exception e) {
			}
		}
		if (connexions.connection != null) {
			try {
				connexions.connection.disconnect();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Classe container pour les connexions nous devons stocker tous les
	 * connecteurs afin de les fermer s'il y a une annulation en cours de tache
	 * 
	 */
	public static final class Connections {
		public InputStream input = null;
		public OutputStream output = null;
		public HttpURLConnection connection = null;

		@Override
		public final String toString() {
			return null;
		}
	}
}
