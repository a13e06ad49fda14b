/*
 * Checks JsonKeyMap.remapKeys, which takes JSON text and a map from old to new key names and
 * returns the text with the keys renamed.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import app.ui.JsonKeyMap;

/** The request/response key renaming: keys with an entry are renamed at every depth, the rest pass unchanged. */
public class HttpRulesTest {

    @Test
    public void keysAreRenamedInNestedObjectsAndArrays() throws Exception {
        Map<String, String> names = new HashMap<>();
        names.put("imei", "i");
        names.put("items", "l");
        // The input has imei at top level, inside the object in the items array and inside object
        // n; each becomes i and items becomes l, while note and n have no entry and keep their
        // names, so the top level still has three keys.
        String out = JsonKeyMap.remapKeys("{\"imei\":\"1\",\"items\":[{\"imei\":\"2\",\"note\":\"x\"}],\"n\":{\"imei\":3}}", names);
        JSONObject json = new JSONObject(out);
        assertEquals("1", json.getString("i"));
        assertEquals("2", json.getJSONArray("l").getJSONObject(0).getString("i"));
        assertEquals("x", json.getJSONArray("l").getJSONObject(0).getString("note"));
        assertEquals(3, json.getJSONObject("n").getInt("i"));
        assertEquals(3, json.length());
    }

    @Test
    public void textThatIsNotJsonPassesUnchanged() {
        Map<String, String> names = new HashMap<>();
        names.put("imei", "i");
        // Form-style text and a lone quoted string both come back untouched.
        assertEquals("imei=1", JsonKeyMap.remapKeys("imei=1", names));
        assertEquals("\"imei\"", JsonKeyMap.remapKeys("\"imei\"", names));
    }
}
