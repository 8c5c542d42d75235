/*
 * Collects RxJava subscriptions and disposes them all when a bound Android Lifecycle reaches
 * ON_DESTROY. bindTo must run first: it registers the bag as a lifecycle observer and creates the
 * backing CompositeDisposable. Every container method checks for that composite before delegating
 * to it.
 */
package com.vallavex.big_finish.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer

class DisposeBag : LifecycleObserver, Disposable, DisposableContainer {
    private lateinit var compositeDisposable: CompositeDisposable

    fun bindTo(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
        compositeDisposable = CompositeDisposable()
    }

    override fun add(d: Disposable): Boolean {
        checkBinding()

        return compositeDisposable.add(d)
    }

    override fun remove(d: Disposable): Boolean {
        checkBinding()

        return compositeDisposable.remove(d)
    }

    override fun delete(d: Disposable): Boolean {
        checkBinding()

        return compositeDisposable.delete(d)
    }

    override fun isDisposed(): Boolean {
        checkBinding()

        return compositeDisposable.isDisposed
    }

    override fun dispose() {
        checkBinding()

        compositeDisposable.dispose()
    }

    /**
     * Raises NotImplementedError on any container call made before bindTo has created the
     * composite.
     */
    private fun checkBinding() {
        when {
            !::compositeDisposable.isInitialized -> throw NotImplementedError("must bind DisposeBag to a Lifecycle first")
        }
    }

    /**
     * Skips the binding check because it can only run after bindTo has added this observer. Once
     * the composite is disposed, CompositeDisposable disposes anything added later at once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        compositeDisposable.dispose()
    }
}
