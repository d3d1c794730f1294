/*
 * Resolves an id at run time through Resources.getIdentifier in the context's own package, so code
 * can find resources by name.
 */
package com.tormerix.utils;

import android.content.Context;

/**
 * Looks a resource id up by its type and name, for code that does not see R.
 */
public class MResource {

    /** The id of resource type/name in the context's package, or 0 when there is none. */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
