package com.selrorio.engine;

import org.json.JSONObject;

/**
 * Hands a named result to native code, with its JSON text or null when there is none.
 */
public class UniversalCallbackDispatcher
{
	public static void AddJSONCallback(String Name, JSONObject Json)
	{
		SDLActivity.nativeAddJSONCallback(Name, Json == null ? null : Json.toString());
	}
}
