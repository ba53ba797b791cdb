package com.miterix.domain.entity

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NoCardRetryModelTest {
    @Before
    fun openDb() {
        Realm.init(ApplicationProvider.getApplicationContext<Application>())
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder().name("selfopencard.realm").deleteRealmIfMigrationNeeded().build()
        )
    }

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun savedRetryIsFoundByIdCardAndRemoved() {
        val id = "110101199001011234"
        assertTrue(NoCardRetryModel.getData(id).isEmpty())
        NoCardRetryModel.save(NoCardRetryModel().apply { idCard = id; SerialNum = "S-1"; today = "20261216" })
        waitFor { !NoCardRetryModel.getData(id).isEmpty() } // addOrUpdate writes on Dispatchers.IO
        val found = NoCardRetryModel.getData(id)
        assertEquals("S-1", found.SerialNum)
        assertEquals("20261216", found.today)
        assertTrue(NoCardRetryModel.getData("other").isEmpty())
        NoCardRetryModel.remove(id)
        waitFor { NoCardRetryModel.getData(id).isEmpty() }
        assertTrue(NoCardRetryModel.getData(id).isEmpty())
    }
}
