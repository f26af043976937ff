// Stand-in for Crosswalk's preferences (org.xwalk.core), which no registry serves: it keeps the
// values it is given.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {

	private static final Map<String, Boolean> values = new HashMap<String, Boolean>();

	public static synchronized void setValue (String key, boolean enabled) {
		values.put(key, enabled);
	}
}
