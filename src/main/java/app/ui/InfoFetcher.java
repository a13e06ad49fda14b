/*
 * Supplies a ParsedResult on demand and may fail with JSON or license errors.
 */
package app.ui;

import org.json.JSONException;

public interface InfoFetcher {
    ParsedResult fetch() throws JSONException, LicenseException;
}
