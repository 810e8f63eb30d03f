package permissions.request.helper;

public interface PermissionCallback {

    void onGranted();

    void onDenied();
}
