/*
 * Exposes ChatRecord storage from ChatRecordRepository to UI code through LiveData, paging, a
 * shared Flow and direct reads, and runs each write as a coroutine in viewModelScope on
 * Dispatchers.IO. Each write method returns the launched Job, so callers can join it to wait;
 * clearing the view model cancels writes still pending.
 */
package com.obdaren.tflite.example.common.text.model

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.PagingSource

import com.obdaren.tflite.example.common.text.ChatRecord
import com.obdaren.tflite.example.common.text.repository.ChatRecordRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

open class ChatRecordViewModel(application: Application):
    AndroidViewModel(application) {

    /**
     * Protected so subclasses can reach the same repository instance.
     */
    protected val chatRecordRepository = ChatRecordRepository()

    val allChatRecordsLive: LiveData<List<ChatRecord>> = chatRecordRepository.getAllObjectsLive()

    val allChatRecordsPaged: LiveData<PagedList<ChatRecord>> = chatRecordRepository.getAllObjectsPaged()

    /**
     * Eagerly starts one upstream collection as soon as the view model is built and shares it with
     * all subscribers; with replay 0 a late subscriber gets nothing until the next emission.
     */
    val allChatRecordsFlow: Flow<List<ChatRecord>> = chatRecordRepository.getAllObjectsFlow().shareIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        replay = 0
    )

    /**
     * The getter asks the repository on every access instead of caching one source.
     */
    val allChatRecordsPagingSource: PagingSource<Int, ChatRecord>
        get() = chatRecordRepository.getAllObjectsPagingSource()

    /**
     * Reads here and below run on the caller's thread, unlike the writes.
     */
    fun getChatRecord(key: Long): ChatRecord? = chatRecordRepository[key]

    val chatRecords: List<ChatRecord>
        get() = chatRecordRepository.getAllObjects()

    fun insertChatRecord(chatRecord: ChatRecord) = viewModelScope.launch(Dispatchers.IO) {
        chatRecordRepository.insert(chatRecord)
    }

    fun insertChatRecords(chatRecords: List<ChatRecord>) = viewModelScope.launch(Dispatchers.IO) {
        chatRecordRepository.insert(chatRecords)
    }

    fun updateChatRecord(chatRecord: ChatRecord) = viewModelScope.launch(Dispatchers.IO) {
        chatRecordRepository.update(chatRecord)
    }

    fun updateChatRecords(chatRecords: List<ChatRecord>) = viewModelScope.launch(Dispatchers.IO) {
        chatRecordRepository.update(chatRecords)
    }

    fun insertOrUpdateChatRecord(chatRecord: ChatRecord) = viewModelScope.launch(Dispatchers.IO) {
        chatRecordRepository.insertOrUpdate(chatRecord)
    }

    fun insertOrUpdateChatRecords(chatRecords: List<ChatRecord>) = viewModelScope.launch(Dispatchers.IO){
        // Calls insertOrUpdate one record at a time within a single coroutine, since no list form
        // is used here.
        chatRecords.forEach { chatRecordRepository.insertOrUpdate(it) }
    }

    fun deleteChatRecord(chatRecord: ChatRecord) = viewModelScope.launch(Dispatchers.IO) {
        chatRecordRepository.delete(chatRecord)
    }
}
