/*
 * Reads SDK settings from the app's manifest through the getString, getInt and getBoolean helpers
 * inherited from ManifestReader, and caches each one in a static field on first use. Every getter
 * follows the same pattern: if its field is still unset, it reads one key, optionally with a
 * default, and stores the result; then it returns the field. The cache is shared by the whole
 * process, so the Context argument is used only when a read happens. Later calls return the cached
 * value even if they pass a different Context.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;

public class ManifestData extends ManifestReader {
    private static final String KTag = "ManifestData";
    /**
     * Prefix for every manifest key read here except the one in getMarket; each key is this value
     * plus a suffix such as ".APP_ID".
     */
    private static final String MG_PACKAGE_NAME = "id.co.raltatec.android.sdk";

    /**
     * Passed as the default argument to getString by the three image getters.
     */
    private static final String DEFAULT_BG_LANDSCAPE = "bg_full_landscape";
    private static final String DEFAULT_BG_PORTRAIT = "bg_full_portrait";
    private static final String DEFAULT_IMG_GAME_LOGO = "ic_game_logo";


    /**
     * A null field means the value has not been read yet. Integer and Boolean are boxed so that
     * null can mean unread, separately from a real 0 or false.
     */
    private static String mProductId = null;
    private static String mGameName = null;
    private static String mAppId = null;
    private static String mAppSecret = null;
    private static String mGplusLicenseKey = null;
    private static Integer mPlatformIndex = null;
    private static Integer mTopupChannelLevel = null;
    private static Boolean mEnableGoogleWallet = null;
    private static Integer mOpenRatingLevel = null;
    private static Integer mOpenRatingLogin = null;
    private static Integer mMinRatingForGoogle = null;
    private static String mMarket = null;

    private static String mLandscapeBackgroundImg = null;
    private static String mPortraitBackgroundImg = null;
    private static String mGameLogoImg = null;

    public static String getProductId(Context aContext) {
        // This check also re-reads when the cached value is empty, so an empty result is fetched
        // again on every call until a non-empty one is stored. getAppId, getAppSecret and
        // getGplusLicenseKey behave the same way.
        if (mProductId == null || mProductId.length() == 0) {
            mProductId = getString(aContext, MG_PACKAGE_NAME + ".PRODUCT_ID");
        }

        return mProductId;
    }

    public static String getAppId(Context aContext) {
        if (mAppId == null || mAppId.length() == 0) {
            mAppId = getString(aContext, MG_PACKAGE_NAME + ".APP_ID");
        }

        return mAppId;
    }

    public static String getAppSecret(Context aContext) {
        if (mAppSecret == null || mAppSecret.length() == 0) {
            mAppSecret = getString(aContext, MG_PACKAGE_NAME + ".APP_SECRET");
        }

        return mAppSecret;
    }

    public static String getGplusLicenseKey(Context aContext) {
        String result = null;

        if (mGplusLicenseKey == null || mGplusLicenseKey.length() == 0) {
            mGplusLicenseKey = getString(aContext, MG_PACKAGE_NAME + ".google.plus.LICENSE_KEY");
        }

        result = mGplusLicenseKey;

        return result;
    }

    /**
     * PLATFORM is read only once, but the cached index is mapped to a SupportedPlatforms row on
     * every call.
     */
    public static SupportedPlatforms.Platform getPlatform(Context aContext) {
        SupportedPlatforms.PlatformType result = null;

        if (mPlatformIndex == null) {
            mPlatformIndex = getInt(aContext, MG_PACKAGE_NAME + ".PLATFORM");
        }

        // fromValue maps null or any unknown index to PLATFORM_RALTATEC, so a bad manifest value
        // falls back to that platform instead of failing.
        result = SupportedPlatforms.PlatformType.fromValue(mPlatformIndex);

        return SupportedPlatforms.getPlatform(result);
    }

    public static String getGameName(Context aContext) {
        // Only null triggers a read here, so an empty game name, once stored, is returned as-is
        // from then on.
        if (mGameName == null) {
            mGameName = getString(aContext, MG_PACKAGE_NAME + ".GAME_NAME");
        }

        return mGameName;
    }

    public static int getTopupChannelLevel(Context aContext) {
        if (mTopupChannelLevel == null) {
            // Passes -1 as the default, as do the three rating getters below, so -1 is the
            // fallback value for all four.
            mTopupChannelLevel = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_CHANNEL_LEVEL", -1);
        }

        return mTopupChannelLevel;
    }

    public static boolean getEnableGoogleWallet(Context aContext) {
        if (mEnableGoogleWallet == null) {
            // The default passed is true, unlike the -1 defaults of the int getters.
            mEnableGoogleWallet = getBoolean(aContext, MG_PACKAGE_NAME + ".ENABLE_GW", true);
        }

        return mEnableGoogleWallet;
    }

    public static String getFullLandscapeBackgroundImg(Context context) {
        if (mLandscapeBackgroundImg == null) {
            mLandscapeBackgroundImg = getString(context, MG_PACKAGE_NAME + ".LANDSCAPE_BACKGROUND", DEFAULT_BG_LANDSCAPE);
        }

        return mLandscapeBackgroundImg;
    }

    public static String getFullPortraitBackgroundImg(Context context) {
        if (mPortraitBackgroundImg == null) {
            mPortraitBackgroundImg = getString(context, MG_PACKAGE_NAME + ".PORTRAIT_BACKGROUND", DEFAULT_BG_PORTRAIT);
        }

        return mPortraitBackgroundImg;
    }

    public static String getGameLogoImg(Context context) {
        if (mGameLogoImg == null) {
            mGameLogoImg = getString(context, MG_PACKAGE_NAME + ".GAME_LOGO", DEFAULT_IMG_GAME_LOGO);
        }

        return mGameLogoImg;
    }

    public static int getOpenRatingLogin(Context aContext) {
        if (mOpenRatingLogin == null) {
            mOpenRatingLogin = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_RATING_LOGIN", -1);
        }

        return mOpenRatingLogin;
    }

    public static int getOpenRatingLevel(Context aContext) {
        if (mOpenRatingLevel == null) {
            mOpenRatingLevel = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_RATING_LEVEL", -1);
        }

        return mOpenRatingLevel;
    }

    public static int getMinimumRatingForGoogle(Context aContext) {
        if (mMinRatingForGoogle == null) {
            mMinRatingForGoogle = getInt(aContext, MG_PACKAGE_NAME + ".MIN_RATING_FOR_GOOGLE", -1);
        }

        return mMinRatingForGoogle;
    }

    public static String getMarket(Context context) {
        if (mMarket == null) {
            // The one key read without the SDK prefix, with "default" as its fallback.
            mMarket = getString(context, "AF_PRE_INSTALL_NAME", "default");
        }

        return mMarket;
    }

}
