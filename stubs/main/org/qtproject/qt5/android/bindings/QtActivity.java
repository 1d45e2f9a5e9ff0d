/*
 * Stand-in for Qt for Android's QtActivity. Qt is the engine and host that draws the game and is
 * not part of this repository: here it is a plain Activity, so MyActivity runs without it.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
