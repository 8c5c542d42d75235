/*
 * Base dialog fragment whose DisposeBag is bound to the fragment lifecycle in onCreate, after the
 * superclass call.
 */
package com.vallavex.big_finish

import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.vallavex.big_finish.utils.DisposeBag

abstract class BaseDialogFragment : DialogFragment() {

    protected val disposeBag = DisposeBag()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposeBag.bindTo(lifecycle)
    }
}
