/*
 * Drives Twitter login, logout and sharing from the UI. toggleLogin and showShareDialog either
 * show the credential form or, when the user is already logged in, start the TwitterHelper task at
 * once. In both cases a cancellable progress dialog is shown and kept in dialogRef. The shared
 * DialogCallback dismisses that dialog when its onSuccess or onFailure runs, then forwards to the
 * TwitterListener. Task arguments must be passed as an action code followed by the listener,
 * because the callback reads them by position.
 */
package com.welvelia.android.twitter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.social.ResourceIds;
import com.welvelia.android.messages.DefaultService;
import com.welvelia.android.twitter.TwitterCallback;
import com.welvelia.android.twitter.TwitterHelper;
import com.welvelia.android.twitter.TwitterHelper.TwitterListener;
import com.welvelia.android.theme.widget.MessageDialog;
import com.welvelia.android.theme.widget.ThemedDialog;

import java.lang.ref.SoftReference;

public class TwitterLoginDialog extends ThemedDialog {

    protected static final String TAG = TwitterLoginDialog.class.getSimpleName();
    
    /**
     * Only the latest progress dialog is tracked; the soft reference lets it be reclaimed, so a
     * null get just skips the dismiss.
     */
    static SoftReference<MessageDialog> dialogRef;

    private EditText userNameField;
    private EditText passwordField;
    
    /**
     * A single instance without fields is shared by all tasks; everything that differs per call
     * travels in args.
     */
    static final class DialogCallback implements TwitterCallback {
    	
    	static DialogCallback instance;
    	
    	protected static DialogCallback getInstance() {
    		if(instance == null) {
    			instance = new DialogCallback();
    		}
    		return instance;
    	}
    	
    	private DialogCallback() {
    	}

		@Override
		public final void onFailure(AppException e, Object... args) {
	        // args[1] must be a TwitterListener or null, otherwise the cast throws
	        // ClassCastException; args[0] is not read here.
	        TwitterListener listener = (TwitterListener) args[1]; // fixed emplacement
			MessageDialog dialog;
            if (dialogRef != null) {
            	dialog = dialogRef.get();
            } else {
            	dialog = null;
            }
            if(dialog != null) {
                dialog.dismiss();
            }
			if(listener != null) {
				listener.onError(e);
			}
		}
		
		@Override
		public final void onSuccess(Object... args) {
	        // args[0] must be a non-null Integer, because unboxing null throws. For example,
	        // showShareDialog passes 3, which DefaultTwitterListener shows as a posted status.
	        int action = (Integer) args[0]; // fixed emplacement
	        TwitterListener listener = (TwitterListener) args[1]; // fixed emplacement
			MessageDialog dialog;
            if (dialogRef != null) {
            	dialog = dialogRef.get();
            } else {
            	dialog = null;
            }
            if(dialog != null) {
                dialog.dismiss();
            }
            // The action code travels under the key twitter.dialog.action, which
            // DefaultTwitterListener.onResult reads.
            final Bundle result = new Bundle();
            result.putInt("twitter.dialog.action", action);
			if(listener != null) {
				listener.onResult(result);
			}
		}
    }
    
