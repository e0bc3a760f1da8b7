/*
 * Stores simple app settings in one private SharedPreferences file behind a single shared
 * instance, reached through holder.get(). The first get() builds the instance from the application
 * context, so that context must already be available then. Each getter returns the caller's
 * default when the key is absent. Each put writes at once with commit() and returns this, so puts
 * can be chained.
 */
package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmelia.ai.MyApplications;

public final class AppPreferences {
    public static final Holder holder;
    private static AppPreferences instance;
    /**
     * Created once in the constructor and reused by every put; because each put commits right
     * away, no edits stay pending between calls.
     */
    private final SharedPreferences.Editor editor;
    private final SharedPreferences preferences;

    static {
        holder = new Holder();
    }

    public static final AppPreferences getInstance() {
        return instance;
    }

    public static final void setInstance(AppPreferences appPreferences) {
        instance = appPreferences;
    }

    private AppPreferences() {
        Context context = MyApplications.Companion.getAppContext();
        // Only this app can read the file.
        this.preferences = context.getSharedPreferences("my_preferance", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    public static final class Holder {
        private Holder() {
        }

        /**
         * Lazily creates the instance on first use. If setInstance(null) was called earlier, the
         * next call builds a fresh one.
         */
        public final AppPreferences get() {
            if (AppPreferences.getInstance() == null) {
                AppPreferences.setInstance(new AppPreferences());
            }
            return AppPreferences.getInstance();
        }
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public final int getInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    public final String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }

    public final AppPreferences putBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        // commit() writes synchronously, so a value read right after a put already reflects it.
        this.editor.commit();
        return this;
    }

    public final AppPreferences putInt(String key, int value) {
        this.editor.putInt(key, value);
        this.editor.commit();
        return this;
    }

    public final AppPreferences putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
        return this;
    }
}
