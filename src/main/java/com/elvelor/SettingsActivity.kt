/*
 * Lets the user edit the start URL stored in the "kiosk_settings" preferences and toggle the
 * explicit enabled state of the MainActivity component. onCreate finds the views, fills the URL
 * field from preferences, sets the switch from the component state, and only then attaches
 * listeners, so the initial values cause no side effects. Saving writes the trimmed URL, shows a
 * toast, broadcasts com.elvelor.URL_CHANGED and closes this screen, while the exit button closes
 * the whole task. The switch changes the component state as soon as it is toggled, without waiting
 * for save.
 */
package com.elvelor

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    private lateinit var launcherSwitch: Switch
    private lateinit var urlEditText: EditText
    private lateinit var saveButton: Button
    private lateinit var exitButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        initViews()
        loadSettings()
        // This runs before setupListeners, so assigning isChecked here does not fire the listener.
        updateLauncherStatus()
        setupListeners()
    }

    private fun initViews() {
        launcherSwitch = findViewById(R.id.launcherSwitch)
        urlEditText = findViewById(R.id.urlEditText)
        saveButton = findViewById(R.id.saveButton)
        exitButton = findViewById(R.id.exitButton)
    }

    private fun loadSettings() {
        // Reads the same file and key that saveSettings writes; the fixed address below is used
        // only when no "url" value has been saved yet.
        val savedUrl = getSharedPreferences("kiosk_settings", Context.MODE_PRIVATE)
            .getString("url", "https://kiosk.example/?id=880&use_name=1")
        urlEditText.setText(savedUrl)
    }

    private fun setupListeners() {
        launcherSwitch.setOnCheckedChangeListener { _, isChecked ->
            setAsDefaultLauncher(isChecked)
        }

        saveButton.setOnClickListener {
            saveSettings()
            // Runs after saveSettings, so the value is already stored and the broadcast already
            // sent when this screen closes.
            finish()
        }

        exitButton.setOnClickListener {
            // Closes this activity and every activity below it in the same task, not just this
            // screen.
            finishAffinity()
        }
    }

    private fun saveSettings() {
        val sharedPrefs = getSharedPreferences("kiosk_settings", Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()

        // Because of the trim, a field holding only spaces is saved as an empty string, and the
        // fallback address is not used.
        editor.putString("url", urlEditText.text.toString().trim())
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // readers of the same preferences see the new URL even if the broadcast arrives first.
        editor.apply()

        Toast.makeText(this, "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b", Toast.LENGTH_SHORT).show()

        // Notify the browser screen that the start URL has changed
        val intent = Intent("com.elvelor.URL_CHANGED")
        sendBroadcast(intent)
    }

    private fun setAsDefaultLauncher(enable: Boolean) {
        val componentName = ComponentName(this, MainActivity::class.java)

        if (enable) {
            // Marks MainActivity as explicitly enabled; DONT_KILL_APP keeps the running process
            // alive while the state changes.
            packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )

            Toast.makeText(
                this,
                "\u041f\u0435\u0440\u0435\u0439\u0434\u0438\u0442\u0435 \u0432 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 Android \u0438 \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u044d\u0442\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043a\u0430\u043a \u043b\u0430\u0443\u043d\u0447\u0435\u0440 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
                Toast.LENGTH_LONG
            ).show()
        } else {
            // DEFAULT returns the component to the state its manifest declares, rather than
            // forcing it disabled.
            packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP
            )

            Toast.makeText(this, "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043b\u0430\u0443\u043d\u0447\u0435\u0440\u043e\u043c \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateLauncherStatus() {
        val componentName = ComponentName(this, MainActivity::class.java)
        val enabledState = packageManager.getComponentEnabledSetting(componentName)
        // The switch is checked only for an explicit ENABLED state, so DEFAULT, which the off
        // branch sets, reads as unchecked even if the manifest enables the component.
        launcherSwitch.isChecked = enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    }
}
