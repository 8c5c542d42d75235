/*
 * Base fragment that binds a DisposeBag to its lifecycle in onCreate and, when a subclass sets
 * useEventBus, registers with the default EventBus only while resumed.
 */
package com.vallavex.big_finish

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.vallavex.big_finish.utils.DisposeBag

import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment() {

    protected val disposeBag = DisposeBag()
    protected var useEventBus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposeBag.bindTo(lifecycle)
    }

    override fun onResume() {
        super.onResume()
        if (useEventBus) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        // Unregisters before super.onPause, pairing each registration made in onResume.
        if (useEventBus) {
            EventBus.getDefault().unregister(this)
        }
        super.onPause()
    }
}
