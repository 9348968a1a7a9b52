/*
 * Stores one login as a JSON string under a single preferences key and reads it back; each save
 * replaces the previous account.
 */
package utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remembered login: {"username", "password", "userType"} in the app's preferences.
 */
public class SavedAccountStore {

    private static final String PREFS = "saved_account";
    private static final String KEY = "account";

    public static void saveAccount(Context context, String username, String password, String userType) {
        JSONObject account = new JSONObject();
        try {
            account.put("username", username);
            account.put("password", password);
            account.put("userType", userType);
        } catch (JSONException e) {
            // put's checked JSONException is rethrown unchecked, so callers of saveAccount handle
            // no JSON errors.
            throw new IllegalStateException(e);
        }
        // apply writes to disk in the background, while load sees the new value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, account.toString()).apply();
    }

    /** The saved account; an empty object when none was saved. */
    public static JSONObject load(Context context) throws JSONException {
        // The "{}" default gives an empty object when nothing was saved; a malformed stored string
        // throws JSONException.
        return new JSONObject(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "{}"));
    }
}
