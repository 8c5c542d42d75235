/*
 * Adds a subscription to a container such as DisposeBag in call-chain style and ignores the result
 * of add.
 */
@file:JvmName("DisposeBagKt")

package com.vallavex.big_finish.utils

import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer

fun Disposable.disposedBy(bag: DisposableContainer) {
    bag.add(this)
}
