package id.co.raltatec.android.analytics;

/**
 * Analytics event names shared by all channels. Each constant carries the wire name returned by
 * toString, which fromString maps back, so the strings must stay unique ignoring case or a lookup
 * returns the earlier constant.
 */
public enum TEvent {

    /***
     *   Custom Event
     */
    KCustom("ms_custom"),

    /***
     *  Activate Event
     */
    KActivateApp("ms_activate_app"),

    /***
     *  Deactivate Event
     */
    KDeactivateApp("ms_deactivate_app"),

    /***
     *  Register Event
     */
    KCompleteRegistration("ms_complete_registration"),

    /***
     *   Social Login Event
     */
    KSocialLogin("ms_social_network_login"),

    /***
     *  Update Event
     */
    KUpdate("ms_update"),

    /***
     *  Payment Info Event
     */
    KAddPaymentInfo("ms_add_payment_info"),

    /***
     *   Add To Cart Event
     */
    KAddToCart("ms_add_to_cart"),

    /***
     *  Add To Wish List Event
     */
    KAddToWishList("ms_add_to_wish_list"),

    /***
     *   Start Payment CheckOut Event
     */
    KInitPaymentCheckout("ms_init_payment_checkout"),

    /***
     *   Completed Payment Event
     */
    KCompletePayment("ms_complete_payment"),

    /***
     *  Purchase Received Event
     */
    KPurchase("ms_purchase"),

    /***
     *  Use Credits Event
     */
    KConsumeCredits("ms_consume_credits"),

    /***
     *  Complete Tutorial Event
     */
    KCompleteTutorial("ms_complete_tutorial"),

    /***
     *  Rate Event
     */
    KRate("ms_rate"),

    /***
     *  Event Like
     */
    KLike("ms_like"),

    /***
     *   Event DisLike
     */
    KDislike("ms_dislike"),

    /***
     *   Event View
     */
    KView("ms_view"),

    /***
     *  Event Share
     */
    KShare("ms_share"),

    /***
     *  Event Search
     */
    KSearch("ms_search"),

    /***
     *  Unlock Achievement Event
     */
    KUnlockAchievement("ms_unlock_achievement"),

    /***
     *   Event Use Item
     */
    KUseItem("ms_use"),

    /***
     *   Event Level
     */
    KAchieveLevel("ms_achieve_level"),

    /***
     *   Event Rewarded
     */
    KRewarded("ms_rewarded"),

    /***
     *   Event Character Creation
     */
    KCharacterCreation("ms_character_creation"),

    /***
     *   Invite Event
     */
    KInvite("ms_invite"),

    /***
     *   Login Event
     */
    KLogin("ms_login"),

    /***
     *   Logout Event
     */
    KLogout("ms_logout"),

    /***
     *   Book Event
     */
    KBook("ms_book"),

    /***
     *   Event Engage
     */
    KEngage("ms_engage"),

    /***
     *   Event Re-engage
     */
    KReengage("ms_re_engage"),

    /***
     *   Event Display
     */
    KDisplay("ms_display"),

    /***
     *   Event Navigate
     */
    KNavigate("ms_navigate"),

    /***
     *   Event Select
     */
    KSelect("ms_select"),

    /***
     *   Activity Start Event
     */
    KActivityStart("ms_activity_start"),

    /***
     *   Activity End Event
     */
    KActivityEnd("ms_activity_end"),

    /***
     *   Event Click
     */
    KClick("ms_click"),

    /***
     *   Activity Resume Event
     */
    KActivityResume("ms_activity_resume"),

    /***
     *   Activity Pause Event
     */
    KActivityPause("ms_activity_pause"),

    /***
     *   Mission Starts Event
     */
    KMissionStart("ms_mission_start"),

    /***
     *   Mission Completed Event
     */
    KMissionComplete("ms_mission_complete"),

    /***
     *  First Purchase Event
     */
    KFirstPurchase("ms_first_purchase");

    /**
     * Fixed at construction, so the name of a constant never changes at runtime.
     */
    private final String mEventName;

    private TEvent(String event) {
        mEventName = event;
    }

    /**
     * Returns the wire name rather than the constant name, so KAddToCart prints as
     * "ms_add_to_cart"; fromString and channel default mappings depend on this.
     */
    @Override
    public final String toString() {
        return mEventName;
    }

    /**
     * Reverse lookup by wire name, case-insensitive, so "MS_LOGIN" resolves to KLogin. Null or an
     * unknown name returns null, and callers must check for it.
     */
    public static TEvent fromString(final String value) {
        if (value != null) {
            // iterate them all
            for (TEvent e : TEvent.values()) {
                // Compares against toString, not name(), so "KLogin" itself does not match.
                if (value.compareToIgnoreCase(e.toString()) == 0) {
                    return e;
                }
            }
        }
        return null;
    }
}
