/*
 * Immutable settings: an enabled flag, a label, a link and a dismissible flag, built from a JSON
 * string by fromJson. Keys are read with opt getters, so a missing key gives false or an empty
 * string. Any parse failure yields a disabled config with empty texts.
 */
package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import org.json.JSONObject;

public final class RemoteConfig {
	public final boolean enabled;
	public final String label;
	public final String link;
	public final boolean dismissible;

	public RemoteConfig(boolean enabled, String label, String link, boolean dismissible) {
		this.enabled = enabled;
		this.label = label != null ? label : "";
		this.link = link != null ? link : "";
		this.dismissible = dismissible;
	}

	/**
	 * Unlike the other constructor, this one stores a null label or link as given.
	 */
	public RemoteConfig(String label, String link, boolean enabled, boolean dismissible) {
		this.label = label;
		this.link = link;
		this.enabled = enabled;
		this.dismissible = dismissible;
	}

	public static RemoteConfig fromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			StringFogImpl fog = FogHolder.fog;
			return new RemoteConfig(
					obj.optBoolean(fog.decrypt(new byte[]{}, new byte[]{}), false),
					obj.optString(fog.decrypt(new byte[]{}, new byte[]{}), ""),
					obj.optString(fog.decrypt(new byte[]{}, new byte[]{}), ""),
					obj.optBoolean(fog.decrypt(new byte[]{}, new byte[]{}), false)
			);
		} catch (Exception ignored) {
			return new RemoteConfig(false, "", "", false);
		}
	}
}
