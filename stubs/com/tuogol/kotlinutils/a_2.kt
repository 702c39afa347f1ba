// Stand-in for the maker's helper library (com.tuogol.kotlinutils); not the real library.
package com.tuogol.kotlinutils

object a_2 {
    fun a(message: String) {
        Logger.log(message)
    }
}
