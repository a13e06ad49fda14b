package app.ui;

/**
 * The sign-in answer: enabled = signed in; label = update mode ("none", "forced", other = optional);
 * title = the session id used by logout; extra = latest version; parentId = minimum version; token = the
 * update link; active = the password must be changed; name = the server message; breakLabel = the
 * error code; maxCount = the HTTP status.
 */
public final class ProfileData {
    public final boolean enabled;
    public final String label;
    public final String title;
    public final String extra;
    public final String parentId;
    public final String token;
    public final boolean active;
    public final String name;
    public final String breakLabel;
    public final int maxCount;

    public ProfileData(boolean enabled, String label, String title, String extra, String parentId, String token,
                       boolean active, String name, String breakLabel, int maxCount) {
        this.enabled = enabled;
        this.label = label != null ? label : "";
        this.title = title != null ? title : "";
        this.extra = extra != null ? extra : "";
        this.parentId = parentId != null ? parentId : "";
        this.token = token != null ? token : "";
        this.active = active;
        this.name = name != null ? name : "";
        this.breakLabel = breakLabel;
        this.maxCount = maxCount;
    }
}
