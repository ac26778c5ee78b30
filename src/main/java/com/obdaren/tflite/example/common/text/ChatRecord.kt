/*
 * Room entity for one chat message row, keyed by a caller-supplied Long id.
 */
package com.obdaren.tflite.example.common.text

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ChatRecord(@PrimaryKey val id: Long, val text: String)
