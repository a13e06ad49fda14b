/*
 * Turns a JSON array string into a list of immutable Item values. Entries lacking a title or a
 * positive quantity are dropped, and missing fields get defaults. The six field keys come from
 * StringDecryptor.fog on each element.
 */
package app.ui;

import java.util.ArrayList;

import org.json.JSONArray;

public final class Item {
  public final String title;
  public final String link;
  public final int priority;
  public final int quantity;
  public final int position;
  public final String description;

  public Item(String title, String link, int priority, int quantity, int position, String description) {
    this.title = title;
    this.link = link;
    this.priority = priority;
    this.quantity = quantity;
    this.position = position;
    this.description = description;
  }

  /**
   * Null or empty input gives an empty list. Any exception while parsing makes the result empty
   * too, never a partial list.
   */
  public static ArrayList<Item> parseList(String raw) {
    var items = new ArrayList<Item>();
    if (raw == null || raw.isEmpty()) return items;
    try {
      var arr = new JSONArray(raw);
      for (var i = 0; i < arr.length(); i++) {
        // Elements that are not JSON objects, such as numbers, strings or null, are skipped.
        var o = arr.optJSONObject(i);
        if (o == null) continue;
        // Decrypt the key strings
        var kTitle = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        var kQuantity = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        var kLink = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        var kPriority = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        var kPosition = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        var kDescription = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});

        var title = o.optString(kTitle, "").trim();
        var quantity = o.optInt(kQuantity, 0);
        // A missing quantity defaults to 0, so both a blank title and an absent or nonpositive
        // quantity skip the entry.
        if (title.isEmpty()) continue;
        if (quantity <= 0) continue;

        var link = UiHelper.optString(o, kLink, "").trim();
        // A blank or missing link falls back to the title.
        if (link.isEmpty()) link = title;

        var description = UiHelper.optString(o, kDescription, "").trim();
        var item = new Item(title, link, o.optInt(kPriority, 0), quantity,
            Math.max(0, o.optInt(kPosition, 0)), description);
        items.add(item);
      }
    } catch (Exception ignored) {
      // Drops any items already added before the failure.
      items.clear();
    }
    return items;
  }
}
