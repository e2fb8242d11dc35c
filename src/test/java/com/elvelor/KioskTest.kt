/*
 * Robolectric tests drive SettingsActivity and MainActivity through their views and check the
 * persisted URL, toasts, MainActivity's component state and WebView loads. Each settings() call
 * builds a fresh SettingsActivity, so reading its fields shows what an earlier instance saved.
 */
package com.elvelor

import android.content.ComponentName
import android.content.pm.PackageManager
import android.webkit.WebView
import android.widget.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class KioskTest {
    // Same as MainActivity's default URL, which the settings screen is expected to show when
    // nothing has been saved.
    private val home = "https://kiosk.example/?id=880&use_name=1"
    private fun settings() = buildActivity(SettingsActivity::class.java).setup().get()
    private fun SettingsActivity.url() = findViewById<EditText>(R.id.urlEditText)!!.text.toString()
    private fun SettingsActivity.switch() = findViewById<Switch>(R.id.launcherSwitch)!!
    private fun SettingsActivity.click(id: Int) = findViewById<Button>(id)!!.performClick()
    private fun SettingsActivity.save(url: String) {
        findViewById<EditText>(R.id.urlEditText)!!.setText(url)
        click(R.id.saveButton)
    }
    // Reads MainActivity's component setting: the switch on is expected to give ENABLED, and off
    // gives DEFAULT.
    private fun SettingsActivity.launcher() =
        packageManager.getComponentEnabledSetting(ComponentName(this, MainActivity::class.java))

    @Test fun settingsSaveTrimmedUrl() {
        val s = settings()
        assertEquals(home, s.url())
        assertFalse(s.switch().isChecked)
        s.save(" https://a.example/ ")
        assertTrue(s.isFinishing)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("https://a.example/", settings().url())
        settings().save("")
        assertEquals("", settings().url())
    }

    @Test fun switchAndExit() {
        val s = settings()
        s.switch().isChecked = true
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, s.launcher())
        assertTrue(settings().switch().isChecked)
        s.switch().isChecked = false
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, s.launcher())
        // Each of the two switch toggles shows one toast.
        assertEquals(2, ShadowToast.shownToastCount())
        s.click(R.id.exitButton)
        assertTrue(s.isFinishing)
    }

    @Test fun mainLoadsUrlOpensSettingsAndReloads() {
        val m = buildActivity(MainActivity::class.java).setup().get()
        val web = shadowOf(shadowOf(m).contentView as WebView)
        assertEquals(home, web.lastLoadedUrl)
        web.onLongClickListener.onLongClick(null)
        assertEquals(SettingsActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
        settings().save("https://b.example/")
        // Running the queued main-looper work lets the reload caused by the save reach the
        // existing MainActivity before lastLoadedUrl is checked.
        ShadowLooper.idleMainLooper()
        assertEquals("https://b.example/", web.lastLoadedUrl)
    }
}
