/*
 * Gives screens access to item labels by passing reads and writes through to one repository it
 * creates for itself. Reads are exposed four ways: live lists, paged live lists, a shared flow and
 * a paging source. There are also two plain lookups, which run on the caller's thread. Each write
 * starts a coroutine on the IO dispatcher inside viewModelScope, so it is cancelled when the view
 * model is cleared.
 */
package com.obdaren.tflite.example.common.ui.model

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.PagingSource

import com.obdaren.tflite.example.common.ui.ItemLabel
import com.obdaren.tflite.example.common.ui.repository.ItemLabelRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

open class ItemLabelViewModel(
    application: Application
): AndroidViewModel(application) {

    /**
     * Subclasses of this open class reach the same repository through this protected field.
     */
    protected val itemLabelRepository: ItemLabelRepository = ItemLabelRepository()

    val allItemLabelsLive: LiveData<List<ItemLabel>> =
        itemLabelRepository.allObjectsLive

    val allItemLabelsPaged: LiveData<PagedList<ItemLabel>> =
        itemLabelRepository.allObjectsPaged

    /**
     * Eagerly starts collecting the repository flow as soon as the view model is built, and keeps
     * one upstream collection for all subscribers. With replay left at its default of 0, a late
     * subscriber sees nothing until the next emission.
     */
    val allItemLabelsFlow: Flow<List<ItemLabel>> =
        itemLabelRepository.allObjectsFlow.shareIn(
            viewModelScope, SharingStarted.Eagerly)

    fun getAllItemLabelsPagingSource(): PagingSource<Int, ItemLabel> {
        return itemLabelRepository.allObjectsPagingSource
    }

    /**
     * Unlike the writes below, this and getItemLabels are not moved to Dispatchers.IO here.
     */
    fun getItemLabel(key: Int): ItemLabel? {
        return itemLabelRepository.get(key)
    }

    fun getItemLabels(): List<ItemLabel> {
        return itemLabelRepository.allObjects
    }

    /**
     * The returned Job lets a caller join it to wait for the write, or cancel it; launching it
     * does not wait for completion.
     */
    fun insertItemLabel(itemLabel: ItemLabel): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            itemLabelRepository.insert(itemLabel)
        }
    }

    fun insertItemLabels(itemLabels: List<ItemLabel>): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            itemLabelRepository.insert(itemLabels)
        }
    }

    fun updateItemLabel(itemLabel: ItemLabel): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            itemLabelRepository.update(itemLabel)
        }
    }

    fun updateItemLabels(itemLabels: List<ItemLabel>): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            itemLabelRepository.update(itemLabels)
        }
    }

    fun insertOrUpdateItemLabel(itemLabel: ItemLabel): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            itemLabelRepository.insertOrUpdate(itemLabel)
        }
    }

    fun insertOrUpdateItemLabels(itemLabels: List<ItemLabel>): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            itemLabelRepository.insertOrUpdate(itemLabels)
        }
    }

    fun deleteItemLabel(itemLabel: ItemLabel): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            itemLabelRepository.delete(itemLabel)
        }
    }

}
