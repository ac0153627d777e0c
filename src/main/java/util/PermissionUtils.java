/*
 * Answers permission questions from two sources: the permissions the app's manifest requests, read
 * through PackageManager, and the runtime grant state from ContextCompat. getRequestedPermissions
 * feeds missingPermissions, hasPermission and hasAllPermissions, which check declaration only.
 * hasGrantedPermissions alone checks whether each permission is actually granted.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

  /**
   * Returns null when the package lookup throws or when the package requests no permissions.
   */
  public static String[] getRequestedPermissions(Context context) {
    String[] s = null;
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      if (pi != null)
        s = pi.requestedPermissions;
    } catch (Exception e) {
      // permissions stay null
    }
    return s;
  }

  /**
   * Returns the given permissions not found among the requested ones; for example, with CAMERA
   * requested and CAMERA and RECORD_AUDIO asked, the result is RECORD_AUDIO. When no requested
   * list loads, the input array itself is returned.
   */
  public static String[] missingPermissions(Context context, String[] permissions) {
    ArrayList<String> l = new ArrayList<>();

    String[] appPermissions = getRequestedPermissions(context);
    if (appPermissions != null && appPermissions.length > 0) {
      List<String> asList = Arrays.asList(appPermissions);
      ArrayList<String> appPermissionList = new ArrayList<String>(asList);

      for (String s : permissions) {
        if (!appPermissionList.contains(s))
          l.add(s);
      }
    } else {
      // Nothing loaded, return all
      return permissions;
    }
    return l.toArray(new String[l.size()]);
  }

  public static boolean hasPermission(Context context, String permission) {
    String[] appPermissions = getRequestedPermissions(context);
    if (appPermissions != null && appPermissions.length > 0) {
      List<String> asList = Arrays.asList(appPermissions);
      ArrayList<String> appPermissionList = new ArrayList<String>(asList);

      return appPermissionList.contains(permission);
    }
    return false;
  }

  /**
   * Package info is read again for each permission, and an empty array gives true.
   */
  public static boolean hasAllPermissions(Context context, String[] permissions) {
    for (String s : permissions) {
      if (!hasPermission(context, s))
        return false;
    }
    return true;
  }

  /**
   * An empty array gives true, and the first permission that is not granted gives false.
   */
  public static boolean hasGrantedPermissions(Context context, String[] permissions) {
    for (String s : permissions) {
      // Permission was denied
      if (ContextCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
