// Stand-in for the maker's helper library (com.tuogol.kotlinutils); not the real library.
// com.appinit.core.AppInitializer.init sets the context.
package com.tuogol.kotlinutils

import android.content.Context

class ContextKeeper {
    companion object {
        // A lateinit property is also a public static field, so Java reads ContextKeeper.context.
        lateinit var context: Context

        val appContext: Context
            get() = context
    }
}
