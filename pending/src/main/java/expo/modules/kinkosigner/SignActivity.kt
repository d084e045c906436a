/*
 * Shows signing requests that need the user and answers the others at once according to policy.
 * Each incoming intent is parsed and checked under ApprovalStore's lock. Auto-approved requests
 * are signed and logged and auto-rejected ones are logged; both go to ApprovalStore.entries, while
 * requests that need the user go to ApprovalStore.pending. ApprovalStore keeps a weak reference to
 * the current activity, so a new instance can clear leftovers from an older one and approvePending
 * can finish whichever activity is registered.
 */
package expo.modules.kinkosigner

import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference
import unnamed.BaseActivity
import unnamed.ThemeConfig
import unnamed.AppBarConfig
import unnamed.ApprovalStore
import unnamed.AccountStore
import unnamed.BunkerHelper
import unnamed.PolicyAction
import unnamed.SignResponse

class SignActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved state is not passed to the base class, so a recreated activity starts without
        // it.
        super.onCreate(null)
        BunkerHelper.initStorage(this)

        synchronized(ApprovalStore) {
            // If another instance is registered, or none is, the queue belongs to an earlier
            // activity. Pending requests for which destroy returns true are dropped, and the
            // finished entries are cleared.
            if (ApprovalStore.activityRef?.get() != this) {
                ApprovalStore.pending.removeAll { it.destroy() }
                ApprovalStore.entries.clear()
            }
            ApprovalStore.activityRef = WeakReference(this)
        }
        handleIntent(intent)
    }

    override fun onDestroy() {
        // The store is cleared only when this activity is finishing and is still the registered
        // one. A configuration change or a newer instance leaves the store as it is.
        if (isFinishing) {
            synchronized(ApprovalStore) {
                if (ApprovalStore.activityRef?.get() === this) {
                    ApprovalStore.activityRef = null
                    ApprovalStore.pending.removeAll { it.cancel() }
                    ApprovalStore.entries.clear()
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

    override fun createThemeConfig(): ThemeConfig =
        AppBarConfig(this, "KinkoSign")

    fun handleIntent(intentData: Intent) {
        // The PENDING action only reopens the queue, and the activity closes if nothing is
        // waiting.
        if (intentData.action == "expo.modules.kinkosigner.PENDING") {
            if (ApprovalStore.pendingList().isEmpty()) {
                finish()
            }
            return
        }
        val methods = BunkerHelper.supportedMethods
        val request = try {
            // callingPackage is known only when the activity was started for a result. Otherwise
            // the host of an android-app referrer is used.
            val caller = (
                callingPackage
                    ?: referrer?.let { if (it.scheme == "android-app") it.host else null }
                )
            BunkerHelper.parseIntent(this, intentData, caller)
        } catch (e: Exception) {
            null
        }

        // A request that cannot be parsed closes the activity only when no other request is
        // waiting.
        if (request == null) {
            if (ApprovalStore.pendingList().isEmpty()) finish()
            return
        }

        synchronized(ApprovalStore) {
            when (BunkerHelper.checkPolicy(request)) {
                PolicyAction.AUTO_APPROVE -> {
                    val key = BunkerHelper.resolveKey(request)!!
                    val keyHex = AccountStore.keyFor(request.pubkey, key.pubkey)
                    // If signing or logging fails, the error message is recorded and the request
                    // is still answered, with a null result.
                    try {
                        val result = BunkerHelper.performOperation(request, key)
                        AccountStore.markUsed(keyHex)
                        AccountStore.record(
                            keyHex,
                            request.method,
                            request.kind(),
                            "auto",
                            BunkerHelper.getContentPreview(request),
                        )
                        ApprovalStore.entries.add(SignResponse(request, result))
                    } catch (e: Exception) {
                        AccountStore.record(
                            keyHex,
                            request.method,
                            request.kind(),
                            "error",
                            e.message ?: "",
                        )
                        ApprovalStore.entries.add(SignResponse(request, null))
                    }
                }

                PolicyAction.AUTO_REJECT -> {
                    // The rejection is logged only when a key resolves for the request.
                    val key = BunkerHelper.resolveKey(request)
                    if (key != null) {
                        AccountStore.record(
                            AccountStore.keyFor(request.pubkey, key.pubkey),
                            request.method,
                            request.kind(),
                            "auto_rejected",
                            "",
                        )
                    }
                    ApprovalStore.entries.add(SignResponse(request, null))
                }

                PolicyAction.ASK -> {
                    ApprovalStore.pending.add(request)
                }
            }
        }

        // Listeners are called after the lock is released.
        ApprovalStore.listener?.invoke()
        ApprovalStore.notifyChanged()
    }

    override fun approvePending() {
        val s = ApprovalStore
        // Takes a snapshot of the pending requests that have no response yet and resolves them all
        // by id in one call. It then finishes the registered activity on that activity's UI
        // thread.
        val pendingCopy = ArrayList(
            s.pendingList().filter { it.response == null },
        )
        val ids = pendingCopy.map { it.id }
        s.resolve(this, ids, "once", 0L)

        val activity = synchronized(s) { ApprovalStore.activityRef?.get() }
        if (activity != null) {
            activity.runOnUiThread {
                activity.finish()
            }
        }
    }
}
