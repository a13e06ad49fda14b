package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import app.ui.RemoteConfigLoader;
import app.ui.ResultExplanations;

/**
 * The remote config as it is kept (the JSON of the last fetch) applied to the result explanations: a text per
 * language, or one text for every language; a new config replaces the old explanations.
 */
public class HttpRemoteConfigTest {

    @Test
    public void storedConfigFillsTheExplanationsByLanguage() throws Exception {
        RemoteConfigLoader.applyConfig(new JSONObject("{\"explanations\":{\"OLD\":\"gone\"}}"));
        RemoteConfigLoader.applyConfig(new JSONObject().put("version", "7").put("explanations", new JSONObject()
                .put("LOCKED", new JSONObject().put("en", "Locked to a carrier").put("ar", "مقفل"))
                .put("CLEAN", "No report")));

        assertTrue(ResultExplanations.configLoaded);
        assertEquals("Locked to a carrier", ResultExplanations.lookup("LOCKED", "en"));
        assertEquals("مقفل", ResultExplanations.lookup("LOCKED", "ar"));
        assertEquals("No report", ResultExplanations.lookup("CLEAN", "ar"));
        assertNull(ResultExplanations.lookup("OLD", "en"));
        assertEquals("7", RemoteConfigLoader.token);
    }
}
