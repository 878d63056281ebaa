/*
 * Stores and reads string settings in a private SharedPreferences file chosen by name.
 * saveSettingNote writes a whole map in one edit, and getSettingNote reads one key back.
 */
package permissions.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Settings kept in a SharedPreferences file.
 */
public class CommonUtil
{
    public static void saveSettingNote(Context context, String file, Map<String, String> map)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply writes to disk in the background, but later reads in this process already see the
        // new values.
        editor.apply();
    }

    /**
     * "0" when the key was never saved.
     */
    public static String getSettingNote(Context context, String file, String key)
    {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "0");
    }
}
