/*
 * Builds an UpNextViewModel from the up-next repository held by BigFinish and a new UpNextManager
 * on the given context. It throws IllegalArgumentException for any other requested class.
 */
package com.vallavex.big_finish.viewModels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.vallavex.big_finish.BigFinish
import com.vallavex.big_finish.utils.UpNextManager

@Suppress("UNCHECKED_CAST")
class UpNextViewModelFactory(
    private val context: Context
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(UpNextViewModel::class.java) -> UpNextViewModel(
                BigFinish.getUpNextRepo(),
                UpNextManager(context)
            ) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
