/*
 * Immutable pair of a request code and whether access was granted, so a receiver can match the
 * answer to the request that asked for it.
 */
package permission;

/**
 * The answer to a storage request, by the request code it was asked with.
 */
public class PermissionResult {

    private final int requestCode;
    private final boolean granted;

    public PermissionResult(int requestCode, boolean granted) {
        this.requestCode = requestCode;
        this.granted = granted;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isGranted() {
        return granted;
    }
}
