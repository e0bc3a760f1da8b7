/*
 * Starts the splash screen as the launcher would and checks where it leads on first and later
 * runs, stepping the main looper by hand. settle() idles the looper for two seconds. nextScreen()
 * pops the next activity started from the application and loads its class, or gives null when none
 * was started.
 */
package com.zalmelia.ai.screen

import android.app.Activity
import android.os.Looper
import android.view.View
import app.dialogs.AppPrefs
import app.dialogs.TagDialogs
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's start: splash, intro and main screen, as the launcher starts them. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun freshPreferences() = Fixtures.reset()

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun splash(): ActivityFlash {
        val activity = Robolectric.buildActivity(ActivityFlash::class.java).setup().get()
        settle()
        return activity
    }

    private fun nextScreen(): Class<*>? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className?.let { Class.forName(it) }

    @Test
    fun firstRunGoesFromStartButtonThroughIntroToMain() {
        val flash = splash()
        val start = flash.findViewById<View>(R.id.startButton)
        assertEquals(View.VISIBLE, start.visibility)
        assertEquals(View.GONE, flash.findViewById<View>(R.id.loadingView).visibility)
        // Nothing starts by itself while the start button is shown.
        assertEquals(null, nextScreen())

        start.performClick()
        settle()
        assertEquals(ActIntroduction::class.java, nextScreen())

        val intro: Activity = Robolectric.buildActivity(ActIntroduction::class.java).setup().get()
        intro.findViewById<View>(R.id.btnNext).performClick()
        // Two Next clicks reach the last intro page, where Next is hidden in favour of Get
        // Started.
        intro.findViewById<View>(R.id.btnNext).performClick()
        settle()
        assertEquals(View.GONE, intro.findViewById<View>(R.id.btnNext).visibility)
        intro.findViewById<View>(R.id.btnGetStarted).performClick()
        assertEquals(ActMain::class.java, nextScreen())
        assertFalse(AppPrefs.isFirstUser)
    }

    @Test
    fun firstRunWithoutStartButtonOpensIntro() {
        AppPrefs.isShowSplashButton = false
        splash()
        assertEquals(ActIntroduction::class.java, nextScreen())
    }

    @Test
    fun laterRunOpensMainOnceTheConsentWaitHasPassed() {
        AppPrefs.isShowSplashButton = false
        AppPrefs.isFirstUser = false
        Robolectric.buildActivity(ActivityFlash::class.java).setup()
        // Billing connects; the second before consent is a posted wait, not one the splash sleeps through.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, nextScreen())
        // One more second lets the posted wait run and start main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(ActMain::class.java, nextScreen())
    }

    @Test
    fun defaultTagsAreSeededOnce() {
        splash()
        // A second splash must not add the defaults again; the list still holds five.
        splash()
        val names = TagDialogs.loadTags(Robolectric.buildActivity(Activity::class.java).get()).map { it.tagName }
        assertEquals(listOf("All Docs", "Business Card", "ID Card", "Academic", "Personal"), names)
    }
}
