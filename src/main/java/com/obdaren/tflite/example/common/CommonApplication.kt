/*
 * Builds the one Room database, common.db, when the application starts and exposes it through a
 * companion property that both repositories read.
 */
package com.obdaren.tflite.example.common

import android.app.Application

import androidx.room.Room

open class CommonApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        database = Room.databaseBuilder(this, CommonDatabase::class.java, "common.db")
            .allowMainThreadQueries()
            .build()
    }

    companion object {
        lateinit var database: CommonDatabase
    }
}
