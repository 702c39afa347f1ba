// Stand-in for the maker's helper library (com.tuogol.kotlinutils); not the real library.
package com.tuogol.kotlinutils

import android.util.Log

object Logger {
    private const val TAG = "Logger"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun logDebug(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun logError(message: String) {
        Log.e(TAG, message)
    }
}
