/*
 * Keeps a per-owner history of IMEI entries as a JSON array in private SharedPreferences, under a
 * key built from the stored owner label and passed through SecurePrefs encryption. loadHistory
 * reads and decrypts the array, and saveHistory puts new entries before the existing ones, drops
 * duplicates, caps the size and writes the array back. parseEntries and toJson convert between
 * JSON records and ImeiEntry using the same field keys, so stored and received records share one
 * shape. clearLegacyEntries hands matching preference keys to SecurePrefs.migrateValue. An
 * exception in loading yields an empty array; exceptions in saving or migrating are swallowed.
 */
package app.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImeiHistoryStore {
   /**
    * Preference file name and JSON field names, built once from fixed strings when the class
    * loads.
    */
   public static final String prefsName = Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  });
   public static final String keyImei = Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  });
   public static final String keyOwner = Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  });
   public static final String keyLabel = Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  });
   public static final String keyNote = Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  });
   public static final String keySource = Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  });
   public static final String keyAddedAt = Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  });
   public static final String keyStatus = Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  });
   public static final String keyExtra = Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  });

   /**
    * Any exception while reading, decrypting or parsing gives a new empty JSONArray instead.
    */
   public static JSONArray loadHistory(Context context) {
      try {
         SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
         String key = buildKey(context);
         StringFogImpl fogger = Decryptor.fogger;
         // The default string is used when nothing is stored under this owner's key.
         String stored = SecurePrefs.decrypt(prefs.getString(key, fogger.decrypt(new byte[] { 35, 107 }, new byte[] {  })));
         return new JSONArray(stored == null ? fogger.decrypt(new byte[] {  }, new byte[] {  }) : stored);
      } catch (Exception e) {
         return new JSONArray();
      }
   }

   public static void clearLegacyEntries(Application application) {
      try {
         SharedPreferences prefs = application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
         // Iterates over a copy of the key set rather than the map that getAll returns, while
         // migrateValue works on the same preferences.
         Iterator keys = (new ArrayList(prefs.getAll().keySet())).iterator();

         while(keys.hasNext()) {
            String key = (String)keys.next();
            StringFogImpl fogger = Decryptor.fogger;
            // Only keys starting with one fixed prefix are migrated; all other keys are left
            // alone.
            if (key.startsWith(fogger.decrypt(new byte[] {  }, new byte[] {  }))) {
               SecurePrefs.migrateValue(prefs, key);
            }
         }
      } catch (Exception e) {
         return;
      }
   }

   /**
    * A null context saves nothing.
    */
   public static void saveHistory(Context context, ArrayList entries) {
      if (context != null) {
         try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String key = buildKey(context);
            String stored = prefs.getString(key, (String)null);
            // Leave the stored value alone when it is encrypted but the key is unavailable
            if (stored != null && stored.startsWith(SecurePrefs.encryptedPrefix)) {
               Context appContext = SecurePrefs.appContext;
               if ((appContext == null ? null : SecureKeyStore.getKey(appContext)) == null) {
                  return;
               }
            }

            JSONArray existing = loadHistory(context);
            // IMEIs of the new entries already taken; the first entry with a given IMEI wins and
            // later ones in the list are dropped.
            HashSet<String> seen = new HashSet<>();
            JSONArray merged = new JSONArray();
            String owner = PrefsStore.getStoredLabel(context);
            Iterator iterator = entries.iterator();

            while(iterator.hasNext()) {
               ImeiEntry entry = (ImeiEntry)iterator.next();
               if (entry == null) {
                  continue;
               }

               String imei = entry.imei != null ? entry.imei : "";
               // New entries with a null or empty IMEI are skipped, while old records without an
               // IMEI are kept below.
               if (!imei.isEmpty() && !seen.contains(imei)) {
                  seen.add(imei);
                  JSONObject object = toJson(entry);
                  // Only new entries are stamped with the current owner label; old records keep
                  // whatever owner they had.
                  object.put(keyOwner, owner);
                  merged.put(object);
               }
            }

            // The cap of 1000 limits only how many old records are carried over; every new entry
            // is kept. With 1000 new entries, no old record survives.
            for (int i = 0; i < existing.length() && merged.length() < 1000; i++) {
               JSONObject object = existing.optJSONObject(i);
               if (object != null) {
                  String imei = object.optString(keyImei, "");
                  // An old record whose IMEI appears among the new entries is dropped, so the new
                  // version replaces it and moves to the front.
                  if (imei.isEmpty() || !seen.contains(imei)) {
                     merged.put(object);
                  }
               }
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            String newKey = buildKey(context);
            String json = merged.toString();
            String encoded = null;
            if (json != null) {
               // If encryption returns null, the plain JSON is stored instead.
               String encrypted = SecurePrefs.encrypt(json);
               encoded = encrypted != null ? encrypted : json;
            }

            // apply writes asynchronously, so a loadHistory right after may still see the old
            // value.
            editor.putString(newKey, encoded).apply();
         } catch (Exception e) {
            return;
         }
      }
   }

   // The history records of a server answer as entries (the same record keys as the store).
   public static ArrayList parseEntries(JSONArray array) {
      ArrayList list = new ArrayList();
      // A null array gives an empty list; items that are not objects are skipped, and missing
      // fields become empty strings.
      for(int i = 0; array != null && i < array.length(); ++i) {
         JSONObject o = array.optJSONObject(i);
         if (o == null) {
            continue;
         }
         ImeiEntry entry = new ImeiEntry();
         entry.imei = o.optString(keyImei, "");
         entry.label = o.optString(keyLabel, "");
         entry.note = o.optString(keyNote, "");
         entry.source = o.optString(keySource, "");
         entry.addedAt = o.optString(keyAddedAt, "");
         entry.status = o.optString(keyStatus, "");
         entry.extra = o.optString(keyExtra, "");
         list.add(entry);
      }
      return list;
   }

   /**
    * status and extra become empty strings when null. The other fields are put as they are, and
    * org.json removes a key whose value is null.
    */
   public static JSONObject toJson(ImeiEntry entry) throws JSONException {
      JSONObject object = new JSONObject();
      object.put(keyImei, entry.imei);
      object.put(keyLabel, entry.label);
      object.put(keyNote, entry.note);
      object.put(keySource, entry.source);
      object.put(keyAddedAt, entry.addedAt);
      object.put(keyStatus, entry.status == null ? "" : entry.status);
      object.put(keyExtra, entry.extra != null ? entry.extra : "");
      return object;
   }

   /**
    * The key is a fixed prefix plus the owner label, or a fixed default when the label is empty,
    * so each owner's history is stored separately.
    */
   public static String buildKey(Context context) {
      String owner = PrefsStore.getStoredLabel(context);
      StringBuilder builder = new StringBuilder();
      StringFogImpl fogger = Decryptor.fogger;
      return builder.append(fogger.decrypt(new byte[] {  }, new byte[] {  }))
              .append(owner.isEmpty() ? fogger.decrypt(new byte[] {  }, new byte[] {  }) : owner)
              .toString();
   }
}
