/*
 * Process-wide event bus where publish pushes any object into one PublishSubject and listen
 * filters that stream by class.
 */
package com.brinerio.control

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {

    private val publisher = PublishSubject.create<Any>()

    fun <T> listen(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }

    fun publish(event: Any) {
        publisher.onNext(event)
    }

}
