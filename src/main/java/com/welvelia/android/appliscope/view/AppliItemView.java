/*
 * Builds and fills the detail screen for one app: the constructor inflates one layout and caches
 * every subview, setApp copies an AppInfo's fields into those views, and separate calls feed in
 * images as they arrive (setIcon, setMoreAppIcon, addPhotoThumb, addVideoThumb) and fill the
 * related-app slots (setMoreApp, showMoreApps). Clicks on category labels, related apps and
 * thumbnails go through fixed handlers that forward to listeners the caller may set or replace at
 * any time. Download, rating and share listeners are instead set straight on their views.
 * Thumbnail heights are static, so they are measured once and shared by every instance.
 */
package com.welvelia.android.appliscope.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.nav.ViewProvider;

import java.util.Locale;

public class AppliItemView implements ViewProvider {
	private static final String TAG = AppliItemView.class.getSimpleName();

	// Thumbnail heights, measured once from the gallery layouts
	private static int photoThumbHeight = 0;
	/**
	 * Zero means not yet measured; loadThumbnail fills each one from the first gallery layout it
	 * sees with a nonzero measured height.
	 */
	private static int videoThumbHeight = 0;

	private final Context context;

	/**
	 * Null until the first setApp, which compares this app's item id with the next one to decide
	 * whether to clear the galleries.
	 */
	private AppInfo appli;
	private View rootView;

