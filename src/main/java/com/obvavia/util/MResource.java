package com.obvavia.util;

import android.content.Context;

/**
 * Finds a resource id by its type ("layout", "id", ...) and name in the running app's package.
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
