package base;

import android.app.Application;

/**
 * Application base of BradavelApp.
 */
public class BaseApplication extends Application {
}
