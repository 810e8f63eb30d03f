// Stand-in for Nammu (pl.tajchert.nammu), which no registry serves: called members only.
package pl.tajchert.nammu;

public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
