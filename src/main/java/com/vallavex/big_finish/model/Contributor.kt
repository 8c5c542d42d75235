package com.vallavex.big_finish.model

/**
 * Property names are capitalised and carry no Json annotations, so any reflective mapping uses
 * these exact names.
 */
data class Contributor (
    val Label: String,
    val Values: List<String>
)
