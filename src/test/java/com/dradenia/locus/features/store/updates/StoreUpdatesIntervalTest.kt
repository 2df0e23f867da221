package com.dradenia.locus.features.store.updates

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import o.AppContext
import o.AppSettings
import o.DefaultStoreRepository
import o.LongPreference
import o.StoreAnswers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * How often the store updates check (`CheckStoreUpdatesWorker.doWork`) asks the store: a run
 * within 28 days of the last check succeeds without asking and keeps the time of that check; a run
 * after 28 days asks, and a check the store refuses fails but counts as a check, so the next run
 * waits the full interval again.
 */
@RunWith(RobolectricTestRunner::class)
class StoreUpdatesIntervalTest {

    private val app = RuntimeEnvironment.getApplication()

    private val lastCheck = LongPreference("KEY_L_CHECK_STORE_UPDATES_LAST", 0L)

    // parameters of one run (work-testing is not on the test class path): what a plain Worker reads
    private fun worker() = CheckStoreUpdatesWorker(app, WorkerParameters::class.java.constructors
        .single { it.parameterCount == 12 }
        .newInstance(UUID.randomUUID(), Data.EMPTY, emptyList<String>(), WorkerParameters.RuntimeExtras(), 0, 0,
            Executors.newSingleThreadExecutor(), Dispatchers.Default, null, null, null, null) as WorkerParameters)

    private fun daysAgo(days: Long) = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)

    @Before
    fun setUp() {
        AppContext.init(app)
    }

    @After
    fun tearDown() {
        AppSettings.userProfile = null
        lastCheck.set(0L)
    }

    /** The store's user signed in (the profile read from the store), the requests so far forgotten. */
    private fun signIn(store: StoreAnswers) {
        store.answer(StoreAnswers.PROFILE, StoreAnswers.EMPTY_PROFILE)
        runBlocking { DefaultStoreRepository().getUserProfile() }
        assertNotNull(AppSettings.getLoggedUser())
        store.asked.clear()
    }

    @Test
    fun checkWithinIntervalIsSkipped() {
        StoreAnswers().use { store ->
            signIn(store)
            val tenDaysAgo = daysAgo(10)
            lastCheck.set(tenDaysAgo)
            assertEquals(ListenableWorker.Result.success(), worker().doWork())
            assertTrue(store.asked.toString(), store.asked.isEmpty())
            assertEquals(tenDaysAgo, lastCheck.resolveValue())
        }
    }

    @Test
    fun refusedCheckAfterIntervalFailsAndWaitsAgain() {
        StoreAnswers().use { store ->
            signIn(store)
            lastCheck.set(daysAgo(29))
            store.answer(StoreAnswers.PROFILE, StoreAnswers.status(40101, "Not signed in"))
            val before = System.currentTimeMillis()
            assertEquals(ListenableWorker.Result.failure(), worker().doWork())
            assertEquals(1, store.askedFor(StoreAnswers.PROFILE).size)
            assertTrue(lastCheck.resolveValue() >= before)

            // the refused check counts: the next run waits
            assertEquals(ListenableWorker.Result.success(), worker().doWork())
            assertEquals(1, store.askedFor(StoreAnswers.PROFILE).size)
        }
    }
}
