/*
 * Builds the rating screen from one inflated layout: a seek bar for the score, a comment field,
 * cancel and submit buttons, and two HTML-formatted texts. The hosting screen takes the root from
 * getView2 and registers a single NpsListener with setListener. Button clicks are forwarded to
 * that listener, with submit passing the seek bar value divided by ten and the comment text. The
 * comment field's handlers show or hide the soft keyboard and scroll the field into view.
 * Releasing the seek bar snaps it to a multiple of ten and shows that score in a toast.
 * clearListeners detaches every handler; NpsController.onHide calls it when the view is hidden.
 */
package com.welvelia.android.theme.nps;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.widget.Toaster;

public final class NpsView implements OnSeekBarChangeListener, ViewProvider {

	// =================================================================================================================
	// Definition des constantes

	protected static final String EMPTY = "";

	// =================================================================================================================
	// Definition des variables
	Context context;
	/**
	 * Scrolled by the delayed runnables so the comment field stays visible while the keyboard is
	 * open.
	 */
	ScrollView scrollView;
	
	private EditText commentField;
	private View root;
	private Button submitButton;
	private Button cancelButton;
	protected SeekBar ratingBar;
	private Toaster toast;
	/**
	 * Stays null until setListener is called; until then the button clicks do nothing.
	 */
	private NpsListener listener = null;
	
