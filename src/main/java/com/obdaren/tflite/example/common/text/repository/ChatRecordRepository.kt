/*
 * Forwards all ChatRecordDao calls to the shared database's DAO, so it can only be built after
 * CommonApplication.onCreate; it also adds two paged readers.
 */
package com.obdaren.tflite.example.common.text.repository

import androidx.paging.LivePagedListBuilder

import com.obdaren.tflite.example.common.ChatRecordDao
import com.obdaren.tflite.example.common.CommonApplication

class ChatRecordRepository: ChatRecordDao by CommonApplication.database.chatRecordDao() {

    fun getAllObjectsPaged() = LivePagedListBuilder(getAllObjectsFactory(), 20).build()

    /**
     * Invoking the factory builds a new PagingSource on each call.
     */
    fun getAllObjectsPagingSource() = getAllObjectsFactory().asPagingSourceFactory()()
}
