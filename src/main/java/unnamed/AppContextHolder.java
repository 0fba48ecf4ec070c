/*
 * An eagerly created singleton around one Context. getContext returns null until setContext has
 * been called, and every caller shares the same value.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the application Context; the application sets it when it starts.
 */
public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();
    private Context context;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }
}
