package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by the ActBasic screens.
 */
public abstract class WindowHelper {

    /**
     * Given an activity, hides the status and navigation bars (sticky immersive full screen) and
     * returns it. Given a base context (attachBaseContext), returns a context whose resources use
     * the saved app language.
     */
    public static Context wrap(Context context) {
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(LocaleUtils.getLocale(context));
        return context.createConfigurationContext(config);
    }
}
