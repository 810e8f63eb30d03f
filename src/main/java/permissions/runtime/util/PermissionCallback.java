package permissions.runtime.util;

public interface PermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied();
}
