package com.zalmelia.ai

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import app.dialogs.DateUtils
import com.zalmelia.ai.earnings.AppLifecycleObserver

class MyApplications : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before any AppPreferences access, which reads its file through this context.
        appContext = applicationContext
        when (getSharedPreferences(DateUtils.themePrefsName, MODE_PRIVATE).getInt(DateUtils.themeKey, DateUtils.themeDefault)) {
            DateUtils.themeDark -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            DateUtils.themeLight -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver())
    }

    companion object {
        lateinit var appContext: Context

        /** True while the splash is up, so that no app-open ad shows over it. */
        var isSplashShowing = false
    }
}
