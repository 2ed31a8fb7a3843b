package id.co.raltatec.android.analytics;

/**
 * Bundle keys for user attributes. Channels read these exact strings from the Bundle passed to
 * setUserAttribute.
 */
public enum UserAttributes {

    /**
     * USER ID ATTRIBUTE
     */
    USER_ID("USER_ATTRIBUTES.ID"),

    /**
     * USER NAME ATTRIBUTE
     */
    USER_NAME("USER_ATTRIBUTES.USER_NAME"),

    /**
     * USER EMAIL ATTRIBUTE
     */
    USER_EMAIL("USER_ATTRIBUTES.USER_EMAIL"),

    /**
     * PRODUCT ID ATTRIBUTE
     */
    PRODUCT_ID("USER_ATTRIBUTES.PRODUCT_ID"),

    /**
     * LOGIN FROM ATTRIBUTE
     */
    LOGIN_FROM("USER_ATTRIBUTES.LOGIN_FROM"),

    /**
     * USER LEVEL ATTRIBUTE
     */
    LEVEL("USER_ATTRIBUTES.LEVEL"),

    /**
     * USER GENDER ATTRIBUTE
     */
    GENDER("USER_ATTRIBUTES.GENDER"),

    /**
     * USER AGE ATTRIBUTE
     */
    AGE("USER_ATTRIBUTES.AGE"),

    /**
     * GAME SERVER ATTRIBUTE
     */
    GAME_SERVER("USER_ATTRIBUTES.GAME_SERVER");

    private final String mValue;

    private UserAttributes(final String param) {
        mValue = param;
    }

    /**
     * The key is the prefixed string, such as "USER_ATTRIBUTES.ID", not the constant name.
     */
    @Override
    public final String toString() {
        return mValue;
    }
}
