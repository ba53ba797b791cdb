package com.miterix.ui_base.components

import android.app.Application
import android.os.Looper
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.miterix.ui_base.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * dialog_ad exists in both the app and ui_base; the app's mapper answers first, and the ui_base
 * dialog must still get its own binding type from it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdDialogTest {

    @Test
    fun adDialogBindsTheMergedLayoutAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = AdDialog().setAdPath("")
        dialog.showSafely(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isAdded)

        dialog.requireView().findViewById<ImageView>(R.id.close_iv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }
}
