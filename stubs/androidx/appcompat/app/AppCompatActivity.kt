// Stand-in for androidx.appcompat's AppCompatActivity: the screens call only what Activity holds.
package androidx.appcompat.app

import android.app.Activity

/**
 * Real AppCompatActivity requires an AppCompat theme; this does not.
 */
open class AppCompatActivity : Activity()
