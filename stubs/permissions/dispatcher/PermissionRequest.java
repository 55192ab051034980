// Stand-in for PermissionsDispatcher 3 (permissions.dispatcher): the answer to a rationale.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
