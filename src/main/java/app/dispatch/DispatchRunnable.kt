/*
 * Runs one of many small actions chosen by an integer kind, applied to two untyped values held
 * since construction. run() casts target and argument to the types the chosen branch expects, then
 * binds or schedules jobs, completes futures and completion sources, forwards events and messages,
 * or runs work under thread settings or a guard. Nothing is stored beyond the three constructor
 * values, and branches that change shared objects lock on those objects. A caller must pair each
 * kind with matching target and argument types; a mismatch surfaces as a ClassCastException only
 * when the runnable executes.
 */
package app.dispatch

import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Typeface
import android.os.StrictMode
import android.util.LongSparseArray
import androidx.activity.ComponentActivity
import apps.AppHandle
import arrays.ArrayConversions
import backnav.BackDispatcher
import channels.Computation
import channels.PostChannel
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.stripe.hcaptcha.HCaptchaError
import com.stripe.hcaptcha.webview.HCaptchaJSInterface
import components.DeferredProvider
import components.DeferredSet
import concurrent.AbstractResultFuture
import events.Event
import executors.ResultFuture
import executors.ThreadSettings
import fonts.TypefaceListener
import futures.FutureCompleter
import guards.Guard
import inject.ValueProvider
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import launcher.ActivityTracker
import launcher.QueryExtensionInstant
import org.apache.tika.embedder.ExternalEmbedder
import org.apache.tika.parser.external.ExternalParser
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter
import processing.EventProcessor
import relay.Relay
import tables.SearchIA
import tables.TableDescriptor
import tasks.CompletionSource
import webview.ReplyHandler
import webview.ScriptChannel

/**
 * Any kind outside 0..23, negative ones included, falls through to the final branch, which treats
 * target as a Computation and argument as a CompletionSource.
 */
