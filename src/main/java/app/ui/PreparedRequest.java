package app.ui;

import java.util.LinkedHashMap;

/** The form part of a batch request: params sent with the batch, suffix added to each IMEI line. */
public final class PreparedRequest {
    public final String suffix;
    public final LinkedHashMap<String, String> params;

    public PreparedRequest(String suffix, LinkedHashMap<String, String> params) {
        this.suffix = suffix;
        this.params = params;
    }
}
