/*
 * Base activity that binds a DisposeBag to the activity lifecycle and, when a subclass sets
 * useEventBus, keeps the activity registered with the default EventBus only between onResume and
 * onPause.
 */
package com.vallavex.big_finish

import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.vallavex.big_finish.utils.DisposeBag

import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {

    protected val disposeBag = DisposeBag()
    /**
     * Set this before onResume, because registering and unregistering both read the same flag.
     */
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
        if (useEventBus) {
            EventBus.getDefault().unregister(this)
        }
        super.onPause()
    }

    protected fun hideKeyboard() {
        // Does nothing when no view in the window has focus, since the window token comes from the
        // focused view.
        window?.currentFocus?.let {
            (getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}
