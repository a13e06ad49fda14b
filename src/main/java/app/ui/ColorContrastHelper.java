/*
 * Computes the relative luminance of RGB colors to pick a readable text color for a background. As
 * a ResetHandler, it also cancels a pending broadcast alarm and clears the app's shared
 * preferences.
 */
package app.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

public final class ColorContrastHelper implements ResetHandler {
  public static final ColorContrastHelper INSTANCE = new ColorContrastHelper();

  // sRGB channel (0..255) to linear light.
  public static double linearChannel(int channel) {
    double d = channel / 255.0;
    // Dark channels use the linear segment below the 0.03928 cutoff, and brighter ones use the
    // power curve. For example, channel 0 gives 0.0 and channel 255 gives d = 1.0, which yields
    // 1.0.
    return d <= 0.03928 ? d / 12.92 : Math.pow((d + 0.055) / 1.055, 2.4);
  }

  // Picks near-black or white text, whichever contrasts more with the given color.
  public static int contrastingTextColor(int color) {
    double black = luminance(Color.BLACK);
    double background = luminance(color);
    // The contrast ratio is (lighter + 0.05) / (darker + 0.05). Black has luminance 0, so against
    // white this gives 1.05 / 0.05 = 21.
    double blackContrast = (Math.max(black, background) + 0.05) / (Math.min(black, background) + 0.05);
    double white = luminance(Color.WHITE);
    double backgroundAgain = luminance(color);
    // On a tie the dark constant wins, because the comparison is >=.
    return blackContrast >= (Math.max(white, backgroundAgain) + 0.05) / (Math.min(white, backgroundAgain) + 0.05) ? -16119286 : Color.WHITE;
  }

  public static ColorContrastHelper create() {
    return new ColorContrastHelper();
  }

  // Relative luminance of an RGB color.
  public static double luminance(int color) {
    // Masking drops the alpha byte. The three weights sum to 1, so white gives exactly 1.0.
    double red = linearChannel(color >> 16 & 0xff) * 0.2126;
    double redGreen = linearChannel(color >> 8 & 0xff) * 0.7152 + red;
    return linearChannel(color & 0xff) * 0.0722 + redGreen;
  }

  public void cancelReminders(Context context) {
    try {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
      Class<?> receiverClass = UiHelper.listLoader;
      // FLAG_IMMUTABLE is only available and added from API 23.
      int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
      // The request code and receiver class must match the ones used when the alarm was scheduled,
      // or cancel finds nothing. A null receiver class skips the cancel.
      PendingIntent intent = receiverClass == null ? null : PendingIntent.getBroadcast(context, OrderSync.REQUEST_CODE, new Intent(context, receiverClass), flags);
      if (alarmManager != null && intent != null) {
        alarmManager.cancel(intent);
      }
    } catch (Exception ignored) {
    }
    // Clearing runs in its own try, so a failed alarm cancel still wipes preferences.
    try {
      context.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    } catch (Exception ignored) {
    }
  }
}
