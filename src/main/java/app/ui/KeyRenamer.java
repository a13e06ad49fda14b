/*
 * Holds a fixed table of JSON key renamings and rewrites the top-level keys of JSON text through
 * that table or any other map. The table is filled once during class initialization by
 * buildRenameMap, each key and value coming from a Decryptor.decrypt call on a pair of byte
 * arrays. The static block at the bottom then builds the reverse table by swapping every entry.
 * Callers pass renameMap to rename one way and inverseRenameMap to go back, so a renamed key
 * returns to its original name when no two entries share a value. Both tables are shared, mutable
 * static HashMaps.
 */
package app.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and all use
 * goes through the class.
 */
public abstract class KeyRenamer
{
    /**
     * Filled in its declaration, which runs before the static block below because static
     * initializers execute in textual order; the inverse built there relies on this map already
     * being complete.
     */
    public static final HashMap renameMap = buildRenameMap();
    /**
     * Assigned only in the static block, from the swapped entries of renameMap.
     */
    public static final HashMap inverseRenameMap;

    /**
     * Builds a new map on every call, one renaming per put with the key first. A put whose key
     * equals an earlier one replaces the earlier value, so the result holds at most 60 entries.
     */
    public static HashMap buildRenameMap()
    {
        HashMap map = new HashMap();
        // Both arguments come from Decryptor.decrypt on two byte arrays, and its output is stored
        // as returned, without checks for null or duplicates.
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        map.put(Decryptor.decrypt(new byte[] {  }, new byte[] {  }), Decryptor.decrypt(new byte[] {  }, new byte[] {  }));
        return map;
    }

    // Rewrites the top-level keys of a JSON object through the given map; keys without a mapping are kept.
    public static String renameKeys(String jsonString, HashMap renameMap)
    {
        // Null or whitespace-only input skips parsing and is returned unchanged.
        if(jsonString != null && !jsonString.trim().isEmpty())
            try
            {
                // Parsing throws for text that is not a JSON object, and the catch below then
                // leaves jsonString untouched, so malformed input comes back exactly as given. A
                // null renameMap fails at the first lookup of a non-empty object and takes the
                // same path.
                JSONObject jsonObj = new JSONObject(jsonString);
                JSONObject newJsonObj = new JSONObject();
                for(Iterator keys = jsonObj.keys(); keys.hasNext();)
                {
                    String key = (String)keys.next();
                    // Lookup is by exact key: with a map of "a" to "b", the input {"a":1,"c":2}
                    // becomes {"b":1,"c":2}. Only top-level keys are looked up; nested objects and
                    // arrays are copied as values with their inner keys unchanged.
                    String newKey = (String)renameMap.get(key);
                    if(newKey == null)
                        newKey = key;
                    // put replaces any value already stored under newKey. If two source keys end
                    // up with the same name, only the one iterated last survives. For example, "a"
                    // renamed to "c" while "c" is also present leaves a single "c".
                    newJsonObj.put(newKey, jsonObj.get(key));
                }

                // Reassigned only after the whole copy succeeds, so a failure part-way returns the
                // original text rather than a partial rewrite. The result is re-serialized, so the
                // input's spacing and layout are not kept.
                jsonString = newJsonObj.toString();
            }
            catch(Exception exception) { }
        // Returns either the rewritten text or the input unchanged, and the result does not tell
        // callers which of the two happened.
        return jsonString;
    }

    /**
     * Runs after renameMap's initializer has completed, so the full forward table is available to
     * invert here.
     */
    static 
    {
        HashMap invMap = new HashMap();
        Map.Entry entry;
        // The update clause inserts the swapped entry after the body has fetched it, so each entry
        // is added once with its value as the new key. If two keys of renameMap share a value, the
        // inverse keeps only one of them, and which one depends on HashMap iteration order. The
        // casts require every key and value to be a String.
        for(Iterator iterator = renameMap.entrySet().iterator(); iterator.hasNext(); invMap.put((String)entry.getValue(), (String)entry.getKey()))
            entry = (Map.Entry)iterator.next();

        // The field is set from a local map only after every entry has been swapped in.
        inverseRenameMap = invMap;
    }
}
