package com.miterix.selfopencard.features.writeoffcard

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.miterix.selfopencard.R
import com.miterix.selfopencard.databinding.DialogIdCardNumErrorBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The write-off error dialog, inflated through its data-binding layout (committed mapper → generated binding). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CancelErrorDialogTest {

    @Test
    fun showsTheMessageAndConfirmRunsSuccessAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var succeeded = 0
        val dialog = CancelErrorDialog()
        dialog.show(activity.supportFragmentManager, "cancel_error", "卡号不存在") { succeeded++ }
        shadowOf(Looper.getMainLooper()).idle()

        val root = dialog.requireView()
        assertTrue(androidx.databinding.DataBindingUtil.getBinding<DialogIdCardNumErrorBinding>(root) is DialogIdCardNumErrorBinding)
        assertEquals("卡号不存在", root.findViewById<TextView>(R.id.msg)!!.text.toString())

        root.findViewById<TextView>(R.id.confirm)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, succeeded)
        assertFalse(dialog.isAdded)
    }
}
