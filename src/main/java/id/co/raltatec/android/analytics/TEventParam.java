package id.co.raltatec.android.analytics;

/**
 * Event parameter keys shared by all channels. The wire names must stay unique ignoring case,
 * since fromString returns the first match in declaration order.
 */
public enum TEventParam {
    /***
     * Unknown Param
     */
    KUnknown("ms_unknown"),
    /***
     *  ID Param
     */
    KId("ms_id"),
    /***
     *  Content Type Param
     */
    KType("ms_type"),
    /***
     *  Content Name Param
     */
    KItemName("ms_item_name"),
    /***
     *   Description Param
     */
    KDescription("ms_description"),
    /***
     * Number Item Param
     */
    KNumItems("ms_num_items"),
    /***
     * Maximum Number Of Items Param
     */
    KNumMaxItems("ms_max_items"),
    /***
     * Price Param
     */
    KPrice("ms_price"),
    /***
     * Currency Param
     */
    KCurrency("ms_currency"),
    /***
     * Level Param
     */
    KLevel("ms_level"),
    /***
     * Maximum Rating Param
     */
    KMaxRating("ms_max_rating"),
    /***
     * Payment Information Available Param
     */
    KPaymentInfoAvailable("ms_payment_info_available"),
    /***
     * Registration Method Param
     */
    KRegistrationMethod("ms_registration_method"),
    /***
     * Search String Param
     */
    KSearchString("ms_search_string"),
    /***
     * Is Success Param
     */
    KSuccess("ms_success"),
    /***
     * Medium Param
     */
    KMedium("ms_medium"),
    /***
     * Category Param
     */
    KCategory("ms_category"),
    /***
     * Position Param
     */
    KPosition("ms_position"),
    /***
     * Channel Param
     */
    KChannel("ms_channel"),
    /***
     * User ID Param
     */
    KUserId("ms_user_id"),
    /***
     * User Name Param
     */
    KUserName("ms_user_name"),
    /***
     * Email Param
     */
    KEmail("ms_email"),
    /***
     * Event Param
     */
    KEvent("ms_event"),
    /***
     * Page Param
     */
    KPage("ms_page"),
    /***
     * Tab Param
     */
    KTab("ms_tab"),
    /***
     *  Value Param
     */
    KValue("ms_value"),
    /***
     * Label Param
     */
    KLabel("ms_label"),
    /***
     * Location Param
     */
    KLocation("ms_location"),
    /***
     * Multiple Ids Param
     */
    KMultiIds("ms_multi_ids"),
    /***
     * Server Id Param
     */
    KServerId("ms_server_id"),
    /***
     * Product Id Param
     */
    KProductId("ms_product_id"),
    /***
     * Reason Param
     */
    KReason("ms_reason"),
    /***
     * Datetime Param
     */
    KDatetime("ms_datetime"),
    /***
     * Duration Param
     */
    KDuration("ms_duration");

    private final String mValue;

    private TEventParam(final String param) {
        mValue = param;
    }

    /**
     * Returns the wire key, such as "ms_price", which channels use as the fallback key when they
     * have no native equivalent.
     */
    @Override
    public final String toString() {
        return mValue;
    }

    /**
     * Case-insensitive reverse lookup by wire key. Null or an unrecognised key yields null rather
     * than KUnknown.
     */
    public static TEventParam fromString(final String value) {
        if (value != null) {
            // iterate them all
            for (TEventParam e : TEventParam.values()) {
                if (value.compareToIgnoreCase(e.toString()) == 0) {
                    return e;
                }
            }
        }
        return null;
    }
}
