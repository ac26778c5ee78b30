/*
 * Forwards ItemLabelDao calls to the shared database's DAO, so it works only after
 * CommonApplication.onCreate. It adds one shared paged LiveData and a new PagingSource on every
 * read.
 */
package com.obdaren.tflite.example.common.ui.repository

import androidx.paging.LivePagedListBuilder

import com.obdaren.tflite.example.common.CommonApplication
import com.obdaren.tflite.example.common.ItemLabelDao

class ItemLabelRepository: ItemLabelDao by CommonApplication.database.itemLabelDao() {

    val allObjectsPaged = LivePagedListBuilder(allObjectsFactory, 20).build()

    val allObjectsPagingSource
        get() = allObjectsFactory.asPagingSourceFactory()()
}
