package com.welvelia.android.appmanager;

import android.app.Activity;
import android.view.View;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.module.ModuleProvider;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleListener;
import com.welvelia.android.theme.screen.MessageScreen;
import com.welvelia.android.theme.screen.ThemeBuilder;
import com.welvelia.android.nav.AppDialog;
import com.welvelia.android.identity.PrefsHelper;

/**
 * Classe parente des modules de checks de l'initialisation de l'app.
 * 
 */
public abstract class AppManagerModule implements ModuleListener, AppHost.DelayedAction {

	/**
	 * Log tag.
	 */
	private static final String logTag = "[AppMgrModule " + AppManagerModule.class.getSimpleName() + "]";

	/**
	 * Gestionnaire.
	 */
	protected final AppHost manager;

	/**
	 * Activité.
	 */
	protected final Activity activity;

	/**
	 * Module actif ?
	 */
	private final boolean enabled;
	
	/**
	 * Module lancé ?
	 */
	protected boolean started = false;
	
	/**
	 * Check du module effectué ?
	 */
	protected boolean checkDone = false;
	
	/**
	 * L'init des spécificités du module s'est déroulé sans encombres ?
	 */
	protected boolean initDone = false;
	
	/**
	 * L'appli est resumed à ce stade de l'init des modules ?
	 */
	protected boolean resumed = false;
	
	/**
	 * Une modale est affichée ?
	 */
	protected boolean dialogShowing = false;

	/**
	 * Construction depuis un manager.
	 * @param activity
	 * @param manager
	 */
	public AppManagerModule(Activity activity, AppHost manager) {
		this.activity= activity;
		this.manager = manager;
		// enabled is final and set only here, to false.
		this.enabled = false;
	}

	
	@Override
	public final void onDone() {
		// The manager is marked idle even when the test below fails and proceed is not called.
		manager.updateProgress(false);
		if(started && enabled) {
			checkDone = true;
			manager.onWizardStep(false);
		}
	}
	
	/**
	 * Retourne le mode de résultat à récupérer lors de l'init du module.
	 */
	public abstract ModuleProvider.InitMode getInitMode();

	
	@Override
	public final void onFailure(int updateCause, Module.ModuleType source, String message) {
		if (enabled && started) {
			switch(source) {
				// The two check modules report with an empty message. Other sources pass their own
				// message through.
				case APP_MANAGER_INITIAL_CHECK_MODULE :
				case APP_MANAGER_FINAL_CHECK_MODULE :
					manager.getSession().getThemeBuilder().showFailure(source, updateCause, "");
					break;
				default :
					manager.getSession().getThemeBuilder().showFailure(source, updateCause, message);
			}
		}
	}

	
	@Override
	public final void onToggle(boolean on) {
		started = on;
		// The manager is marked running in both branches. When the module is not both started and
		// enabled, it is registered with the manager instead of starting checks.
		manager.updateProgress(true);
		if(started && enabled) {
			manager.openWizard();
		} else {
			manager.runAfterDelay(this);
		}
	}
	
	/**
	 * Continuer l'init après être passé par le module de check de blocage.
	 */
	@Override
	public final void execute() {
		// When the key is absent, the flag defaults to true only in BLOCKING_FOR_INIT_APP_RESULT
		// mode. Once the activity has resumed, the app is never treated as blocked here.
		boolean appBlocked = PrefsHelper.getBoolean(activity, "com.welvelia.android.applicationmanageris.application.blocked", 
				getInitMode() == ModuleProvider.InitMode.BLOCKING_FOR_INIT_APP_RESULT) && !resumed;
		// Set before branching so that a later onActivityResumed can proceed if this call stopped
		// on a block.
		initDone = true;
		if (appBlocked) {
			// While a modal is showing, onAppBlocked is not called again.
			if (!dialogShowing) {
				manager.closeLoadingAndFinish();
			}
		} else {
			checkDone = true;
			manager.onWizardStep(false);
		}
	}
	
	/**
	 * Notifie du resumed de l'appli.
	 */
	public final void onActivityResumed() {
		resumed  = true;
		if(!started || !enabled) {
			// checkDone lets proceed run once. If execute already proceeded, this
			// is skipped. If it stopped on a block, resuming proceeds instead. Nothing happens
			// before initDone is set.
			if (!checkDone && initDone) {
				checkDone = true;
				manager.hideLoadingDialog();
				manager.onWizardStep(false);
			}
		}
	}
	
