/*
 * Declares a Room database with two tables, ItemLabel and ChatRecord, and one DAO for each. Both
 * DAOs inherit the same insert, update, upsert and delete methods from a generic interface. Each
 * DAO adds the same select-all query in four forms: observable LiveData, a coroutine Flow, a
 * paging factory and a one-shot list. Each also adds a lookup by primary key.
 */
package com.obdaren.tflite.example.common

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Update
import androidx.room.Upsert

import com.obdaren.tflite.example.common.text.ChatRecord
import com.obdaren.tflite.example.common.ui.ItemLabel

import kotlinx.coroutines.flow.Flow

@Database(entities = [ItemLabel::class, ChatRecord::class], version = 1, exportSchema = false)
abstract class CommonDatabase: RoomDatabase() {
    abstract fun itemLabelDao(): ItemLabelDao
    abstract fun chatRecordDao(): ChatRecordDao
}

/**
 * Room generates these bodies in each DAO that extends this interface, with T bound to that DAO's
 * entity.
 */
interface WriteDao<T> {
    @Insert fun insert(obj: T)
    @Insert fun insert(objs: List<T>)
    @Update fun update(obj: T)
    @Update fun update(objs: List<T>)
    /**
     * Upsert inserts rows whose primary key is new and updates rows whose key already exists, so a
     * duplicate key does not abort the call as plain insert does.
     */
    @Upsert fun insertOrUpdate(obj: T)
    @Upsert fun insertOrUpdate(objs: List<T>)
    @Delete fun delete(obj: T)
}

@Dao
interface ItemLabelDao: WriteDao<ItemLabel> {
    @get:Query("SELECT * FROM ItemLabel")
    val allObjectsLive: LiveData<List<ItemLabel>>

    @get:Query("SELECT * FROM ItemLabel")
    val allObjectsFlow: Flow<List<ItemLabel>>

    @get:Query("SELECT * FROM ItemLabel")
    val allObjectsFactory: DataSource.Factory<Int, ItemLabel>

    @get:Query("SELECT * FROM ItemLabel")
    val allObjects: List<ItemLabel>

    /**
     * Returns null when no row has that id; this DAO reads through property getters while
     * ChatRecordDao uses functions, so call sites differ.
     */
    @Query("SELECT * FROM ItemLabel WHERE id = :key")
    operator fun get(key: Int): ItemLabel?
}

@Dao
interface ChatRecordDao: WriteDao<ChatRecord> {
    @Query("SELECT * FROM ChatRecord")
    fun getAllObjectsLive(): LiveData<List<ChatRecord>>

    @Query("SELECT * FROM ChatRecord")
    fun getAllObjectsFlow(): Flow<List<ChatRecord>>

    @Query("SELECT * FROM ChatRecord")
    fun getAllObjectsFactory(): DataSource.Factory<Int, ChatRecord>

    @Query("SELECT * FROM ChatRecord")
    fun getAllObjects(): List<ChatRecord>

    @Query("SELECT * FROM ChatRecord WHERE id = :key")
    operator fun get(key: Long): ChatRecord?
}
