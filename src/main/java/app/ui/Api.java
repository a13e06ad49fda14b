package app.ui;

public final class Api {
    /** The order-reminder receiver (set by AppInitializer): OrderSync arms its alarm, cancelReminders cancels it. */
    public static volatile Class<?> receiverClass;

    /** The Integer values of a list as an int array, in order. */
    public static int[] toIntArray(java.util.Collection<?> values) {
        int[] result = new int[values.size()];
        int i = 0;
        for (Object value : values) result[i++] = (Integer) value;
        return result;
    }

    /** Shows a freshly built screen: fades it in and/or lets it rise a little into place. */
    public static void animateIn(android.view.View view, boolean fade, boolean slide) {
        if (view == null) return;
        android.view.ViewPropertyAnimator animator = view.animate().setDuration(220L);
        if (fade) {
            view.setAlpha(0f);
            animator.alpha(1f);
        }
        if (slide) {
            view.setTranslationY(view.getResources().getDisplayMetrics().density * 16f);
            animator.translationY(0f);
        }
        animator.start();
    }
}
