/*
 * Empty activity with no behaviour beyond the platform defaults.
 */
package cn.dravedor.quickapp;

import android.app.Activity;

public class myShow extends Activity {
}