	/**
	 * Récupère un listener qui ferme l'activité.
	 */
	public final android.view.View.OnClickListener getFinishListener() {
		// Builds a new listener on each call. It finishes the activity given to the constructor.
		return new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		};
	}
	
	/**
	 * Affichage d'un écran de messasge d'erreur (bloquant).
	 * 
	 * @param textResources
	 */
	public final void showErrorMessage(final int textResources) {

		// Nothing is shown once the activity is finishing.
		if(!this.activity.isFinishing()) {
			if(this.started && enabled) {
				MessageScreen creator = manager.getSession().getThemeEditor();
				creator.setMessage(textResources);
				creator.setOnQuitListener(getFinishListener());
				creator.build();
				manager.getSession().showScreen(creator);
			} else {
				// The fallback dialog is built on the UI thread. The dialog comes from the manager
				// and is reused, so reset() clears earlier content first.
				this.activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						manager.hideLoadingDialog();
						final AppDialog dialog = manager.createLoader();
						dialog.reset();
						dialog.setTitle(R.string.app_name);
						dialog.setMessage(textResources);
						dialog.setPositiveButton(R.string.init_btn_quit, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								dialogShowing = false;
								dialog.setPositiveButton(R.string.init_btn_quit, null);
								AppManagerModule.this.activity.finish();
							}
						});
						// Not cancelable, so the button is the only way out and it finishes the
						// activity. dialogShowing stays true until that click.
						dialog.setCancelable(false);
						dialogShowing = true;
						dialog.show();
					}
				});
			}
		}
	}
	
	
	/**
	 * Affichage d'un dialog sur deux boutons.
	 * 
	 * @param titleId
	 * @param messageId
	 * @param button1TextId
	 * @param button1
	 * @param button2TextId
	 * @param button2
	 */
	public final void showTwoButtonDialog(final int titleId, final int messageId, final int button1TextId, final View.OnClickListener button1, final int button2TextId, final View.OnClickListener button2) {
		if(!this.activity.isFinishing()) {
			// The title is used only by the fallback dialog. The themed path ignores titleId.
			if(started && enabled) {
				ThemeBuilder creator = manager.getSession().getThemeBuilder();
				creator.showDialog(messageId, button1TextId, button1, button2TextId, button2);
			} else {
				this.activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						manager.hideLoadingDialog();
						final AppDialog dialog = manager.createLoader();
						dialog.reset();
						dialog.setTitle(titleId);
						dialog.setMessage(messageId);
						// button1 is the negative button and button2 the positive one. A null
						// listener only dismisses the dialog.
						dialog.setNegativeButton(button1TextId, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								dialogShowing = false;
								dialog.setNegativeButton(button1TextId, null);
								if(button1 != null) {
									button1.onClick(arg0);
								}
							}
						});
						dialog.setPositiveButton(button2TextId, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								dialogShowing = false;
								dialog.setPositiveButton(button2TextId, null);
								if(button2 != null) {
									button2.onClick(arg0);
								}
							}
						});
						dialog.setCancelable(false);
						dialogShowing = true;
						dialog.show();
					}
				});
			}
		}
	}
	
	/**
	 * Affichage d'un dialog sur deux boutons avec message.
	 * 
	 * @param titleId
	 * @param message
	 * @param button1TextId
	 * @param button1
	 * @param button2TextId
	 * @param button2
	 */
	public final void showTextDialog(final int titleId, final String message, final int button1TextId, final View.OnClickListener button1, final int button2TextId, final View.OnClickListener button2) {
		if(!this.activity.isFinishing()) {
			if(started && enabled) {
				ThemeBuilder creator = manager.getSession().getThemeBuilder();
				creator.showTextDialog(message, button1TextId, button1, button2TextId, button2);
			} else {
				this.activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						manager.hideLoadingDialog();
						final AppDialog dialog = manager.createLoader();
						dialog.reset();
						dialog.setTitle(titleId);
						dialog.setMessageText(message);
						// Same layout as showTwoButtonDialog, with a literal message instead of a
						// resource id.
						dialog.setNegativeButton(button1TextId, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								dialogShowing = false;
								dialog.setNegativeButton(button1TextId, null);
								if(button1 != null) {
									button1.onClick(arg0);
								}
							}
						});
						dialog.setPositiveButton(button2TextId, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								dialogShowing = false;
								dialog.setPositiveButton(button2TextId, null);
								if(button2 != null) {
									button2.onClick(arg0);
								}
							}
						});
						dialog.setCancelable(false);
						dialogShowing = true;
						dialog.show();
					}
				});
			}
		}
	}

	/**
	 * Affichage d'une vue en blocage de processus permanent.
	 * @param message
	 * @param addtionalListener
	 */
	public final void showBlockedMessage(final String message, final View.OnClickListener addtionalListener) {
		if(!this.activity.isFinishing()) {
			if(started && enabled) {
				MessageScreen creator = manager.getSession().getThemeEditor();
				creator.setMessageText(message);
				creator.setOnQuitListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The extra listener runs before the activity finishes, in both paths.
						if(addtionalListener != null) {
							addtionalListener.onClick(arg0);
						}
						AppManagerModule.this.activity.finish();
					}
				});
				creator.build();
				manager.getSession().showScreen(creator);
			} else {
				this.activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						manager.hideLoadingDialog();
						final AppDialog dialog = manager.createLoader();
						dialog.reset();
						dialog.setTitle(R.string.in_blacklist_title);
						dialog.setMessageText(message);
						dialog.setPositiveButton(R.string.init_btn_quit, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								dialogShowing = false;
								dialog.setPositiveButton(R.string.init_btn_quit, null);
								if(addtionalListener != null) {
									addtionalListener.onClick(arg0);
								}
								AppManagerModule.this.activity.finish();
							}
						});
						dialog.setCancelable(false);
						dialogShowing = true;
						dialog.show();
					}
				});
			}
		}
	}

	/**
	 * Accesseur en lecture sur le flag indiquant si le module est lancé.
	 * 
	 * @return the started
	 */
	public final boolean isStarted() {
		return started;
	}

	/**
	 * Obtient le gestionnaire.
	 * 
	 * @return the manager
	 */
	public final AppHost getManager() {
		return manager;
	}
	
	/**
	 * Obtient l'activité associée au module.
	 * 
	 * @return the activity
	 */
	public final Activity getActivity() {
		return activity;
	}
	
}