	// =================================================================================================================
	// Constructeur
	public NpsView(Context ctx) {
		context = ctx;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The root view is kept for the window token used when hiding the keyboard, and is what
		// getView2 returns.
		root = inflater.inflate(ThemeResources.Arrays2.nps_view, null);

		// Récupération du scrollview
		scrollView = (ScrollView) root.findViewById(ThemeResources.Layouts.nps_scroll);
		
		// Récupération des éléments
		commentField = (EditText)root.findViewById(ThemeResources.Layouts.nps_comment);
		((TextView)root.findViewById(ThemeResources.Layouts.nps_first_text)).setText(Html.fromHtml( String.format(this.context.getString(ThemeResources.Margins.nps_first_text)) ));
		((TextView)root.findViewById(ThemeResources.Layouts.nps_second_text)).setText(Html.fromHtml( String.format(this.context.getString(ThemeResources.Margins.nps_second_text)) ));

		// Annuler
		cancelButton = (Button) root.findViewById(ThemeResources.Layouts.nps_cancel);
		
		// Cancel passes no data; the listener decides what closing the screen means.
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != NpsView.this.listener) {
					NpsView.this.listener.cancel();
				}
			}
		});

		// Envoyer
		submitButton = (Button) root.findViewById(ThemeResources.Layouts.nps_submit);

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != NpsView.this.listener) {
					// Collecte les données
					int rating = ratingBar.getProgress() / 10;
					String comment = commentField.getText().toString();
					
					// Notifie l'écouteur de la validation
					NpsView.this.listener.submit(rating, comment);
				}
			}
		});
		
		// Ecouteurs, pour les soucis d'affichage en cas d'ouverture du clavier
		commentField.setOnClickListener(new OnClickListener() {
			/* (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(final View v) {
				InputMethodManager imm = (InputMethodManager) NpsView.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

				// Flag 0 asks for the keyboard without the forced or implicit options.
				imm.showSoftInput(v, 0);

				// Stays empty, so the branch below that reads it is not taken and only the
				// half-screen formula is used.
				final int[] adjust = new int[0];
				
				// Scroll to visible.
				NpsView.this.scrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (v != null) {
								final int[] srcLoc = new int[2];
								
								v.getLocationOnScreen(srcLoc);
								
								// This cast requires the context to be an Activity; only a
								// NullPointerException is caught below.
								int titleY = ((Activity) NpsView.this.context).getWindow().findViewById(android.R.id.content).getTop();
								
								int lastVisibleYInScreen = ((WindowManager) ((Activity) NpsView.this.context).getSystemService(
										Activity.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
								
								int lastVisibleYInRoot;
								
								if ((null != adjust) && (adjust.length > 0)) {
									lastVisibleYInRoot = titleY + adjust[0] + 35 + 10;
								} else {
									// With a display height of 1280 and titleY of 50, the limit is
									// (1280 - 50) / 2 - 93 = 522.
									lastVisibleYInRoot = (lastVisibleYInScreen - titleY) / 2 - 93;
								}
								
								// A field top at y = 700 against a limit of 522 scrolls the view
								// down by 178 pixels; a field already above the limit causes no
								// scroll.
								if (srcLoc[1] > lastVisibleYInRoot) {
									int scrollValue = srcLoc[1] - lastVisibleYInRoot;
									NpsView.this.scrollView.scrollBy(0, scrollValue);
								}
							}
						} catch (NullPointerException e) {
						}
					}
				}, 500);

			}
		});

		commentField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				// Losing focus hides the keyboard; gaining focus runs the same delayed scroll as a
				// click on the field.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) NpsView.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

					// Unlike the click handler, this one checks for a missing input service before
					// using it.
					if (null != imm) {
						imm.hideSoftInputFromWindow(NpsView.this.root.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}

				} else {
					final int[] adjust = new int[0];	

					// Scroll to visible.
					NpsView.this.scrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (v != null) {
									final int[] srcLoc = new int[2];
									
									v.getLocationOnScreen(srcLoc);
									
									int titleY = ((Activity) NpsView.this.context).getWindow().findViewById(android.R.id.content).getTop();
									
									int lastVisibleYInScreen = ((WindowManager) ((Activity) NpsView.this.context).getSystemService(
											Activity.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
									
									int lastVisibleYInRoot;
									
									if ((null != adjust) && (adjust.length > 0)) {
										lastVisibleYInRoot = titleY + adjust[0] + 35 + 10;
									} else {
										lastVisibleYInRoot = (lastVisibleYInScreen - titleY) / 2 - 93;
									}
									
									if (srcLoc[1] > lastVisibleYInRoot) {
										int scrollValue = srcLoc[1] - lastVisibleYInRoot;
										NpsView.this.scrollView.scrollBy(0, scrollValue);
									}
								}
							} catch (NullPointerException e) {
							}
						}
					}, 500);
				}
			}
		});

		// Masque le clavier à la validation
		commentField.setOnEditorActionListener(new OnEditorActionListener() {
			/* (non-Javadoc)
			 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
			 */
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// A null event comes from an IME action button, and key events are acted on only
				// on release, so a single press hides the keyboard once.
				if ((null == event) || (KeyEvent.ACTION_UP == event.getAction())) {
					InputMethodManager imm = (InputMethodManager) NpsView.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(NpsView.this.root.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning true consumes the editor action, so its default handling, such as
				// moving focus, does not run.
				return true;
			}
		});
		
		// Toast d'affichage de la note
		toast = Toaster.makeText(context, EMPTY, Toast.LENGTH_SHORT);

		// RatingBar
		ratingBar = (SeekBar) root.findViewById(ThemeResources.Layouts.nps_rating);
		// The view itself receives seek bar changes; only the release callback does any work.
		ratingBar.setOnSeekBarChangeListener(this);
			
		// Positionne la valeur de la Seekbar à mi échelle
		ratingBar.setProgress(50);

		// Masque le clavier au toucher
		ratingBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				
				if (null != imm) {
					imm.hideSoftInputFromWindow(root.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				// Returning false lets the seek bar still process the touch after the keyboard is
				// hidden.
				return false;
			}
		});
	}

	// =================================================================================================================
	public void clearListeners() {
		// Each handler set in the constructor is removed, so the view stops calling back into its
		// listener or the input service once detached; the listener field itself is left as it is.
		this.submitButton.setOnClickListener(null);
		this.cancelButton.setOnClickListener(null);
		this.commentField.setOnFocusChangeListener(null);
		this.commentField.setOnClickListener(null);
		this.commentField.setOnEditorActionListener(null);
		this.ratingBar.setOnSeekBarChangeListener(null);
		this.ratingBar.setOnTouchListener(null);
	}
	
	/**
	 * Choix de l'écouteur d'actions(s)
	 * @param listener Action(s) applicative(s)
	 */
	public void setListener(NpsListener listener) {
		// Replaces any previous listener; only one receives submit and cancel.
		this.listener = listener;
	}
	
	// =================================================================================================================
	// Implementation de ViewProvider

	/* (non-Javadoc)
	 * @see com.welvelia.android.nav.ViewProvider#getView2()
	 */
	@Override
	public View getView2() {
		return this.root;
	}

	// =================================================================================================================
	// Implementation de SeekBar.OnSeekBarChangeListener

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Ne rien faire ici
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Ne rien faire ici
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Math.rint rounds half to even, so 47 becomes 5, 45 becomes 4 and 55 becomes 6.
		int progress = (int) Math.rint(seekBar.getProgress() / 10f);
		// Adding the empty string turns the integer score into the toast text.
		toast.setText(progress + EMPTY);
		toast.show();
		// Snapping to progress * 10 keeps the value read on submit a whole multiple of ten.
		seekBar.setProgress(progress * 10);		
	}
	


	// =================================================================================================================
	// Callback

	/**
	 * Définition du callback des événements utilisateur.
	 */
	public interface NpsListener {
		/**
		 * Action de soumission du score Nps positionné par l'utilisateur.
		 * @param rating Valeur sélectionnée par l'utilisateur
		 * @param comment Commentaire associé à la valeur de score
		 */
		void submit(final int rating, final String comment);
		
		/**
		 * Annulation de la vue Nps.
		 */
		void cancel();
	}
}
