package id.co.raltatec.android.sdk.common;

import id.co.raltatec.android.common.NLog;

/**
 * Finds resource ids by name without a Context, reading the fields of the generated R class by
 * reflection. It runs inside static initialisers, so it never throws: a missing name gives 0.
 */
public final class ViewUtil {
	private static final String KTag = "ViewUtil";
	/**
	 * Names are looked up in this R class only.
	 */
	private static final String KResourceClass = "id.co.raltatec.android.sdk.resources.R";

	private ViewUtil() {
	}

	public static int getStringId(String aName) {
		return getResourceId(KResourceClass, "string", aName);
	}

	/**
	 * For resources kept in another R class, e.g. a game's own.
	 */
	public static int getStringId(Class<?> aResourceClass, String aName) {
		return getResourceId(aResourceClass.getName(), "string", aName);
	}

	public static int getLayoutId(String aName) {
		return getResourceId(KResourceClass, "layout", aName);
	}

	public static int getId(String aName) {
		return getResourceId(KResourceClass, "id", aName);
	}

	public static int getDrawableId(String aName) {
		return getResourceId(KResourceClass, "drawable", aName);
	}

	public static int getColorId(String aName) {
		return getResourceId(KResourceClass, "color", aName);
	}

	public static int getAnimId(String aName) {
		return getResourceId(KResourceClass, "anim", aName);
	}

	private static int getResourceId(String aResourceClass, String aType, String aName) {
		try {
			// Reads a static int field of the nested class, e.g. getLayoutId("main") reads
			// R$layout.main. A missing class or field, or a field that is not an int, ends in the
			// catch.
			return Class.forName(aResourceClass + "$" + aType).getField(aName).getInt(null);
		} catch (Exception e) {
			// The warning shows only after NLog.turnLogOn.
			NLog.w(KTag, String.format("No %s resource named '%s'.", aType, aName), e);
			// 0 is never a valid resource id, so callers can test for it.
			return 0;
		}
	}
}
