/*
 * Checks runtime permissions through ContextCompat. hasPermissions asks about each entry in turn
 * and stops at the first one that is not granted.
 */
package permissions.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class PermissionUtil
{
    public static boolean hasPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission in the list is granted.
     */
    public static boolean hasPermissions(Context context, List<String> permissions)
    {
        // An empty list has nothing to check, so it yields true.
        for (String permission : permissions)
        {
            if (!hasPermission(context, permission))
            {
                return false;
            }
        }
        return true;
    }
}