	// Subviews
	private final ScrollView scrollView;
	private TextView downloadButton;
	private LinearLayout mainInfoLayout;
	private LinearLayout medleyLayout;
	private LinearLayout categoryLayout;
	private TextView priceView;
	private TextView editorView;
	private ImageView iconView;
	private RatingBar ratingBar;
	private TextView ratingCountView;
	private LinearLayout teaserLayout;
	private TextView teaserView;
	private TextView dateView;
	private LinearLayout descriptionLayout;
	private TextView descriptionView;
	private LinearLayout rateLayout;
	private RatingBar userRatingBar;
	private LinearLayout videoGalleryLayout;
	private LinearLayout photoGalleryLayout;
	private LinearLayout videoLayout;
	private LinearLayout photoLayout;
	private LinearLayout moreAppLayout;
	private TextView moreAppTitleView;
	/**
	 * Four related-app slots, indexed 0 to 3 in the same order in all three arrays.
	 */
	private View[] moreAppViews;
	private ImageView[] moreAppIcons;
	private TextView[] moreAppNames;
	private View shareLayout;
	private ImageView shareFacebookView;
	private ImageView shareTwitterView;
	private ImageView shareMailView;
	private TextView emptyView;
		/**
		 * Caller's listener for related-app clicks; while it is null, moreAppClickHandler ignores
		 * the click.
		 */
		private OnClickListener moreAppListener = null;
	/**
	 * Installed on each slot by setMoreApp; it reads moreAppListener at click time, so a listener
	 * set later still reaches views that were bound earlier.
	 */
	private OnClickListener moreAppClickHandler = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (moreAppListener != null) {
				moreAppListener.onClick(v);
			}
		}
	};
	
	/**
	 * Same forwarding pattern for the category labels that setApp creates; the clicked view's tag
	 * holds the getPermissions entry at that label's index.
	 */
	private OnClickListener categoryListener = null;
	private OnClickListener categoryClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (categoryListener != null) {
				categoryListener.onClick(v);
			}
		}
	};

	/**
	 * Forwards photo thumbnail clicks; loadThumbnail sets this handler on each photo ImageView,
	 * whose tag is its Integer position.
	 */
	private OnClickListener photoListener = null;
	private OnClickListener photoClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (photoListener != null) {
				photoListener.onClick(v);
			}
		}
	};

	/**
	 * Forwards video thumbnail clicks; the clicked ImageView's tag is its Integer position in the
	 * video gallery.
	 */
	private OnClickListener videoListener = null;
	private OnClickListener videoClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (videoListener != null) {
				videoListener.onClick(v);
			}
		}
	};

	/**
	 * Inflates with no parent and looks up every subview once; later methods use only these cached
	 * references, so the layout must contain all of these ids.
	 */
	public AppliItemView(Context context) {
		this.context = context;
		rootView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.appli_item_view_pager, null);

		// Subviews
		scrollView = (ScrollView) rootView.findViewById(R.id.appli_item_scrollview);
		downloadButton = (TextView) rootView.findViewById(R.id.item_download_btn);
		mainInfoLayout = (LinearLayout) rootView.findViewById(R.id.main_info_layout);
		medleyLayout = (LinearLayout) rootView.findViewById(R.id.item_medley_layout);
		categoryLayout = (LinearLayout) rootView.findViewById(R.id.item_list_cat_layout);
		priceView = (TextView) rootView.findViewById(R.id.item_price);
		editorView = (TextView) rootView.findViewById(R.id.item_editor);
		iconView = (ImageView) rootView.findViewById(R.id.item_icon);
		ratingBar = (RatingBar) rootView.findViewById(R.id.item_rating);
		ratingCountView = (TextView) rootView.findViewById(R.id.item_number_rating);
		teaserLayout = (LinearLayout) rootView.findViewById(R.id.item_teaser_layout);
		teaserView = (TextView) rootView.findViewById(R.id.item_teaser);
		dateView = (TextView) rootView.findViewById(R.id.item_date);
		descriptionLayout = (LinearLayout) rootView.findViewById(R.id.item_description_layout);
		descriptionView = (TextView) rootView.findViewById(R.id.item_text);
		rateLayout = (LinearLayout) rootView.findViewById(R.id.item_rate_layout);
		userRatingBar = (RatingBar) rootView.findViewById(R.id.item_rating_bar);
		videoGalleryLayout = (LinearLayout) rootView.findViewById(R.id.item_gallery_video_layout);
		photoGalleryLayout = (LinearLayout) rootView.findViewById(R.id.item_gallery_photo_layout);
		videoLayout = (LinearLayout) rootView.findViewById(R.id.item_gallery_video);
		photoLayout = (LinearLayout) rootView.findViewById(R.id.item_gallery_photo);
		moreAppLayout = (LinearLayout) rootView.findViewById(R.id.item_more_app);
		moreAppTitleView = (TextView) rootView.findViewById(R.id.item_more_app_title);

		// Views pour chaque more-app
		moreAppViews = new LinearLayout[4];
		// The array's runtime type is LinearLayout[], so each slot found here must be a
		// LinearLayout or the store throws ArrayStoreException.
		moreAppViews[0] = rootView.findViewById(R.id.item_more_app_1);
		moreAppViews[1] = rootView.findViewById(R.id.item_more_app_2);
		moreAppViews[2] = rootView.findViewById(R.id.item_more_app_3);
		moreAppViews[3] = rootView.findViewById(R.id.item_more_app_4);

		// Views pour l'icone de chaque more-app
		moreAppIcons = new ImageView[4];
		moreAppIcons[0] = (ImageView) rootView.findViewById(R.id.item_more_app_1_icon);
		moreAppIcons[1] = (ImageView) rootView.findViewById(R.id.item_more_app_2_icon);
		moreAppIcons[2] = (ImageView) rootView.findViewById(R.id.item_more_app_3_icon);
		moreAppIcons[3] = (ImageView) rootView.findViewById(R.id.item_more_app_4_icon);

		// Views pour le nom de chaque more-app
		moreAppNames = new TextView[4];
		moreAppNames[0] = (TextView) rootView.findViewById(R.id.item_more_app_1_name);
		moreAppNames[1] = (TextView) rootView.findViewById(R.id.item_more_app_2_name);
		moreAppNames[2] = (TextView) rootView.findViewById(R.id.item_more_app_3_name);
		moreAppNames[3] = (TextView) rootView.findViewById(R.id.item_more_app_4_name);

		shareLayout = rootView.findViewById(R.id.item_share_layout);
		shareFacebookView = (ImageView) rootView.findViewById(R.id.item_share_facebook_link);
		shareTwitterView = (ImageView) rootView.findViewById(R.id.item_share_twitter_link);
		shareMailView = (ImageView) rootView.findViewById(R.id.item_share_mail_link);
		emptyView = (TextView) rootView.findViewById(R.id.empty_list);
	}

	/**
	 * Creates or updates the thumbnail for one position in a gallery. The ImageView is found by
	 * its tag, the Integer position matched with equals, so a null placeholder call and the later
	 * bitmap call for the same position update one view instead of adding two; a new view is added
	 * only after it is configured.
	 */
	private void loadThumbnail(Bitmap bm, LinearLayout layout, Integer position, OnClickListener clickListener) {
		boolean insertingNewImageView = false;
		ImageView imView = (ImageView) layout.findViewWithTag(position);
		if (imView == null) {
			imView = new ImageView(context);
			imView.setTag(position);
			insertingNewImageView = true;
		}
		imView.setOnClickListener(clickListener);

		// A null bitmap shows a placeholder at its natural size: the video button image in the
		// video gallery, the loading icon in any other layout.
		if (bm == null) {
			// Default image while waiting for the thumbnail
			if (layout == videoLayout) {
				imView.setImageResource(R.drawable.btn_video_thumb);
			} else {
				imView.setImageResource(R.drawable.loading_icon);
			}
			imView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			imView.setScaleType(ScaleType.FIT_CENTER);
			if (insertingNewImageView) {
				layout.addView(imView);
			}
			return;
		}


		imView.setImageBitmap(bm);
		LinearLayout.LayoutParams lp = null;

		int idealWidth = 0;
		// Width keeps the bitmap's aspect ratio at the gallery's inner height; a 320x240 bitmap
		// with a height of 120 gives 320*120/240 = 160. Until some gallery has been measured, the
		// stored height is 0, so the width comes out 0.
		if (layout == photoLayout) {
			// Taken once, as the measured height minus top and bottom padding, then reused by all
			// instances.
			if (photoThumbHeight == 0 && layout.getMeasuredHeight() != 0) {
				photoThumbHeight = layout.getMeasuredHeight() - layout.getPaddingTop() - layout.getPaddingBottom();
			}
			idealWidth = bm.getWidth() * photoThumbHeight /bm.getHeight() ;
		} else {
			if (videoThumbHeight == 0 && layout.getMeasuredHeight() != 0) {
				videoThumbHeight = layout.getMeasuredHeight() - layout.getPaddingTop() - layout.getPaddingBottom();
			}
			idealWidth = bm.getWidth() * videoThumbHeight /bm.getHeight() ;
		}
		// Full parent height plus the computed width, with FIT_XY, stretches the bitmap to exactly
		// that box; the 5-pixel side margins separate neighbouring thumbnails.
		lp = new LinearLayout.LayoutParams(idealWidth, LinearLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(5, 0, 5, 0);
		imView.setLayoutParams(lp);
		imView.setScaleType(ScaleType.FIT_XY);
		if (insertingNewImageView) {
			layout.addView(imView);
		}
	}

	/**
	 * Detaches each child's click listener before removing all children, so removed thumbnails no
	 * longer call the forwarding handlers.
	 */
	private static void clearLayout(LinearLayout layout) {
		for (int i=0; i<layout.getChildCount(); i++) {
			layout.getChildAt(i).setOnClickListener(null);
		}
		layout.removeAllViews();
	}

	public void scrollToTop() {
		scrollView.scrollTo(0, 0);
	}

	public void setIcon(Bitmap bm) {
		if (bm == null) {
			// Default image while waiting for network
			iconView.setImageResource(R.drawable.loading_icon);
		} else {
			iconView.setImageBitmap(bm);
		}
	}

	/**
	 * Indices outside the four slots are ignored; null shows the loading icon until the bitmap
	 * arrives.
	 */
	public void setMoreAppIcon(Bitmap bm, int index) {
		if (index < 0 || index >= moreAppIcons.length) {
			return;
		}
		
		if (bm == null) {
			// Default image while waiting for network
			moreAppIcons[index].setImageResource(R.drawable.loading_icon);
		} else {
			moreAppIcons[index].setImageBitmap(bm);
		}
	}

	public void addPhotoThumb(Bitmap bm, Integer position) {
		loadThumbnail(bm, photoLayout, position, photoClickHandler);
	}

	public void setDownloadClickListener(OnClickListener listener) {
		downloadButton.setOnClickListener(listener);
	}

	public void setRatingChangeListener(OnRatingBarChangeListener l) {
		userRatingBar.setOnRatingBarChangeListener(l);
	}

	/**
	 * Fills every section from app, which must be non-null. clearGallery is true when no app was
	 * shown before or the new app has the same item id; the video and photo galleries are emptied
	 * and re-shown only then, and only for a complete app.
	 */
	public void setApp(AppInfo app) {
		boolean clearGallery = appli == null || appli.getItemId().equals(app.getItemId());
		this.appli = app;
		this.appli = app;

		updateDownloadButton(appli);
		mainInfoLayout.setVisibility(View.VISIBLE);
		medleyLayout.setVisibility(View.VISIBLE);

		String[] beaucoupdefois = appli.getScreenshots();
		categoryLayout.removeAllViews();
		// Each string of getScreenshots becomes a clickable label tagged with the getPermissions
		// entry at the same index, so permissions must be non-null and at least as long. The first
		// string, uppercased in the default locale, goes into the related-apps title. With no
		// strings, both the labels and the related-apps section are hidden.
		if (beaucoupdefois != null && beaucoupdefois.length != 0) {
			categoryLayout.setVisibility(View.VISIBLE);

			LayoutInflater inflater = (LayoutInflater) categoryLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String[] permissions = appli.getPermissions();
			for (int i = 0; i < appli.getScreenshots().length; i++) {
				TextView categoryView = (TextView) inflater.inflate(R.layout.appli_item_category, categoryLayout, false);
				String beaucoupdefoisDesPlus = beaucoupdefois[i];
				categoryView.setText(beaucoupdefoisDesPlus);
				categoryView.setTag(permissions[i]);
				categoryView.setOnClickListener(categoryClickHandler);
				categoryLayout.addView(categoryView);
			}
			moreAppTitleView.setText(context.getString(R.string.item_screen_layout_more_app_with_cat, beaucoupdefois[0].toUpperCase(Locale.getDefault())));
		} else {
			categoryLayout.setVisibility(View.GONE);
			moreAppLayout.setVisibility(View.GONE);
		}
		
		String editor = appli.getTitle();
		if (!TextUtils.isEmpty(editor)) {
			editorView.setText(context.getText(R.string.item_screen_editor).toString()+editor);
			editorView.setVisibility(View.VISIBLE);
		} else {
			editorView.setVisibility(View.GONE);
		}

		String price = appli.getPrice();
		if (!TextUtils.isEmpty(price)) {
			// Float.parseFloat throws NumberFormatException on a non-numeric string, and setApp
			// does not catch it.
			ratingBar.setRating(Float.parseFloat(price));
			ratingBar.setVisibility(View.VISIBLE);
		} else {
			ratingBar.setVisibility(View.GONE);
		}

		String rateCount = appli.getReleaseNote();
		if (!TextUtils.isEmpty(rateCount)) {
			ratingCountView.setText(context.getString(R.string.item_screen_rate_number, rateCount));
			ratingCountView.setVisibility(View.VISIBLE);
		} else {
			ratingCountView.setVisibility(View.GONE);
		}

		// isFeatured chooses between the free and not-free text.
		priceView.setText(context.getText(appli.isFeatured() ? R.string.item_screen_free : R.string.item_screen_not_free));
		teaserLayout.setVisibility(View.VISIBLE);

		teaserView.setText(appli.getIconUrl());

		// Time.set takes epoch milliseconds, and the format gives zero-padded day/month/two-digit
		// year.
		Time t = new Time();
		t.set(appli.getDate());
		dateView.setText(context.getString(R.string.item_screen_date, t.format("%d/%m/%y")));

		// An incomplete app shows only the empty view; the description, rating and gallery steps
		// below run only for a complete app.
		if (appli.isComplete()) {
			descriptionLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			descriptionLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		if (appli.isComplete()) {
			// Use fromHtml for the description
			String desc = appli.getItemSource();
			if (!desc.equals("")) {
				// Newlines become <br> before every & is escaped; <br> contains no &, so this
				// order leaves the tags intact.
				desc = desc.replace("\n", "<br>");
				desc = desc.replace("&", "&amp;");
				// Prefix links with the app's browser scheme
				desc = desc.replaceAll("(?i)href=\"", "href=\"appliscope://alert/browser/");
				desc = desc.replaceAll("(?i)href='", "href='appliscope://alert/browser/");

				// LinkMovementMethod makes the rewritten links tappable; if parsing throws, the
				// raw source is shown without HTML.
				try {
					descriptionView.setText(Html.fromHtml(desc));
					descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (RuntimeException e) {
					descriptionView.setText(appli.getItemSource());
				}
			}

			rateLayout.setVisibility(View.VISIBLE);
			// A stored rating string is shown on the user bar, and Float.valueOf throws if it is
			// not numeric; otherwise the bar becomes interactive. Nothing in this class switches
			// it back to indicator mode.
			if (!TextUtils.isEmpty(appli.getSubtitle())) {
				userRatingBar.setRating(Float.valueOf(appli.getSubtitle()));
			} else {
				enableRatingInput();
			}

			if (clearGallery) {
				// Clear current video gallery (if any)
				clearLayout(videoLayout);
				// A non-null getCategories shows the video gallery and a non-null getReviews shows
				// the photo gallery; their thumbnails come later through addVideoThumb and
				// addPhotoThumb.
				if (appli.getCategories() != null) {
					videoGalleryLayout.setVisibility(View.VISIBLE);
				} else {
					videoGalleryLayout.setVisibility(View.GONE);
				}

				// Clear current photo gallery (if any)
				clearLayout(photoLayout);
				if (appli.getReviews() != null) {
					photoGalleryLayout.setVisibility(View.VISIBLE);
				} else {
					photoGalleryLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Has no bounds check, so index must be 0 to 3. The app's id and name go into tags on the slot
	 * view so the click listener can tell which app was tapped.
	 */
	public void setMoreApp(AppInfo app, int index) {
		moreAppNames[index].setText(app.getItemName());
		moreAppViews[index].setTag(R.id.app_id_tag, app.getItemId());
		moreAppViews[index].setTag(R.id.app_name_tag, app.getItemName());
		moreAppViews[index].setOnClickListener(moreAppClickHandler);
	}

	/**
	 * Any non-null array, even an empty one, shows the section; the share row is shown in both
	 * cases.
	 */
	public void showMoreApps(AppInfo[] apps) {
		if (apps != null) {
			moreAppLayout.setVisibility(View.VISIBLE);
		} else {
			moreAppLayout.setVisibility(View.GONE);
		}
		shareLayout.setVisibility(View.VISIBLE);
	}

	public void enableRatingInput() {
		userRatingBar.setIsIndicator(false);
	}

	public void addVideoThumb(Bitmap bm, Integer position) {
		loadThumbnail(bm, videoLayout, position, videoClickHandler);
	}

	public void setMoreAppClickListener(OnClickListener listener) {
		moreAppListener = listener;
	}

	/**
	 * Visibility first follows the download URL, which must be non-null. Then install state
	 * applies: installed but not launchable hides the button; installed and launchable relabels it
	 * to launch without changing visibility; not installed labels it for download. So an empty URL
	 * keeps the button hidden whatever its label.
	 */
	public void updateDownloadButton(AppInfo svca) {
		if (svca.getUrl().equals("")) {
			downloadButton.setVisibility(View.GONE);
		} else {
			downloadButton.setVisibility(View.VISIBLE);
		}

		if (AppCatalog.isAppInstalled(context, svca.getId())) {
			if (!AppCatalog.isLaunchable(context, svca.getId())) {
				downloadButton.setVisibility(View.GONE);
			} else {
				downloadButton.setText(R.string.new_screen_launch_app);
			}
		} else {
			downloadButton.setText(R.string.new_screen_download_first_appli);
		}
	}

	@Override
	public View getView2() {
		return rootView;
	}

	public void setCategoryClickListener(OnClickListener listener) {
		categoryListener = listener;
	}

	/**
	 * Looked up on each call rather than cached.
	 */
	public View getPubView() {
		return rootView.findViewById(R.id.appli_item_view_pub);
	}

	public void setPhotoClickListener(OnClickListener listener) {
		photoListener = listener;
	}

	public View getPubContainer() {
		return rootView.findViewById(R.id.appli_item_view_pub_container);
	}

	public void setVideoClickListener(OnClickListener listener) {
		videoListener = listener;
	}

	public void setShareMailListener(OnClickListener listener) {
		shareMailView.setOnClickListener(listener);
	}

	public void setShareFacebookListener(OnClickListener listener) {
		shareFacebookView.setOnClickListener(listener);
	}

	public void setShareTwitterListener(OnClickListener listener) {
		shareTwitterView.setOnClickListener(listener);
	}
}
