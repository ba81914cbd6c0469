/*
 * Stand-in for the support library's AppCompatActivity, which the registries here don't serve:
 * a plain Activity.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * No Theme.AppCompat check; the real class throws without one.
 */
public class AppCompatActivity extends Activity {
}
