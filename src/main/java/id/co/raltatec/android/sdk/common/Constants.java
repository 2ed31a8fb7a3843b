/*
 * Holds the SDK's shared constants in one class that cannot be instantiated: int codes, string
 * keys, tag strings, bit flags and two timeouts. Each blank-line group uses its own naming prefix.
 * Values are unique only within a group, not across groups, so a value means something only
 * together with the group it came from. Every field is a static final primitive or String literal,
 * so Java inlines it into the code that reads it. Changing a value therefore means rebuilding that
 * code as well.
 */
package id.co.raltatec.android.sdk.common;

public final class Constants {

    /**
     * UIType has one constant, so a switch over it has only LoginUI to handle. New constants take
     * ordinals in declaration order, so append rather than insert if ordinals are ever stored.
     */
    public enum UIType {
        LoginUI
    }

    /**
     * Int codes that are all distinct within this group, so a switch on them compiles without
     * duplicate case labels. The numbering jumps from 9 to 16, and 0 is taken by
     * KMgNoneRequestCode, so a new code must avoid every value already listed.
     */
    public static final int KMgNoneRequestCode = 0;
    public static final int KMgLoginRequestCode = 1;
    public static final int KMgAuthenticationRequestCode = 2;
    public static final int KMgServerSelectionRequestCode = 3;
    public static final int KMgSwitchAccountRequestCode = 4;
    public static final int KMgVerifyGuestAccountRequestCode = 5;
    public static final int KMgOnSwitchAccountVerifyGuestRequestCode = 6;
    public static final int KMgOnLogoutVerifyGuestRequestCode = 7;
    public static final int KMgOnLoginVerifyGuestRequestCode = 8;
    public static final int KMgOnTopupVerifyGuestRequestCode = 9;
    public static final int KMgWebViewRequestCode = 16;
    public static final int KMgTopupWebViewRequestCode = 17;
    public static final int KMgUserProfileWebViewRequestCode = 18;
    public static final int KMgTopupRequestCode = 19;
    public static final int KMgPermissionsRequestCode = 20;
    public static final int KMgSupportWebViewRequestCode = 21;
    public static final int KMgAutomaticLoginRequestCode = 22;
    public static final int KMgSmartlockStoreRequestCode = 23;
    public static final int KMgSmartlockRetrieveRequestCode = 24;
    public static final int KMgUserCenterRequestCode = 25;

    /**
     * String keys built as dotted names under one shared package-style prefix plus a feature
     * segment such as topup or webview. This keeps them distinct from each other and from keys
     * outside that prefix.
     */
    public static final String KMgRequestCode = "id.co.raltatec.android.sdk.requestCode";
    public static final String KMgPaymentChannels = "id.co.raltatec.android.sdk.paymentchannels";
    public static final String KMgShowGooglePaymentChannels = "id.co.raltatec.android.sdk.paymentchannels.google.visible";
    public static final String KMgShowOtherPaymentChannels = "id.co.raltatec.android.sdk.paymentchannels.others.visible";
    public static final String KMgUpdateCredentialsMode = "id.co.raltatec.android.sdk.registration.updateCredentialsMode";
    public static final String KMgModalMode = "id.co.raltatec.android.sdk.modalMode";

    public static final String KMgTransferFromBank = "id.co.raltatec.android.sdk.topup.fromBank";
    public static final String KMgTransferFromAccount = "id.co.raltatec.android.sdk.topup.fromAccount";
    public static final String KMgTransferDenomination = "id.co.raltatec.android.sdk.topup.transferAmount";
    public static final String KMgTransferInstruction = "id.co.raltatec.android.sdk.topup.transferInstruction";

    public static final String KMgTransactionId = "id.co.raltatec.android.sdk.topup.txnid";
    public static final String KMgTopupDenomination = "id.co.raltatec.android.sdk.topup.denomination";
    public static final String KMgTopupInGameValue = "id.co.raltatec.android.sdk.topup.inGameValue";
    public static final String KMgTopupSku = "id.co.raltatec.android.sdk.topup.sku";
    public static final String KMgVisibleView = "id.co.raltatec.android.sdk.topup.view.visible";
    public static final String KMgTopupPointAmount = "id.co.raltatec.android.sdk.topup.pointAmount";
    public static final String KMgTopupOtherParam = "id.co.raltatec.android.sdk.topup.otherParam";
    public static final String KMgOperatorField = "id.co.raltatec.android.sdk.topup.operator";
    public static final String KMgCharLevel = "id.co.raltatec.android.sdk.topup.characterLevel";
    public static final String KMgSanitizePhoneNumber = "id.co.raltatec.android.sdk.phone.sanitizeNumber";
    public static final String KMgLoginSource = "id.co.raltatec.android.sdk.login.source";
    public static final String KMgLoginFromPlayNow = "id.co.raltatec.android.sdk.login.from.click.and.play";
    public static final String KMgLoginEnabledFlags = "id.co.raltatec.android.sdk.login.enabledflags";
    public static final String KMgFullScreenFlags = "id.co.raltatec.android.sdk.login.fullscreen";


