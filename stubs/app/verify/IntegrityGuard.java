package app.verify;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Stand-in for the outside integrity library, which can't be had here: it shows the app's label in
 * a short toast the first time the app runs, and never again.
 */
public final class IntegrityGuard {
    private static final String PREFERENCES = "IntegrityGuard";
    private static final String SHOWN = "firstRunToastShown";

    private IntegrityGuard() {
    }

    public static void showFirstRunToast(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(SHOWN, false)) {
            Toast.makeText(context, context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    Toast.LENGTH_SHORT).show();
            prefs.edit().putBoolean(SHOWN, true).commit();
        }
    }
}