    /**
     * Builds the credential form. The login button needs both fields non-empty, reports action 6,
     * then starts an update when share is true or a login otherwise, passing 3 or 4 plus the
     * listener as callback arguments.
     */
    private TwitterLoginDialog(final Activity activity, final TwitterHelper helper, final boolean share, final String status, final TwitterListener listener, final int id, final int priority, final TwitterCallback callback) {
        super(activity, ResourceIds.Colors.colorPrimary);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(ResourceIds.Layouts.feedLayout, null);
        setCustomView(layout);
        // These ids must point at EditText views in the inflated layout, or the casts fail.
        userNameField = (EditText) findViewById(ResourceIds.Ids.dialogProgressView);
        passwordField = (EditText) findViewById(ResourceIds.Ids.dialogTitleView);
        setTitle(ResourceIds.Strings.twitterLoginTitle);
        setPositiveButton(ResourceIds.Strings.loginButtonLabel, new View.OnClickListener() {
            public void onClick(final View v) {
            	final String userName = getUserName();
            	final String password = getPassword();
                if (TwitterHelper.hasCredentials(userName, password)) {
                	final Bundle result = new Bundle();
                    result.putInt("twitter.dialog.action", 6);
                	if(listener != null) {
                		listener.onResult(result);
                	}
                    if(share) {
                    	helper.executeUpdate(status, userName, password, id, priority, callback, 3, listener);
                    } else {
                    	helper.executeLogin(userName, password, id, priority, callback, 4, listener);
                    }
                    // The form closes before the task result arrives; the progress dialog shown
                    // next is stored in dialogRef for DialogCallback to dismiss.
                    dismiss();
                    activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showStatusDialog(activity, ResourceIds.Strings.stringConnectingTwitter);
						}
                    });
                } else {
                    Toast.makeText(activity, ResourceIds.Strings.stringNoEmptyField, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel closes the form and calls onDone without starting any task.
        setNegativeButton(ResourceIds.Strings.cancelButtonLabel, new View.OnClickListener() {
            public void onClick(final View v) {
                dismiss();
                if(listener != null) {
                	listener.onDone();
                }
            }
        });
    }
    
    public final String getUserName() {
        return userNameField.getText().toString();
    }

    public final String getPassword() {
        return passwordField.getText().toString();
    }

    /**
     * Shows a separate message dialog that is not stored in dialogRef, so DialogCallback never
     * dismisses it; its OK button dismisses it through its own soft reference.
     */
    public static void showMessage(final Activity activity, final int messageResource) {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(ResourceIds.Strings.messageDialogTitle);
        final SoftReference<MessageDialog> reference = new SoftReference<MessageDialog>(dialog);
        dialog.setPositiveButton(ResourceIds.Strings.okButtonLabel, new View.OnClickListener() {
            public void onClick(View v) {
                MessageDialog dialog;
                if (reference != null) {
                    dialog = reference.get();
                } else {
                	dialog = null;
                }
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setMessage(messageResource);
        dialog.show();
    }

    // other statics
    
    public static void toggleLogin(final Activity activity, final TwitterHelper helper, final TwitterListener listener) {
        // When logged out, opens the form in login mode with id 0 and priority 0; when logged in,
        // runs the logout task with action 5 and shows progress. Each branch logs a screen name
        // first.
        if (!helper.isLoggedIn()) {
            DefaultService.logScreen(activity.getApplication(), "twitter_login", null);
            showDialog(activity, helper, false, null, listener, 0, 0);
        } else {
            DefaultService.logScreen(activity.getApplication(), "twitter_logout", null);
            helper.executeAsync(DialogCallback.getInstance(), 5, listener);
            showStatusDialog(activity, ResourceIds.Strings.stringLoggingOffTwitter);
        }
    }

    /**
     * Same split as toggleLogin, but for posting: the form runs in share mode with id 8 and
     * priority 1, the same pair executeForUser uses, and a logged-in user posts at once with
     * action 3.
     */
    public static void showShareDialog(final Activity activity, final TwitterHelper helper, final TwitterListener listener, final String status) {
        if (!helper.isLoggedIn()) {
            DefaultService.logScreen(activity.getApplication(), "twitter_login", null);
            showDialog(activity, helper, true, status, listener, 8, 1);
        } else {
            helper.executeForUser(status, DialogCallback.getInstance(), 3, listener);
            showStatusDialog(activity, ResourceIds.Strings.stringSendingTweet);
        }
    }

    /**
     * Builds the dialog on the calling thread but shows it through runOnUiThread.
     */
    private static void showDialog(final Activity activity, final TwitterHelper helper, final boolean share, final String status, final TwitterListener listener, final int id, final int priority) {
    	final Dialog dialog = new TwitterLoginDialog(activity, helper, share, status, listener, id, priority, DialogCallback.getInstance());
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	dialog.show();
			}
    	});
    }

    /**
     * Replaces dialogRef before showing, so the cancel button and DialogCallback act on this
     * newest dialog. Cancel only hides the dialog; nothing here stops the running task.
     */
    private static void showStatusDialog(final Activity activity, final int statusMessageResource) {
        // Sending status.
        final MessageDialog dialog = new MessageDialog(activity);
        // Set destroy option.
        dialog.setNegativeButton(ResourceIds.Strings.cancelButtonLabel, new View.OnClickListener() {
            public void onClick(View view) {
                MessageDialog dialog;
                if (dialogRef != null) {
                    dialog = dialogRef.get();
                } else {
                	dialog = null;
                }
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Set state and show.
        TwitterLoginDialog.dialogRef = new SoftReference<MessageDialog>(dialog);
        dialog.setTitle(statusMessageResource);
        dialog.showProgress();
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        dialog.show();
			}
        });
    }
}
