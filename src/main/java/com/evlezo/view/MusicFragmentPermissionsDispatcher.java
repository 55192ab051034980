/*
 * Runs MusicFragment.doMusicRefresh only when READ_EXTERNAL_STORAGE is granted. If the permission
 * is missing, the fragment either shows its rationale dialog, whose proceed asks the system, or
 * asks directly. The system's answer returns through onRequestPermissionsResult under request code
 * 0.
 */
package com.evlezo.view;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MusicFragmentPermissionsDispatcher {
  private static final int REQUEST_DOMUSICREFRESH = 0;

  private static final String[] PERMISSION_DOMUSICREFRESH = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

  private MusicFragmentPermissionsDispatcher() {
  }

  static void doMusicRefreshWithPermissionCheck(MusicFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOMUSICREFRESH)) {
      target.doMusicRefresh();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOMUSICREFRESH)) {
        target.requestSDPermission(new MusicFragmentDoMusicRefreshPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_DOMUSICREFRESH, REQUEST_DOMUSICREFRESH);
      }
    }
  }

  static void onRequestPermissionsResult(MusicFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOMUSICREFRESH:
        // A grant runs the refresh. A denial after which no rationale would be shown is treated as
        // "never ask again" and goes to noPermission.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.doMusicRefresh();
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOMUSICREFRESH)) {
                target.noPermission();
            }
        }
        break;
      default:
        break;
    }
  }

  private static final class MusicFragmentDoMusicRefreshPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so an open rationale dialog does not keep a destroyed fragment alive; proceed
     * does nothing once it is gone.
     */
    private final WeakReference<MusicFragment> weakTarget;

    private MusicFragmentDoMusicRefreshPermissionRequest(MusicFragment target) {
      this.weakTarget = new WeakReference<MusicFragment>(target);
    }

    @Override
    public void proceed() {
      MusicFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_DOMUSICREFRESH, REQUEST_DOMUSICREFRESH);
    }

    @Override
    public void cancel() {
    }
  }
}
