/*
 * Static helper that concatenates two org.json arrays into a new one.
 */
package Util;

import org.json.JSONArray;
import org.json.JSONException;

public class JSON {

	/**
	 * 把两个JSONArray合并成一个新的数组，a在前b在后；a或b可以为null
	 */
	public static JSONArray joinJSONArray(JSONArray a, JSONArray b) {
		JSONArray union = new JSONArray();
		try {
			// The null check in the inner loop lets either input be null; if both are null, the
			// result is an empty array.
			for (JSONArray one : new JSONArray[] { a, b }) {
				for (int i = 0; one != null && i < one.length(); i++) {
					union.put(one.get(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException drops the partly built union, and callers get null.
			return null;
		}
		return union;
	}
}
