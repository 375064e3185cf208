/*
 * Shows one store element, an app or a stream, as a list row: image, name, description, rating, a
 * "new" badge, an installed marker and an install/delete button that swaps places with a circular
 * progress bar. The constructor inflates the given layout into this view and wires the button,
 * bind fills the row and works out whether the element is installed and whether the shared
 * AppInstallManager is transmitting it, and updateSelectedState then picks the button icon,
 * visibilities and image outline. The click handler reads mIsStream, mIsInstalled and
 * mCloudElementSummary as bind left them, so bind must run before a click, and the actual work is
 * handed to Callbacks.onSaveAction.
 */
package com.jalveza.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.Stream;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.ui.view.ratingbar.ProperRatingBar;
import com.jalveza.android.utils.AppInstallManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudAppView extends RelativeLayout {

    private RelativeLayout mLayout;

    private RelativeLayout mNewView;

    private ImageView mCloudAppImage;

    private TextView mCloudAppName;
    private TextView mCloudAppDescription;

    private final CircularProgressBar mProgressBar;

    private ImageView mActionButton;

    private ProperRatingBar ratingBar;

    private TextView mTypeText;

    private boolean mIsSelected;

    private StoreElement mCloudElementSummary;

    private Context mContext;

    private Callbacks mCallbacks;

    private Logger log = LoggerFactory.getLogger(CloudAppView.class);

    private ImageView mImgInstalled;
    private boolean mIsInstalled;

    private boolean mIsStream;

    private AppInstallManager appInstallManager;

    /**
     * Implemented by the row's owner; onSaveAction receives the element plus this row's progress
     * bar and action button, already switched to the progress state by the click handler.
     */
    public static interface Callbacks {
        public void onSaveAction(StoreElement cloudElement, CircularProgressBar progressBar, ImageView actionButton);

        public String getAppOperation(StoreElement cloudAppItem);
    }

    /**
     * The layout given by layoutResourceId must contain every id looked up below, since the views
     * are cast and used without further checks except the name view.
     */
    public CloudAppView(final Activity context, int layoutResourceId, Callbacks callbacks) {
        super(context);

        this.mContext = context;
        VectorApplication app = (VectorApplication)context.getApplication();

        this.appInstallManager = VectorApplication.getAppInstallManager();

        this.mCallbacks = callbacks;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResourceId, this, true);

        this.mProgressBar = (CircularProgressBar) findViewById(R.id.progress_bar);
        this.mCloudAppName = (TextView) findViewById(R.id.nameTextView);

        if(mCloudAppName == null) {
            log.error("NULL");
        }

        this.mCloudAppDescription = (TextView) findViewById(R.id.descriptionTextView);
        this.mCloudAppImage = (ImageView) findViewById(R.id.imageView);
        this.mImgInstalled  = (ImageView) findViewById(R.id.imgInstalled);
        this.mNewView = (RelativeLayout)findViewById(R.id.new_layout);
        this.ratingBar = (ProperRatingBar) findViewById(R.id.rating_bar);
        this.mTypeText = (TextView) findViewById(R.id.typeText) ;

        // Only the exact value "square" changes the layout: the image width becomes 86dp converted
        // to pixels; any other shape keeps the width from the XML.
        String squareOfRound = SharedPreferencesHelper.getWatchShape(context);
        if (squareOfRound.equals("square"))
        {
            RelativeLayout.LayoutParams params = (LayoutParams) mCloudAppImage.getLayoutParams();
            params.width = (int) com.github.lzyzsd.circleprogress.Utils.dp2px(context.getResources(),86);
            mCloudAppImage.setLayoutParams(params);
        }

        mActionButton = (ImageView) findViewById(R.id.actionButton);

        mActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click passes three gates in order: the watch must be connected, no install may
                // be running, and then the last-app check below; each failure shows a 1500 ms
                // alert instead.
                if (Helpers.isWatchConnected()) {
                    log.debug("STORE: Click on store button.");

                    if (appInstallManager.isInstalling()) {
                        Helpers.displayNotificationAlertDialog(mContext.getResources().getText(R.string.alert_download_in_progress) + "", 1500, mContext);
                    } else {
                        ArrayList<CloudElementSummary> mRunningApps = CloudAppsDatabaseHandler.getAppsWithGivenState(context, CloudAppsDatabaseHandler.AppState.RUNNING);

                        // The action goes ahead for any stream, for an app not installed (an
                        // install), or when more than one app is RUNNING in the database; e.g.
                        // deleting an installed app while exactly one app is running is refused
                        // with the last-app error.
                        if (mIsStream || !mIsInstalled || mRunningApps.size() > 1) {

                            // The row switches to progress before the callback so the owner gets
                            // the views already in their busy state.
                            mActionButton.setVisibility(View.INVISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);

                            if (mCallbacks != null) {
                                mCallbacks.onSaveAction(mCloudElementSummary, mProgressBar, mActionButton);
                            }
                        } else {
                            Helpers.displayNotificationAlertDialog(context.getResources().getString(R.string.error_try_to_delete_last_app), 1500, context);
                        }
                    }
                } else {
                    Helpers.displayNotificationAlertDialog(mContext.getResources().getText(R.string.alert_watch_not_connected) + "", 1500, mContext);
                }
            }

        });
    }

    /**
     * listType and shape are matched as strings ("store_search", "store", "round"),
     * initialStreamList is passed to StreamsManager for the stream check, and mMemoryCache is used
     * only in offline mode.
     */
    public void bind(StoreElement cloudElement, boolean isSelected, String listType, String shape, List<Stream> initialStreamList,LruCache<String, Bitmap>  mMemoryCache ) {

        this.mCloudElementSummary = cloudElement;
        this.mIsSelected = isSelected;
        // Only a type of exactly "STREAM" counts as a stream; this flag drives both the installed
        // check below and the click rules.
        mIsStream = (mCloudElementSummary.getType().equals("STREAM"));
        mCloudAppName.setText(mCloudElementSummary.getName());
        mCloudAppDescription.setText(mCloudElementSummary.getDescription());

        // Offline mode takes the image from the memory cache or decodes it locally; otherwise
        // Glide loads the element's image URL with a cross-fade.
        if ( SharedPreferencesHelper.getIsOfflineMode( mContext ) ) {

            mCloudAppImage.setImageBitmap( UIUtils.getImageFromBitmapOrDecode( mMemoryCache, cloudElement, UIUtils.WatchfaceImageType.WATCHMAKER_IMAGE ) );
        } else {

            Glide.with( mContext )
                 .load( cloudElement.getImgURL())
                 .crossFade()
                 .into( mCloudAppImage );
        }

        // The element counts as transmitting only while an install runs and that install's uuid
        // matches this element's uuid.
        boolean isElementTransmitting = false;

        if (appInstallManager.isInstalling() && Helpers.stringsAreTheSame(cloudElement.getUuid(), appInstallManager.getCurrentElementInstalling().getUuid())) {
            isElementTransmitting = true;
        }

        // A throwaway summary carrying just id and uuid is enough for the installed lookup.
        CloudElementSummary tempCloudElement = new CloudElementSummary();
        tempCloudElement.setId(cloudElement.getId());
        tempCloudElement.setUuid(cloudElement.getUuid());

        boolean appIsInstalled;

        if (!mIsStream) {
            boolean appIsSaved = CloudAppsManager.isAppInstalled(tempCloudElement, mContext);

            // && binds tighter than ||, so this reads: saved and (no install running or the
            // running install is another element). E.g. saved while its own uuid is installing
            // gives false, so the row shows the install icon or progress rather than delete.
            if (appIsSaved && !appInstallManager.isInstalling() ||
                    (appIsSaved && !Helpers.stringsAreTheSame(appInstallManager.getCurrentElementInstalling().getUuid(), tempCloudElement.getUuid()))) {
                appIsInstalled = true;
            } else {
                appIsInstalled = false;
            }
        } else {
            // Streams follow the same rule, with StreamsManager deciding whether the stream is
            // saved.
            boolean isStreamSaved = StreamsManager.isStreamSaved(mCloudElementSummary.getUuid(), mContext, initialStreamList);
            if (isStreamSaved && !appInstallManager.isInstalling() ||
                    (isStreamSaved && !Helpers.stringsAreTheSame(appInstallManager.getCurrentElementInstalling().getUuid(), mCloudElementSummary.getUuid()))) {
                appIsInstalled = true;
            } else {
                appIsInstalled = false;
            }
        }

        // Kept in a field because the click handler uses it to tell an install from a delete.
        mIsInstalled = appIsInstalled;
        if (appIsInstalled) {
            mImgInstalled.setVisibility(VISIBLE);
        }else{
            mImgInstalled.setVisibility(INVISIBLE);
        }

        updateSelectedState(listType, shape, appIsInstalled, isElementTransmitting);

        // The type label is set only for the "store_search" list; other lists leave the text from
        // the layout.
        if (listType.equals("store_search"))
            mTypeText.setText(cloudElement.getType());

        if (mCloudElementSummary.getNewInStore())
        {
            mNewView.setVisibility(VISIBLE);
        }
        else
        {
            mNewView.setVisibility(GONE);
        }

        // The rating is truncated to an int, so 3.7 shows as 3.
        ratingBar.setRating((int)cloudElement.getRating());

    }

    /**
     * Streams end with no image background at all: it is cleared here and every later
     * setBackground call skips streams.
     */
    private void updateSelectedState(String listType, String shape, boolean appIsInstalled, boolean isTransmitting) {
        if (mIsStream) {
            mCloudAppImage.setBackground(null);
        }

        // A selected row shows progress while transmitting, otherwise the button with a delete
        // icon when installed or an install icon when not.
        if (this.mIsSelected) {

            if (isTransmitting) {
                mActionButton.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
            } else {

                if (appIsInstalled) {
                    mActionButton.setImageResource(R.drawable.ic_delete);
                } else {
                    mActionButton.setImageResource(R.drawable.ic_install);
                }

                mActionButton.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            // The outline drawable is picked from two tests, listType containing "store" and shape
            // containing "round", giving four drawables.
            if (listType.contains("store")) {
                if (shape.contains("round")) {
                    if(mCloudElementSummary!=null && !mCloudElementSummary.isStream())
                    mCloudAppImage.setBackground(mContext.getResources().getDrawable(R.drawable.list_item_stroke_store_round));
                } else {
                    if(mCloudElementSummary!=null && !mCloudElementSummary.isStream())
                    mCloudAppImage.setBackground(mContext.getResources().getDrawable(R.drawable.list_item_stroke_store));
                }
            } else {
                if (shape.contains("round")) {
                    if(mCloudElementSummary!=null && !mCloudElementSummary.isStream())
                    mCloudAppImage.setBackground(mContext.getResources().getDrawable(R.drawable.list_item_stroke_round));
                } else {
                    if(mCloudElementSummary!=null && !mCloudElementSummary.isStream())
                    mCloudAppImage.setBackground(mContext.getResources().getDrawable(R.drawable.list_item_stroke));
                }
            }
        } else {

            // An unselected row never shows the button; the progress bar appears only while this
            // element is transmitting.
            if (isTransmitting) {
                mActionButton.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mActionButton.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            // Round shapes get a not-selected outline, any other shape simply has its background
            // cleared.
            if (shape.contains("round")) {
                if(mCloudElementSummary!=null && !mCloudElementSummary.isStream())
                mCloudAppImage.setBackground(mContext.getResources().getDrawable(R.drawable.list_item_stroke_round_not_selected));
            } else {
                if(mCloudElementSummary!=null && !mCloudElementSummary.isStream())
                mCloudAppImage.setBackground(null);

            }
        }
    }


    public Callbacks getCallbacks() {
        return mCallbacks;
    }

    /**
     * The click handler reads mCallbacks at click time, so a replacement takes effect at once;
     * with null, a click still switches to progress but triggers nothing.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.mCallbacks = callbacks;
    }
}
