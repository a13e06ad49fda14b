package app.ui;

/**
 * The server's answer to a single check. flagged: the check went through; errCode: status such as
 * "pending"; code: result text; label: result class (colour); title: batch id; subtitle: message;
 * description: headline of the hero card; errMsg: error key. Strings are never null.
 */
public final class CheckResponse {
    public final boolean flagged;
    public final String errCode;
    public final String errMsg;
    public final String code;
    public final String label;
    public final String title;
    public final String subtitle;
    public final String description;

    public CheckResponse(boolean flagged, String errCode, String errMsg, String code, String label,
                         String title, String subtitle, String description) {
        this.flagged = flagged;
        this.errCode = errCode != null ? errCode : "";
        this.errMsg = errMsg != null ? errMsg : "";
        this.code = code != null ? code : "";
        this.label = label != null ? label : "";
        this.title = title != null ? title : "";
        this.subtitle = subtitle != null ? subtitle : "";
        this.description = description != null ? description : "";
    }
}