    /**
     * KMgWebviewHttpMethod is only a key name; the numeric method values it can pair with are the
     * KHttpMethod constants further down.
     */
    public static final String KMgWebviewUrl = "id.co.raltatec.android.sdk.webview.url";
    public static final String KMgWebviewEnableCache = "id.co.raltatec.android.sdk.webview.enableCache";
    public static final String KMgWebviewHttpMethod = "id.co.raltatec.android.sdk.webview.httpMethod";
    public static final String KMgWebviewData = "id.co.raltatec.android.sdk.webview.data";
    public static final String KMgWebviewReload = "id.co.raltatec.android.sdk.webview.reload";


    public static final String KInterstitialAdsAfterLogin = "after_login";


    /**
     * KSocialOther is "other", the same string as KItemOther, KAchievementOther and
     * KInGameCurrencyOther, so equals() alone cannot tell which group an "other" came from.
     */
    public static final String KSocialFacebook = "facebook";
    public static final String KSocialGoogle = "google";
    public static final String KSocialInstagram = "instagram";
    public static final String KSocialTwitter = "twitter";
    public static final String KSocialOther = "other";


    public static final String KSPlatformDefault = "default";
    public static final String KSPlatformNative = "native";
    public static final String KSPlatformWeb = "web";


    /**
     * KLoginPlayNow and KLoginPlatform are capitalized while KLoginSmartlock is lowercase.
     * String.equals is case-sensitive, so compare against the constant rather than a retyped
     * literal.
     */
    public static final String KLoginPlayNow = "PlayNow";
    public static final String KLoginPlatform = "Platform";
    public static final String KLoginSmartlock = "smartlock";


    /**
     * "rare" and "pet" also appear as KAchievementRareItem and KAchievementPet, so an item tag
     * identifies a category only when read as an item tag.
     */
    public static final String KItemWeapon = "weapon";
    public static final String KItemEnchantment = "enchantment";
    public static final String KItemArmor = "armor";
    public static final String KItemJewel = "jewel";
    public static final String KItemMaterial = "material";
    public static final String KItemTool = "tool";
    public static final String KItemRare = "rare";
    public static final String KItemConstume = "constume";
    public static final String KItemMountt = "mount";
    public static final String KItemPet = "pet";
    public static final String KItemSkill = "skill";
    public static final String KItemGiftPack = "giftpack";
    public static final String KItemConsumables = "consumables";
    public static final String KItemGem = "gem";
    public static final String KItemOther = "other";


    public static final String KAchievementFriends = "friends";
    public static final String KAchievementGuild = "guild";
    public static final String KAchievementCompleteDungeon = "dungeon";
    public static final String KAchievementCompleteEvent = "event";
    public static final String KAchievementDefeatBoss = "boss";
    public static final String KAchievementVIP = "vip";
    public static final String KAchievementLeaderboard = "leaderboard";
    public static final String KAchievementRareItem = "rare";
    public static final String KAchievementPet = "pet";
    public static final String KAchievementTitle = "title";
    public static final String KAchievementOther = "other";


    /**
     * The bound variants are separate tag values, not a flag added to "gold" or "silver".
     */
    public static final String KInGameCurrencyGold = "gold";
    public static final String KInGameCurrencySilver = "silver";
    public static final String KInGameCurrencyBoundGold = "bound_gold";
    public static final String KInGameCurrencyBoundSilver = "bound_silver";
    public static final String KInGameCurrencyVoucher= "voucher";
    public static final String KInGameCurrencyTicket = "ticket";
    public static final String KInGameCurrencyOther = "other";

    //login
    public static final int KEnableLoginNone = 0x00000000;
    /**
     * Login flags are single bits so they can be combined with bitwise OR, e.g. Raltatec plus
     * Facebook is 0x1 | 0x2 = 0x3. A new flag must take the next unused bit, 0x10.
     */
    public static final int KEnableLoginRaltatec = 0x00000001;
    /**
     * Facebook takes bit 1 (0x2), so test a combined mask with (mask & KEnableLoginFacebook) != 0.
     * An equality test would fail for a mask of 0x3.
     */
    public static final int KEnableLoginFacebook = 0x00000002;
    public static final int KEnableLoginGooglePlus = 0x00000004;
    /**
     * 0x8 is the highest bit in use, so all four login flags together make 0xF.
     */
    public static final int KEnableLoginPlayNow = 0x00000008;

    //topup
    public static final int KEnableTopupNone = 0x00000000;
    /**
     * Topup flags use the same single-bit scheme: both enabled is 0x1 | 0x2 = 0x3, and
     * KEnableTopupNone (0) means neither bit is set.
     */
    public static final int KEnableTopupGoogleWallet = 0x00000001;
    public static final int KEnableTopupMGWallet = 0x00000002;

    //http
    public static final int KHttpMethodGet = 0x01;
    /**
     * HTTP method codes are consecutive integers, not bits. 0x01 | 0x02 gives 0x03, which is
     * KHttpMethodOptions, so use them one at a time and compare with ==.
     */
    public static final int KHttpMethodPost = 0x02;
    public static final int KHttpMethodOptions = 0x03;
    public static final int KHttpMethodHead = 0x04;
    public static final int KHttpMethodPut = 0x05;
    public static final int KHttpMethodDelete = 0x06;

    /**
     * The connection and read timeouts are separate constants that happen to share one value, so
     * either can change without affecting the other.
     */
    public final static int KMgHttpConnectionTimeout = 10000;
    public final static int KMgHttpReadTimeout = 10000;

    /**
     * Private and empty, so with the final class no instance or subclass can exist and every
     * member is reached statically.
     */
    private Constants() {

    }
}
