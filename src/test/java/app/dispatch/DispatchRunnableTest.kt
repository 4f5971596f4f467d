/*
 * Each test builds a target, an argument and a kind number for DispatchRunnable, calls run on the
 * test thread, then asserts the side effect that kind must have. The app registry and the
 * messaging executor's intent list are global, so their contents are not reset between tests.
 */
package app.dispatch

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.util.LongSparseArray
import androidx.activity.ComponentActivity
import apps.AppHandle
import backnav.BackDispatcher
import channels.Computation
import channels.MessageCodec
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.stripe.hcaptcha.HCaptchaError
import com.stripe.hcaptcha.webview.HCaptchaJSInterface
import components.DeferredProvider
import components.DeferredSet
import events.Event
import executors.ResultFuture
import executors.ThreadSettings
import fonts.TypefaceListener
import futures.FutureCompleter
import guards.Guard
import inject.ValueProvider
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import launcher.ActivityTracker
import launcher.QueryExtensionInstant
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import processing.EventProcessor
import registry.InstanceRegistry
import relay.Relay
import tables.TableDescriptor
import tasks.CompletionSource
import webview.ScriptChannel
import webview.ScriptChannelApi
import webview.ScriptRegistrar

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private fun run(target: Any?, argument: Any?, kind: Int) = DispatchRunnable(target, argument, kind).run()

    /**
     * handle maps success to the value and failure to the exception, and getNow returns the source
     * itself while it is still pending. So a null result gives null, an error gives its exception,
     * and an unfinished source gives the source.
     */
    private fun outcome(completion: CompletionSource): Any? = completion.future.handle { v, e -> e ?: v }.getNow(completion)

    /**
     * Expects onBind to run before the binding is stored, so it sees null, and onBound to run
     * after.
     */
    @Test fun bindRunsOnBindThenStoresThenOnBound() {
        val seen = ArrayList<Any?>()
        val job = Job { seen.add("bound") }
        val binding = Binding({ seen.add(job.binding) }, null, null)
        run(job, binding, 0)
        assertEquals(listOf(null, "bound"), seen)
        assertSame(binding, job.binding)
    }

    /**
     * Expects an active source to move the job from pending to active and to file it under "k".
     */
    @Test fun startFilesJobByItsSource() {
        val scheduler = Scheduler()
        val job = Job {}.apply { binding = Binding({}, Source(SourceState(true)), "k") }
        scheduler.pendingJobs.add(job)
        DispatchRunnable(scheduler, job).run()
        assertEquals(setOf(job), scheduler.activeJobs)
        assertTrue(scheduler.pendingJobs.isEmpty())
        assertSame(job, scheduler.jobsByKey["k"])

        // After the source is deactivated, kind 1 must drop the key and send every active job to
        // pending, the unrelated one included.
        job.binding!!.source!!.state.active = false
        val other = Job {}
        scheduler.activeJobs.add(other)
        run(job, scheduler, 1)
        assertFalse(scheduler.jobsByKey.containsKey("k"))
        assertEquals(setOf(job, other), scheduler.pendingJobs)
        assertTrue(scheduler.activeJobs.isEmpty())
    }

    /**
     * Kind 2 must hand the event to the processor unchanged.
     */
    @Test fun eventGoesToProcessor() {
        val event = object : Event {}
        var seen: Event? = null
        run(EventProcessor { seen = it }, event, 2)
        assertSame(event, seen)
    }

    /**
     * The shadow records whether jobFinished ran and with which reschedule flag.
     */
    @Test fun schedulerServiceJobFinishes() {
        val service = Robolectric.setupService(JobInfoSchedulerService::class.java)
        run(service, null, 3)
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    /**
     * Kind 4 must deliver to the downstream link rather than to the outer one.
     */
    @Test fun relayDeliversDownstream() {
        class Link(override val downstream: Relay?) : Relay {
            var value: Any? = null
            override fun deliver(value: Any?) { this.value = value }
        }
        val down = Link(null)
        run(Link(down), "v", 4)
        assertEquals("v", down.value)
    }

    @Test fun releaseUnregistersOrReportsError() {
        // Construction alone registers the handle, so the instance need not be kept.
        AppHandle("app")
        val released = CompletionSource()
        run("app", released, 5)
        assertNull(outcome(released))
        assertFalse(InstanceRegistry.instances.containsKey("app"))

        // With the name now gone, a second release must complete exceptionally with
        // IllegalStateException.
        val unknown = CompletionSource()
        run("app", unknown, 5)
        assertTrue(outcome(unknown) is IllegalStateException)
    }

    /**
     * A zero count right after run shows the latch was counted down before run returned.
     */
    @Test fun messagingIntentReachesExecutor() {
        val intent = Intent("message")
        val latch = CountDownLatch(1)
        run(intent, latch, 6)
        assertEquals(0, latch.count)
        // last() is used because the global list may also hold intents from other tests.
        assertSame(intent, FlutterFirebaseMessagingBackgroundService.u.intents.last())
    }

    @Test fun lifecycleQueueRunsOrRefuses() {
        val queue = androidx.lifecycle.m(ArrayBlockingQueue(1))
        var ran = 0
        // Kind 7 must run the runnable now, so ran goes from 0 to 1.
        run(queue, Runnable { ran++ }, 7)
        assertEquals(1, ran)
        // This add fills the queue's single slot, so the next dispatch must throw
        // IllegalStateException, as ArrayBlockingQueue.add does when full, without running its
        // runnable.
        queue.d.add(Runnable {})
        assertThrows(IllegalStateException::class.java) { run(queue, Runnable { ran++ }, 7) }
        assertEquals(1, ran)
    }

    /**
     * JUnit builds a new test instance for each test, so this list starts empty in each captcha
     * test.
     */
    private val captcha = ArrayList<Any>()
    private val iface = HCaptchaJSInterface(object : HCaptchaJSInterface.Listener {
        override fun onSuccess(token: String) { captcha.add(token) }
        override fun onFailure(error: HCaptchaError) { captcha.add(error) }
    })

    /**
     * Kind 8 must report the error to onFailure and nothing to onSuccess.
     */
    @Test fun captchaErrorReachesListener() {
        val error = HCaptchaError("expired")
        run(iface, error, 8)
        assertEquals(listOf(error), captcha)
    }

    /**
     * Kind 9 must report the token to onSuccess only.
     */
    @Test fun captchaTokenReachesListener() {
        run(iface, "token", 9)
        assertEquals(listOf("token"), captcha)
    }

    @Test fun channelMessageIsEncodedAndSent() {
        val codec = object : MessageCodec {
            // ByteBuffer.wrap gives an array-backed buffer, so the array() call in the sender
            // works.
            override fun encodeMessage(message: Any?) = ByteBuffer.wrap(message.toString().toByteArray())
            override fun decodeMessage(message: ByteBuffer?): Any? = null
        }
        var sent = ""
        // The sender records the name and payload joined together, then replies with null bytes.
        val channel = ScriptChannel(ScriptChannelApi(ScriptRegistrar({ name, message, reply -> sent = name + String(message!!.array()); reply(null) }, codec)))
        run(channel, "hi", 10)
        // Expects the payload to be the list of channel and text, printed by toString, after the
        // fixed postMessage channel name.
        assertEquals("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage[$channel, hi]", sent)
    }

    @Test fun backDispatcherGetsActivityDispatcher() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).create().get()
        val back = BackDispatcher()
        // Kind 11 must hand the activity's own dispatcher object to the holder.
        run(activity, back, 11)
        assertSame(activity.onBackInvokedDispatcher, back.dispatcher)
    }

    /**
     * Kind 12 must set delegate and pass the provider to the handler; a second provision must
     * throw IllegalStateException, and a null handler must not break provision.
     */
    @Test fun deferredProviderIsProvidedOnce() {
        var handed: ValueProvider? = null
        val provider = DeferredProvider { handed = it }
        val value = ValueProvider { "v" }
        run(provider, value, 12)
        assertSame(value, provider.delegate)
        assertSame(value, handed)
        assertThrows(IllegalStateException::class.java) { run(provider, value, 12) }
        run(DeferredProvider(null), value, 12)
    }

    /**
     * On an unresolved set kind 13 must queue the provider; on a resolved set it must add the
     * provider's value, here "v".
     */
    @Test fun deferredSetQueuesUntilResolved() {
        val value = ValueProvider { "v" }
        val pending = DeferredSet(null)
        run(pending, value, 13)
        assertEquals(setOf(value), pending.pendingProviders)
        val resolved = DeferredSet(HashSet())
        run(resolved, value, 13)
        assertEquals(setOf("v"), resolved.resolvedValues)
    }

    @Test fun trackedActivityFinishes() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val tracker = ActivityTracker()
        // An empty reference holds no activity, so nothing is finished and the flag stays false.
        run(Ref.ObjectRef<Activity>(), tracker, 14)
        assertFalse(tracker.finished)
        // With an activity present, kind 14 must finish it and set the flag.
        run(Ref.ObjectRef<Activity>().apply { element = activity }, tracker, 14)
        assertTrue(activity.isFinishing)
        assertTrue(tracker.finished)
    }

    @Test fun threadSettingsApplyBeforeRunnable() {
        val policy = StrictMode.ThreadPolicy.Builder().detectCustomSlowCalls().penaltyLog().build()
        val seen = ArrayList<Any>()
        val probe = Runnable { seen += "${Process.getThreadPriority(Process.myTid())} ${StrictMode.getThreadPolicy()}" }
        run(ThreadSettings(Process.THREAD_PRIORITY_BACKGROUND, policy), probe, 15)
        run(ThreadSettings(Process.THREAD_PRIORITY_DEFAULT, null), probe, 15)
        // Priorities 10 and 0 are THREAD_PRIORITY_BACKGROUND and THREAD_PRIORITY_DEFAULT. The
        // second entry still shows the policy, so a null policy must leave the thread's current
        // policy in place.
        assertEquals(listOf("10 $policy", "0 $policy"), seen)
    }

    /**
     * The timeout stops a get that would otherwise wait forever on a future that is never
     * completed.
     */
    @Test(timeout = 9000) fun futureGetsCallableResultOrFailure() {
        val future = ResultFuture()
        run(Callable { "v" }, FutureCompleter(future), 16)
        assertEquals("v", future.get())
        // A second completion attempt must leave the first value, "v", in place.
        run(Callable { "w" }, FutureCompleter(future), 16)
        assertEquals("v", future.get())

        val empty = ResultFuture()
        // A null result must still complete the future and read back as null.
        run(Callable { null }, FutureCompleter(empty), 16)
        assertNull(empty.get())

        val failed = ResultFuture()
        // A throwing callable must fail the future, and get rethrows that same exception
        // unwrapped.
        run(Callable { throw IllegalArgumentException() }, FutureCompleter(failed), 16)
        assertThrows(IllegalArgumentException::class.java) { failed.get() }
    }

    @Test fun embedderCopiesStream() {
        val out = ByteArrayOutputStream()
        // Kind 17 must copy the whole input stream into the output.
        run(ByteArrayInputStream("bytes".toByteArray()), out, 17)
        assertEquals("bytes", out.toString())
    }

    /**
     * Expects the guard to be released while the runnable's exception still reaches the caller.
     */
    @Test fun guardReleasedEvenWhenRunnableThrows() {
        var released = false
        assertThrows(IllegalStateException::class.java) {
            run(Guard { released = true }, Runnable { throw IllegalStateException() }, 18)
        }
        assertTrue(released)
    }

    @Test fun tableUpdatedFromSparseArray() {
        val table = TableDescriptor()
        // One entry at key 7 must become the single row mapping 7 to "row".
        run(table, LongSparseArray<String>().apply { put(7L, "row") }, 19)
        assertEquals(mapOf(7L to "row"), table.rows)
    }

    @Test fun parserFeedsProcess() {
        // Needs a cat executable on the host, which echoes its stdin to stdout.
        val process = ProcessBuilder("cat").start()
        // Kind 20 must write the input to stdin and close it, so that cat reaches end of input and
        // exits within the nine-second wait.
        run(process, ByteArrayInputStream("input".toByteArray()), 20)
        assertTrue(process.waitFor(9, TimeUnit.SECONDS))
        assertEquals("input", process.inputStream.bufferedReader().readText())
    }

    @Test fun processorStartsTotalCount() {
        var started = false
        // Kind 21 must start the counter's total count.
        run(AsyncProcessor(), TotalCounter { started = true }, 21)
        assertTrue(started)
    }

    @Test fun typefaceReachesListener() {
        var seen: Typeface? = null
        // Kind 22 must pass the typeface through by identity.
        run(TypefaceListener { seen = it }, Typeface.DEFAULT, 22)
        assertSame(Typeface.DEFAULT, seen)
    }

    @Test fun intentReachesQueryExtension() {
        val intent = Intent("query")
        var seen: Intent? = null
        // Kind 23 must pass the intent through by identity.
        run(QueryExtensionInstant { seen = it }, intent, 23)
        assertSame(intent, seen)
    }

    @Test fun computationResultOrErrorCompletes() {
        val result = CompletionSource()
        // Kind 24 must complete the source with the computation's value.
        run(Computation { "v" }, result, 24)
        assertEquals("v", outcome(result))
        val failure = IllegalStateException()
        val error = CompletionSource()
        // The failing case uses kind 99 and expects the thrown exception itself, unwrapped, as the
        // outcome.
        run(Computation { throw failure }, error, 99)
        assertSame(failure, outcome(error))
    }
}
