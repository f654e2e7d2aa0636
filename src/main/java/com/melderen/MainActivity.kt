package com.melderen

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import com.melderen.ui.theme.MelderenTheme

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent status and navigation bars let content draw behind both; auto picks icon
        // contrast from the system theme.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT)
        )
        setContent {
            val systemDarkTheme = isSystemInDarkTheme()
            // The system setting seeds this only on first composition; rememberSaveable keeps the
            // user's toggle across recreation such as rotation.
            var isDarkTheme by rememberSaveable { mutableStateOf(systemDarkTheme) }

            // Dynamic color is off, so the theme's own palette is used.
            MelderenTheme(darkTheme = isDarkTheme, dynamicColor = false) {
                MelderenApp(
                    isDarkTheme = isDarkTheme,
                    onThemeToggle = { isDarkTheme = it }
                )
            }
        }
    }
}
