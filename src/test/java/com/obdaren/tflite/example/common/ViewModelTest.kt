/*
 * Robolectric tests drive both view models against the database. They check key lookup, bulk
 * reads, the results of update, upsert and delete, and paging. They also check that LiveData,
 * paged and Flow readers see later inserts. Helpers create view models outside any screen, block
 * until write jobs finish, and poll the main looper until observed values settle.
 */
package com.obdaren.tflite.example.common

import android.os.Looper.getMainLooper

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingSource

import com.obdaren.tflite.example.common.text.ChatRecord
import com.obdaren.tflite.example.common.text.model.ChatRecordViewModel
import com.obdaren.tflite.example.common.ui.ItemLabel
import com.obdaren.tflite.example.common.ui.model.ItemLabelViewModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A throwaway ViewModelStore with the Robolectric application means each call gives a new instance
 * tied to no screen.
 */
inline fun <reified T: ViewModel> viewModel(): T = ViewModelProvider(ViewModelStore(),
    ViewModelProvider.AndroidViewModelFactory(RuntimeEnvironment.getApplication()))[T::class.java]

/**
 * Blocks the test thread until every job ends; the view model write methods return these jobs.
 */
fun join(vararg jobs: Job) = runBlocking { jobs.forEach { it.join() } }

/** Idles the main looper until [value] gives [expected]. */
fun <T> awaitEquals(expected: T, value: () -> T) {
    // Polls up to 500 times with 10 ms sleeps, about five seconds at most, running pending
    // main-looper tasks before each check. On timeout the final assert reports the last value.
    repeat(500) {
        shadowOf(getMainLooper()).idle()
        if (value() == expected) return
        Thread.sleep(10)
    }
    assertEquals(expected, value())
}

/**
 * The empty forever observer keeps the LiveData active for the whole test so it keeps receiving
 * values.
 */
fun <T> LiveData<T>.observed() = apply { observeForever {} }

/**
 * Asks for a first page of two items from key null; yields null when the result is not a Page.
 */
fun <T: Any> loadPage(source: PagingSource<Int, T>) = runBlocking {
    (source.load(PagingSource.LoadParams.Refresh(null, 2, false)) as? PagingSource.LoadResult.Page)?.data
}

/**
 * Ids start at 1, so labels("cat", "dog", "car") gives ids 1, 2 and 3, which the lookups by id
 * below rely on.
 */
fun labels(vararg texts: String) = texts.mapIndexed { i, text -> ItemLabel(i + 1, text) }

fun records(vararg texts: String) = texts.mapIndexed { i, text -> ChatRecord(i + 1L, text) }

@RunWith(RobolectricTestRunner::class)
class ItemLabelViewModelTest {
    private val model = viewModel<ItemLabelViewModel>()
    private val labels = labels("cat", "dog", "car")

    @Test fun storesAndReads() {
        join(model.insertItemLabel(labels[0]), model.insertItemLabels(labels.drop(1)))
        // Id 2 is the second label; id 9 was never inserted, so its lookup yields null.
        assertEquals(labels[1], model.getItemLabel(2))
        assertNull(model.getItemLabel(9))
        assertEquals(labels, model.getItemLabels())
        assertNotSame(model.getAllItemLabelsPagingSource(), model.getAllItemLabelsPagingSource())
        // A page of two holds cat and dog.
        awaitEquals(labels.take(2)) { loadPage(model.getAllItemLabelsPagingSource()) }
    }

    @Test fun changesAndDeletes() {
        // Trace: ids 1 and 2 are updated, id 4 is upserted as new, and slice 2..4 step 2 upserts
        // indices 2 and 4, that is id 3 changed and id 5 new. All five rows then equal changed.
        val changed = labels("a", "b", "c", "d", "e")
        join(model.insertItemLabels(labels))
        // The four jobs touch disjoint ids, so the order in which they run does not change the
        // result.
        join(model.updateItemLabel(changed[0]), model.updateItemLabels(changed.slice(1..1)),
            model.insertOrUpdateItemLabel(changed[3]), model.insertOrUpdateItemLabels(changed.slice(2..4 step 2)))
        assertEquals(changed, model.getItemLabels())
        join(model.deleteItemLabel(changed[1]))
        // Subtracting changed[1] drops the row with id 2.
        assertEquals(changed - changed[1], model.getItemLabels())
    }

    @Test fun observesLaterWrites() {
        // Observers attach before the insert, so the later write has to reach them.
        val live = model.allItemLabelsLive.observed()
        val paged = model.allItemLabelsPaged.observed()
        val flowed = model.viewModelScope.async { model.allItemLabelsFlow.first { it == labels } }
        join(model.insertItemLabels(labels))
        // flowed.isCompleted becomes true only after the Flow emits a list equal to labels.
        awaitEquals(listOf(labels, labels, true)) { listOf(live.value, paged.value?.toList(), flowed.isCompleted) }
    }
}

@RunWith(RobolectricTestRunner::class)
class ChatRecordViewModelTest {
    private val model = viewModel<ChatRecordViewModel>()
    private val records = records("hi", "yo", "ok")

    @Test fun storesAndReads() {
        join(model.insertChatRecord(records[0]), model.insertChatRecords(records.drop(1)))
        assertEquals(records[1], model.getChatRecord(2))
        assertNull(model.getChatRecord(9))
        // This view model reads through properties where ItemLabelViewModel uses functions; the
        // checks otherwise mirror the label tests.
        assertEquals(records, model.chatRecords)
        assertNotSame(model.allChatRecordsPagingSource, model.allChatRecordsPagingSource)
        awaitEquals(records.take(2)) { loadPage(model.allChatRecordsPagingSource) }
    }

    @Test fun changesAndDeletes() {
        // Same trace as the label test: ids 1 and 2 are updated, ids 3 and 5 are upserted from
        // indices 2 and 4, and id 4 is upserted alone.
        val changed = records("a", "b", "c", "d", "e")
        join(model.insertChatRecords(records))
        join(model.updateChatRecord(changed[0]), model.updateChatRecords(changed.slice(1..1)),
            model.insertOrUpdateChatRecord(changed[3]), model.insertOrUpdateChatRecords(changed.slice(2..4 step 2)))
        assertEquals(changed, model.chatRecords)
        join(model.deleteChatRecord(changed[1]))
        assertEquals(changed - changed[1], model.chatRecords)
    }

    @Test fun observesLaterWrites() {
        val live = model.allChatRecordsLive.observed()
        val paged = model.allChatRecordsPaged.observed()
        // Completes only once the Flow emits exactly the three inserted records.
        val flowed = model.viewModelScope.async { model.allChatRecordsFlow.first { it == records } }
        join(model.insertChatRecords(records))
        awaitEquals(listOf(records, records, true)) { listOf(live.value, paged.value?.toList(), flowed.isCompleted) }
    }
}
