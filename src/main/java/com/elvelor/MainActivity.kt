/*
 * Shows a full-screen WebView with JavaScript on that loads the URL saved under "url" in the
 * "kiosk_settings" preferences, or a fixed default when none is saved. A long press opens
 * SettingsActivity. A non-exported "com.elvelor.URL_CHANGED" broadcast reloads the page from the
 * saved URL.
 */
package com.elvelor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    private val urlChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadStartUrl()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.setOnLongClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
            true
        }
        setContentView(webView)

        // Registered only after webView is assigned, since onReceive calls loadStartUrl, which
        // reads the lateinit field; it is unregistered in onDestroy.
        registerReceiver(urlChangedReceiver, IntentFilter("com.elvelor.URL_CHANGED"), Context.RECEIVER_NOT_EXPORTED)
        loadStartUrl()
    }

    override fun onDestroy() {
        unregisterReceiver(urlChangedReceiver)
        super.onDestroy()
    }

    private fun loadStartUrl() {
        val url = getSharedPreferences("kiosk_settings", Context.MODE_PRIVATE)
            .getString("url", "https://kiosk.example/?id=880&use_name=1")
        // A null stored value loads an empty string instead.
        webView.loadUrl(url ?: "")
    }
}
