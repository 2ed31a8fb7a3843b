package id.co.raltatec.android.sdk.common;

public class SupportedPlatforms {

    public enum PlatformType {
        PLATFORM_RALTATEC(0),
        PLATFORM_OMOGAMES(1),
        PLATFORM_OMOPLAY(2),
        PLATFORM_MOCHIGAMES(3),
        PLATFORM_CASINO(4);


        /**
         * Set per constant and independent of ordinal(), although the two currently match. The
         * table lookup uses value(), not ordinal().
         */
        private final int mIndex;

        PlatformType(int index) {
            mIndex = index;
        }

        public final int value() {
            return mIndex;
        }

        /**
         * Maps a stored index to a type. null and unknown values both yield PLATFORM_RALTATEC, so
         * this never returns null.
         */
        public static PlatformType fromValue(Integer value) {
            PlatformType result = PLATFORM_RALTATEC;

            // Switching on a null Integer would unbox it and throw NullPointerException, so null
            // is handled before the switch.
            if (value == null) {
                result = PLATFORM_RALTATEC;
            } else {
                // Example: fromValue(3) hits case 3 and returns PLATFORM_MOCHIGAMES, while
                // fromValue(7) or fromValue(-1) falls through to default.
                switch (value) {
                    case 0:
                        result = PlatformType.PLATFORM_RALTATEC;
                        break;
                    case 1:
                        result = PlatformType.PLATFORM_OMOGAMES;
                        break;
                    case 2:
                        result = PlatformType.PLATFORM_OMOPLAY;
                        break;
                    case 3:
                        result = PlatformType.PLATFORM_MOCHIGAMES;
                        break;
                    case 4:
                        result = PlatformType.PLATFORM_CASINO;
                        break;
                    default:
                        result = PlatformType.PLATFORM_RALTATEC;
                }
            }

            return result;
        }
    }
    /**
     * Holds one platform's values. The fields have no setters, so each keeps its constructor value
     * for the object's lifetime.
     */
    public static class Platform {
        private String mName = null;
        private String mKey = null;
        private String mDomainName = null;
        private String mApiAddress = null;
        private String mTopupPageUrl = null;
        private String mAccountPrefix = null;
        private String mSupportChatId = null;
        private String mSupportEmailAddress = null;
        private String mSupportPhoneNumber = null;
        private String mLogoUrl = null;
        private String mLogoSmallUrl = null;
        private String mCopyright = null;

        /**
         * All twelve arguments are positional Strings, so swapping two in a new table row still
         * compiles but silently mislabels both values.
         */
        public Platform(String name, String key, String domainName, String apiAddress, String topupPageUrl, String accountPrefix, String supportChatId, String supportEmailAddress, String supportPhoneNumber, String aLogoUrl, String aLogoSmallUrl, String aCopyright) {
            mName = name;
            mKey = key;
            mDomainName = domainName;
            mApiAddress = apiAddress;
            mTopupPageUrl = topupPageUrl;
            mAccountPrefix = accountPrefix;
            mSupportChatId = supportChatId;
            mSupportEmailAddress = supportEmailAddress;
            mSupportPhoneNumber = supportPhoneNumber;
            mLogoUrl = aLogoUrl;
            mLogoSmallUrl = aLogoSmallUrl;
            mCopyright = aCopyright;
        }

        public String getName() {
            return mName;
        }

        public String getKey() {
            return mKey;
        }

        public String getDomainName() { return mDomainName; }

        public String getApiAddress() {
            return mApiAddress;
        }

        public String getTopupPageUrl() {
            return mTopupPageUrl;
        }

        public String getAccountPrefix() {
            return mAccountPrefix;
        }

        public String getSupportChatId() {
            return  mSupportChatId;
        }

        public String getSupportEmailAddress() {
            return  mSupportEmailAddress;
        }

        public String getSupportPhoneNumber() {
            return  mSupportPhoneNumber;
        }

        public String getLogoUrl() { return mLogoUrl; }

        public String getLogoSmallUrl() { return mLogoSmallUrl; }

        public String getCopyright() { return mCopyright; }
    }

    /**
     * Created during class initialization. Its table is the only Platform data getPlatform reads,
     * and all five rows share the same API address.
     */
    private static final SupportedPlatforms mInstance = new SupportedPlatforms();
    // indexed by PlatformType.value()
    private Platform[] mSupportedPlatforms = new Platform[]{
            new Platform("Northwind Games", "raltatec", "northwind-games.example", "https://api.northwind.example/v1", "https://northwind.example/v1/billing/product/other", "MG", "northwind_cs", "support@northwind-games.example", "+00 00 00000001","http://northwind.example/images/northwind-small.png","http://northwind.example/images/northwind-footer.png","Copyright© 2016 Northwind Games"),
            new Platform("Bluefin Games", "omogames", "bluefin.example", "https://api.northwind.example/v1", "https://bluefin.example/v1/billing/product/other", "OG", "cs_bluefin", "support@bluefin.example", "+00 00 00000001","http://bluefin.example/images/logo-bluefin.png","http://bluefin.example/images/logo-bluefin-small.png","Copyright© 2016 Bluefin Games"),
            new Platform("Redleaf Play", "omoplay", "redleaf.example", "https://api.northwind.example/v1", "https://redleaf.example/v1/billing/product/other", "OG", "cs_redleaf", "support@redleaf.example", "+00 00 00000001", "http://redleaf.example/images/logo-redleaf.png" , "http://redleaf.example/images/logo-redleaf-small.png","Copyright© 2016 Redleaf Play"),
            new Platform("Sunpeak Games", "mochi", "sunpeak.example",  "https://api.northwind.example/v1", "https://sunpeak.example/v1/billing/product/other", "MC", "cs_sunpeak", "support@sunpeak.example", "+00 00 00000001","http://bluefin.example/images/logo-bluefin.png","http://bluefin.example/images/logo-bluefin-small.png","Copyright© 2016 Sunpeak Games"),
            new Platform("Card Palace", "capsaroyale", "cardpalace.example",  "https://api.northwind.example/v1", "https://bluefin.example/v1/billing/product/other", "CR", "cs_cardpalace", "support@cardpalace.example", "+00 00 00000002","http://bluefin.example/images/logo-casino.png","http://bluefin.example/images/logo-casino-small.png","Copyright© 2016 Card Palace")
    };

    /**
     * Private, so mInstance is the only instance and its table the only table.
     */
    private SupportedPlatforms(){}

    /**
     * Looks up by platform.value(), so PLATFORM_MOCHIGAMES (3) returns the fourth row, and each
     * call for a type returns the same shared object. A type with no matching row throws
     * ArrayIndexOutOfBoundsException, and a null argument throws NullPointerException.
     * ManifestData passes the result of fromValue, which is never null.
     */
    public static Platform getPlatform(PlatformType platform) {
        return mInstance.mSupportedPlatforms[platform.value()];
    }
}
