/*
 * Room entity for one label row, keyed by a caller-supplied Int id.
 */
package com.obdaren.tflite.example.common.ui

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ItemLabel(@PrimaryKey val id: Int, val label: String)
