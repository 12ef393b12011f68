/*
 * Holds one runtime permission name together with the text explaining it to the user, which
 * PermissionHelper shows when the system asks for a rationale; the rationale may be null.
 */
package biz.bradavel.air4home.and.helper;

public class PermissionEntry {
    private String permission;
    public String rationale;

    private PermissionEntry() {

    }

    public PermissionEntry(String permission, String rationale) {
        this.permission = permission;
        this.rationale = rationale;
    }

    public String getRationale() {
        return rationale;
    }

    public String getPermission() {
        return permission;
    }
}
