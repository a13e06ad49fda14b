package app.ui;

import android.app.Activity;

public final class ResourceHolder {

    public Object hook;
    public Object activity;
    public Object constraint;
    public Object thunk;
    public Object theme;
    public Object formatter;

    public final String getString2(int resId, Object... fmt) {
        try {
            return activity != null ? ((Activity) activity).getString(resId, fmt) : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

}