class DispatchRunnable(val target: Any?, val argument: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> {
                val job = this.target as Job
                val binding = this.argument as Binding
                // onBind runs before the binding is attached and onBound only after, so code in
                // onBound can already read job.binding.
                binding.onBind.run()
                job.binding = binding
                job.onBound.run()
                return
            }
            1 -> {
                val scheduler = this.argument as Scheduler
                val job = this.target as Job
                // All queue and key bookkeeping happens under the scheduler's monitor, so other
                // code locking the same scheduler sees the pending set, active set and key map
                // change together.
                synchronized(scheduler) {
                    // The copy fixes which jobs are refreshed below, even if refresh alters
                    // activeJobs while the loop runs.
                    val previouslyActive = HashSet<Job>(scheduler.activeJobs)
                    scheduler.pendingJobs.remove(job)
                    scheduler.activeJobs.add(job)
                    val binding = job.binding
                    val source = binding?.source
                    // A job with no binding, no source, or an inactive source loses its jobsByKey
                    // entry; a job whose source is active keeps it.
                    if (binding == null || source == null || !source.state.isActive()) {
                        if (job.binding?.key() != null) {
                            scheduler.jobsByKey.remove(job.binding?.key())
                        }
                    }
                    scheduler.refresh(job)
                    for (next in previouslyActive) {
                        scheduler.refresh(next)
                    }
                }
                return
            }
            2 -> {
                (this.target as EventProcessor).process(this.argument as Event?)
                return
            }
            3 -> {
                (this.target as JobInfoSchedulerService).jobFinished(this.argument as JobParameters?, false)
                return
            }
            4 -> {
                (this.target as Relay).downstream!!.deliver(this.argument)
                return
            }
            5 -> {
                val name = this.target as String?
                val completion = this.argument as CompletionSource
                // Only an IllegalStateException from release() is swallowed and still reported as
                // success; for example, that exception leads to setResult(null). Any other
                // exception, including one from AppHandle.forName, goes to setError.
                try {
                    val app = AppHandle.forName(name)
                    try {
                        app.release()
                    } catch (ignored: IllegalStateException) {
                    }
                    completion.setResult(null)
                } catch (e: Exception) {
                    completion.setError(e)
                }
                return
            }
            6 -> {
                FlutterFirebaseMessagingBackgroundService.u.t(this.target as Intent?, this.argument as CountDownLatch?)
                return
            }
            7 -> {
                val queue = this.target as androidx.lifecycle.m
                val runnable = this.argument as Runnable
                // offer returns false when the queue has no room, and this branch then throws
                // instead of dropping the runnable; a() is called only after a successful offer.
                if (!queue.d.offer(runnable)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }
                queue.a()
                return
            }
            8 -> {
                HCaptchaJSInterface.b(this.target as HCaptchaJSInterface, this.argument as HCaptchaError)
                return
            }
            9 -> {
                HCaptchaJSInterface.f(this.target as HCaptchaJSInterface, this.argument as String)
                return
            }
            10 -> {
                // The message goes out as a two-element list, [channel, message text], encoded
                // with the registrar's codec; the reply is passed to a ReplyHandler wrapping the
                // callback.
                val callback = com.stripe.android.ui.core.elements.k_2(23)
                val args = arrayOfNulls<Any>(2)
                val channel = this.target as ScriptChannel
                args[0] = channel
                args[1] = this.argument as String
                val registrar = channel.api.registrar
                val codec = registrar.codec()
                PostChannel(
                    registrar.messenger,
                    "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                    codec,
                    null
                ).send(ArrayConversions.asList(args), ReplyHandler(callback, 12))
                return
            }
            11 -> {
                ComponentActivity.`_access$addObserverForBackInvoker`(
                    this.target as ComponentActivity,
                    this.argument as BackDispatcher
                )
                return
            }
            12 -> {
                val provider = this.target as DeferredProvider
                val valueProvider = this.argument as ValueProvider
                // This check is outside the lock, so it rejects a second call once delegate has
                // been set; the swap itself happens under the lock below.
                if (provider.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The pending handler is taken and cleared in the same locked step that installs
                // the delegate, so a waiter is either handed over here or sees the new delegate,
                // and the handler runs after the lock is released.
                val handler = synchronized(provider) {
                    val pending = provider.pendingHandler
                    provider.pendingHandler = null
                    provider.delegate = valueProvider
                    pending
                }
                // Hands the provider to whoever waited, if anyone did.
                handler?.invoke(valueProvider)
                return
            }
            13 -> {
                val deferredSet = this.target as DeferredSet
                val valueProvider = this.argument as ValueProvider
                synchronized(deferredSet) {
                    // A null resolvedValues means the set is not resolved yet, so the provider is
                    // queued; otherwise get() is called at once, while the lock is held.
                    if (deferredSet.resolvedValues == null) {
                        deferredSet.pendingProviders.add(valueProvider)
                    } else {
                        deferredSet.resolvedValues.add(valueProvider.get())
                    }
                }
                return
            }
            14 -> {
                // When the reference holds null nothing happens, and the tracker is not marked
                // finished.
                val activity = (this.target as Ref.ObjectRef<*>).element as Activity?
                if (activity != null) {
                    activity.finish()
                    (this.argument as ActivityTracker).finished = true
                }
                return
            }
            15 -> {
                val settings = this.target as ThreadSettings
                // Priority and policy are applied to whichever thread executes this runnable,
                // before the wrapped runnable, and are not restored afterwards.
                android.os.Process.setThreadPriority(settings.priority)
                val threadPolicy = settings.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                (this.argument as Runnable).run()
                return
            }
            16 -> {
                val callable = this.target as Callable<*>
                val completer = this.argument as FutureCompleter
                try {
                    val result = callable.call()
                    val future = completer.future as ResultFuture
                    // A null result is stored as NULL_VALUE, so that null still means the future
                    // has no value yet.
                    val value = if (result == null) AbstractResultFuture.NULL_VALUE else result
                    // The compare-and-set only succeeds from null, so if the future already holds
                    // a value this result is dropped and complete is not called.
                    if (AbstractResultFuture.ATOMIC_HELPER.casValue(future, null, value)) {
                        AbstractResultFuture.complete(future)
                    }
                } catch (e: Exception) {
                    // Only Exception is caught; an Error thrown by the callable propagates out of
                    // run().
                    completer.fail(e)
                }
                return
            }
            17 -> {
                ExternalEmbedder.a(this.target as InputStream?, this.argument as OutputStream?)
                return
            }
            18 -> {
                val runnable = this.argument as Runnable
                val guard = this.target as Guard
                try {
                    // The finally releases the guard even when the runnable throws; the exception
                    // still propagates.
                    runnable.run()
                } finally {
                    guard.release()
                }
                return
            }
            19 -> {
                SearchIA.update(this.target as TableDescriptor?, this.argument as LongSparseArray<*>?)
                return
            }
            20 -> {
                ExternalParser.b(this.target as Process?, this.argument as InputStream?)
                return
            }
            21 -> {
                AsyncProcessor.a(this.target as AsyncProcessor?, this.argument as TotalCounter?)
                return
            }
            22 -> {
                val typeface = this.argument as Typeface?
                (this.target as TypefaceListener).onTypeface(typeface)
                return
            }
            23 -> {
                (this.target as QueryExtensionInstant).handleIntent(this.argument as Intent?)
                return
            }
            else -> {
                // The value returned by compute() goes to setResult, and any Exception it throws
                // goes to setError instead.
                val completion = this.argument as CompletionSource
                val computation = this.target as Computation
                try {
                    completion.setResult(computation.compute())
                } catch (e: Exception) {
                    completion.setError(e)
                }
                return
            }
        }
    }

    /**
     * The scheduler comes first in this signature, but it is stored as argument and the job as
     * target, with kind 1, which matches the casts in branch 1.
     */
    constructor(scheduler: Scheduler, job: Job) : this(job, scheduler, 1)
}
