/*
 * Runtime-permission glue for the scan: it runs doScanAfter23 when coarse location is held, and
 * otherwise either shows the activity's rationale dialog or asks the system directly. The system's
 * answer comes back through onRequestPermissionsResult, which starts the scan or falls back to
 * noLCPermission.
 */
package com.evlezo.view;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ALL")
final class SearchActivity2PermissionsDispatcher {
  /**
   * The only request code this class answers; onRequestPermissionsResult ignores any other.
   */
  private static final int REQUEST_DOSCANAFTER23 = 1;
  private static final String[] PERMISSION_DOSCANAFTER23 = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};
  private SearchActivity2PermissionsDispatcher() {
  }
  static void doScanAfter23WithPermissionCheck(SearchActivity2 target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOSCANAFTER23)) {
      target.doScanAfter23();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSCANAFTER23)) {
        target.requestLCPermission(new SearchActivity2DoScanAfter23PermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOSCANAFTER23, REQUEST_DOSCANAFTER23);
      }
    }
  }

  /**
   * A refusal calls noLCPermission only when the system would no longer show a rationale, meaning
   * never ask again. A plain refusal ends the flow silently.
   */
  static void onRequestPermissionsResult(SearchActivity2 target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOSCANAFTER23:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.doScanAfter23();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSCANAFTER23)) {
          target.noLCPermission();
        }
      }
      break;
      default:
      break;
    }
  }

  /**
   * Holds the activity weakly so a rationale dialog that outlives it does not keep it alive.
   * proceed does nothing once it is gone, and cancel ends the flow with no scan.
   */
  private static final class SearchActivity2DoScanAfter23PermissionRequest implements PermissionRequest {
    private final WeakReference<SearchActivity2> weakTarget;

    private SearchActivity2DoScanAfter23PermissionRequest(SearchActivity2 target) {
      this.weakTarget = new WeakReference<SearchActivity2>(target);
    }

    @Override
    public void proceed() {
      SearchActivity2 target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOSCANAFTER23, REQUEST_DOSCANAFTER23);
    }

    @Override
    public void cancel() {
    }
  }
}
