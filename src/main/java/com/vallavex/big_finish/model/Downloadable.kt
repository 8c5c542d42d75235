/*
 * Declares the directory name, numeric id and title each downloadable item exposes.
 */
package com.vallavex.big_finish.model

interface Downloadable {
    val parentDirName: String
    var persistentId: Int
    var title: String
}
