/*
 * Reports initialization through a listener and keeps a large and a small logo bitmap cached in
 * internal storage, with one timestamp file shared by both. initL reports success at once.
 * OnComplete handles HTTP slots 0 and 1: it decodes and saves each downloaded logo, then reports
 * success once both cached files decode. A null response reports KErrNotFound, and
 * mAlreadyFinished lets one report through per pair of null responses. needReload judges whether
 * the cache is stale from the timestamp's age and whether both logo files load.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;

import java.nio.channels.NotYetBoundException;

public class InitializationManager implements MHttpTaskManagerListener {

    private static final String KTag = "InitiationManager";
    private Context mContext;
    private InitializationManagerListener mInitListener;
	/**
	 * This flag toggles on each null response: with both slots failing, the first sets it and
	 * reports KErrNotFound, and the second clears it without reporting.
	 */
	private boolean mAlreadyFinished = false;

	private SupportedPlatforms.Platform mPlatform;

    // http manager
    private JHttpTaskManager mHttpManager;
    private static final int KHttpTaskIndexGetLogoImage = 0;
    private static final int KHttpTaskIndexGetLogoSmallImage = 1;

	private static final String mLogoFilename = "logo.png";
	private static final String mLogoSmallFilename = "logo_small.png";
	/**
	 * Either logo's successful save overwrites this one timestamp.
	 */
	private static final String mTimestampFilename = "logo_ts.txt";

    /**
     * Constructor
     *
     * @param		aContext		Context
	 * @param		aListener		listener provided by client UI
     */
	public InitializationManager(Context aContext, InitializationManagerListener aListener) {

		// Two slots, indexed by the logo constants below.
		mHttpManager = new JHttpTaskManager( 2, this );

		mContext = aContext;
		mInitListener = aListener;

		mPlatform = ManifestData.getPlatform(aContext);
	}

	/**
	 * initL
	 *
	 * Notifies the listener that initialization is complete.
	 */
	public void initL() {
		
		NLog.d(KTag, "initL - start");
		
		if( mInitListener == null ) {
        	// make sure mInitListener is set
        	NLog.d(KTag, "initL - mInitListener is null");
			// Thrown only when the listener passed to the constructor was null.
			throw new NotYetBoundException();
		}

		// report completion right away
		mInitListener.onInitComplete(TError.KErrNone, "");
	}

	private void saveLogo(Bitmap aImg) {
		TError err = SdkUtils.saveImageToInternal(mContext, aImg, mLogoFilename);
		if (err == TError.KErrNone) {
			NFileUtils.SaveToInternalStorage(mContext, mTimestampFilename, String.valueOf(NDateTimeUtils.GetCurrentDateTime()) );
		}
	}

	private void saveLogoSmall(Bitmap aImg) {
		TError err = SdkUtils.saveImageToInternal(mContext, aImg, mLogoSmallFilename);
		if (err == TError.KErrNone) {
			NFileUtils.SaveToInternalStorage(mContext, mTimestampFilename, String.valueOf(NDateTimeUtils.GetCurrentDateTime()) );
		}
	}

	/**
	 * Returns null when the file is missing or its bytes do not decode.
	 */
	private Bitmap getLogo() {
		Bitmap img = null;
		byte[] datapool;
		datapool = NFileUtils.LoadByteArrayFromInternal(mContext, mLogoFilename);
		if( null!=datapool ) {
			img = BitmapFactory.decodeByteArray(datapool, 0, datapool.length);
		}
		return img;
	}

	private Bitmap getLogoSmall() {
		Bitmap img = null;
		byte[] datapool;
		datapool = NFileUtils.LoadByteArrayFromInternal(mContext, mLogoSmallFilename);
		if( null!=datapool ) {
			img = BitmapFactory.decodeByteArray(datapool, 0, datapool.length);
		}
		return img;
	}

	/**
	 * loadLastTimestamp
	 *
	 * Load last saved timestamp
	 *
	 * @return long
	 */
	private long loadLastTimestamp() {
		// -1 means the file was missing or did not hold a parsable long; needReload treats that as
		// needing a reload.
		long ts = -1;

		String s = NFileUtils.LoadFromInternalStorage(mContext, mTimestampFilename);
		if( s!=null && s != "" ) {
			try {
				// Convert String to long
				ts = Long.parseLong(s);
			} catch (Exception e) {
				// can't parse
			}
		}

		return ts;
	}

	private boolean needReload() {
		boolean ret = true;

		double differenceInWeek;

		long lastDl = loadLastTimestamp();
		if (lastDl == -1) {
			NLog.d(KTag, "Need to reloadLogo = true");
			ret = true;
		} else {
			long diff = System.currentTimeMillis() - lastDl;
			// The age in weeks is measured against System.currentTimeMillis; for example, 10 days
			// gives about 1.43, which forces a reload, while 3 days gives about 0.43.
			differenceInWeek = diff / (1000.0 * 60 * 60 * 24 * 7);

			// An age of exactly one week does not count; in that case a reload happens only if a
			// cached logo fails to load.
			if( differenceInWeek > 1 || getLogo()==null || getLogoSmall()==null ) {
				ret = true;
			}
			else {
				ret = false;
			}

			NLog.d(KTag, "Need to reloadLogo = " + ret);
		}

		return ret;
	}

	/**
	 * HTTP manager callback
	 *
	 * @param aHttpMgr
	 * @param aIndex
	 * @param aResponse
	 */
	@Override
	public void OnComplete(JHttpTaskManager aHttpMgr, int aIndex, JHttpResponse aResponse) {

		// A null response on either slot goes down this path.
		if( aResponse==null ) {
			// no response received
			if( mAlreadyFinished ) {
				mAlreadyFinished = false;
			}
			else {
				mAlreadyFinished = true;

				mInitListener.onInitComplete(TError.KErrNotFound, "");
			}
		} else if( aIndex == KHttpTaskIndexGetLogoImage || aIndex == KHttpTaskIndexGetLogoSmallImage) {
			// Decodes the whole response body.
			Bitmap img = BitmapFactory.decodeByteArray(aResponse.Content() , 0, aResponse.Content().length);

            if( aIndex == KHttpTaskIndexGetLogoImage ) {
				saveLogo(img);
			}
			else if( aIndex == KHttpTaskIndexGetLogoSmallImage ) {
				saveLogoSmall(img);
			}

			// only run the callback method when we get the big and small logo successfully
			// saveLogo and saveLogoSmall should save the timestamp
			if( getLogo() != null && getLogoSmall() != null ) {
				// Both cached files are checked, so if the other logo was already cached, each
				// completed download calls the listener.
				mInitListener.onInitComplete(TError.KErrNone, "");
			}
        }
    }

	/**
	 * JHttpTaskManager Callback
	 *
	 * @param aHttpMgr
	 * @param aIndex
	 */
	@Override
	public void OnProgress(JHttpTaskManager aHttpMgr, int aIndex, final double aProgress) {

	}

	/**
	 * JHttpTaskManager Callback
	 *
	 * @param aHttpMgr
	 * @param aIndex
	 */
	@Override
    public void OnCancelled(JHttpTaskManager aHttpMgr, int aIndex) {
		// A cancelled download does not notify the listener.
		NLog.d(KTag, "OnCancelled");
	}

}
