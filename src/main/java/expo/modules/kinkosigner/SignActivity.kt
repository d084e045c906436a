/*
 * Shows signing requests that need the user and answers the others at once according to policy.
 * Each incoming intent is parsed and checked under SignIntents's lock. Auto-approved requests
 * are signed and logged and auto-rejected ones are logged; both go to SignIntents.results, while
 * requests that need the user go to SignIntents.pending. SignIntents keeps a weak reference to
 * the current activity, so a new instance can clear leftovers from an older one and the back
 * hook invokeDefaultOnBackPressed() can finish whichever activity is registered.
 */
package expo.modules.kinkosigner

import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultReactActivityDelegate
import java.lang.ref.WeakReference
import unnamed.SignIntents
import unnamed.AccountStore
import unnamed.NostrSignerUtils
import unnamed.PolicyDecision
import unnamed.SignEntry

class SignActivity : ReactActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved state is not passed to the base class, so a recreated activity starts without
        // it.
        super.onCreate(null)
        NostrSignerUtils.initStorage(this)

        synchronized(SignIntents.INSTANCE) {
            // If another instance is registered, or none is, the queue belongs to an earlier
            // activity. Pending requests for which destroy returns true are dropped, and the
            // finished entries are cleared.
            if (SignIntents.activityRef?.get() != this) {
                SignIntents.pending.removeAll { it.cancel() }
                SignIntents.results.clear()
            }
            SignIntents.activityRef = WeakReference(this)
        }
        handleIntent(intent)
    }

    override fun onDestroy() {
        // The store is cleared only when this activity is finishing and is still the registered
        // one. A configuration change or a newer instance leaves the store as it is.
        if (isFinishing) {
            synchronized(SignIntents.INSTANCE) {
                if (SignIntents.activityRef?.get() === this) {
                    SignIntents.activityRef = null
                    SignIntents.pending.removeAll { it.cancel() }
                    SignIntents.results.clear()
                }
            }
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls return the newest request.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, "KinkoSign")

    fun handleIntent(intentData: Intent) {
        // The PENDING action only reopens the queue, and the activity closes if nothing is
        // waiting.
        if (intentData.action == "expo.modules.kinkosigner.PENDING") {
            if (SignIntents.pending().isEmpty()) {
                finish()
            }
            return
        }
        val methods = NostrSignerUtils.supportedMethods
        val request = try {
            // callingPackage is known only when the activity was started for a result. Otherwise
            // the host of the android-app referrer that the system set is used; a referrer that
            // the intent carries itself names no caller, since any app can put one there.
            val ownReferrer = intentData.hasExtra(Intent.EXTRA_REFERRER) ||
                intentData.hasExtra(Intent.EXTRA_REFERRER_NAME)
            val caller = (
                callingPackage
                    ?: referrer?.let { if (it.scheme == "android-app" && !ownReferrer) it.host else null }
                )
            NostrSignerUtils.parseIntent(this, intentData, caller)
        } catch (e: Exception) {
            null
        }

        // A request that cannot be parsed closes the activity only when no other request is
        // waiting.
        if (request == null) {
            if (SignIntents.pending().isEmpty()) finish()
            return
        }

        synchronized(SignIntents.INSTANCE) {
            when (NostrSignerUtils.checkPolicy(request)) {
                PolicyDecision.ALLOW -> {
                    val key = NostrSignerUtils.resolveKey(request)!!
                    val keyHex = AccountStore.keyFor(request.appKey, key.pubkey)
                    // If signing or logging fails, the error message is recorded and the request
                    // is still answered, with a null result.
                    try {
                        val result = NostrSignerUtils.performOperation(request, key)
                        AccountStore.markUsed(keyHex)
                        AccountStore.record(
                            keyHex,
                            request.method,
                            request.kind(),
                            "auto",
                            NostrSignerUtils.getContentPreview(request),
                        )
                        SignIntents.results.add(SignEntry(request, result))
                    } catch (e: Exception) {
                        AccountStore.record(
                            keyHex,
                            request.method,
                            request.kind(),
                            "error",
                            e.message ?: "",
                        )
                        SignIntents.results.add(SignEntry(request, null))
                    }
                }

                PolicyDecision.REJECT -> {
                    // The rejection is logged only when a key resolves for the request.
                    val key = NostrSignerUtils.resolveKey(request)
                    if (key != null) {
                        AccountStore.record(
                            AccountStore.keyFor(request.appKey, key.pubkey),
                            request.method,
                            request.kind(),
                            "auto_rejected",
                            "",
                        )
                    }
                    SignIntents.results.add(SignEntry(request, null))
                }

                PolicyDecision.ASK -> {
                    SignIntents.pending.add(request)
                }
            }
        }

        // Listeners are called after the lock is released.
        SignIntents.updateListener?.invoke()
        SignIntents.flush()
    }

    override fun invokeDefaultOnBackPressed() {
        val s = SignIntents.INSTANCE
        // Takes a snapshot of the pending requests that have no response yet and resolves them all
        // by id in one call. It then finishes the registered activity on that activity's UI
        // thread.
        val pendingCopy = ArrayList(
            SignIntents.pending().filter { it.response == null },
        )
        val ids = pendingCopy.map { it.id }
        SignIntents.resolve(this, ids, "once", 0L)

        val activity = synchronized(s) { SignIntents.activityRef?.get() }
        if (activity != null) {
            activity.runOnUiThread {
                activity.finish()
            }
        }
    }
}
