/*
 * Checks checkPolicy's ALLOW, ASK or REJECT decision against what the store holds. Before each
 * test the statics are cleared and one account with a manual record for com.example is created.
 * check builds a request whose params carry the kind, and rule writes a sign_event permission for
 * that record with an expiry in epoch milliseconds, where 0 does not expire.
 */
package unnamed

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.PolicyDecision.ALLOW
import unnamed.PolicyDecision.ASK
import unnamed.PolicyDecision.REJECT

/** NostrSignerUtils.checkPolicy over the records and rules the store holds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignerPolicyTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var id: String

    @Before
    fun start() {
        AccountStore.storageDir = null
        NostrSignerUtils.appContext = null
        NostrSignerUtils.killSwitch = null
        NostrSignerUtils.initStorage(app)
        val account = AccountStore.createAccount("A", HexUtil.fromHex(KinkoSignerModuleTest.SEC))
        id = AccountStore.createRecord("com.example", account.pubkey, "Example", "manual").id
    }

    private fun check(method: String, kind: Int = -1, appKey: String = "com.example") = NostrSignerUtils.checkPolicy(
        BunkerRequest("1", null, method, """{"kind":$kind}""", null, null, appKey, "Example", appKey, null, null, null, null))

    private fun rule(kind: Int, allow: Boolean, until: Long = 0L) = AccountStore.setPermission(id, "sign_event", kind, allow, until)

    @Test
    fun killSwitchUnknownAppAndPublicKey() {
        assertEquals(ALLOW, check("get_public_key"))
        // An app key with no record is asked about, even for its public key.
        assertEquals(ASK, check("get_public_key", appKey = "com.other"))
        // The kill switch rejects even a request that was allowed before.
        NostrSignerUtils.setKillSwitch(app, true)
        assertEquals(REJECT, check("get_public_key"))
    }

    @Test
    fun kindRuleBeforeGenericAndExpiry() {
        rule(1, true)
        rule(-1, false)
        rule(7, true, System.currentTimeMillis() - 1000)
        assertEquals(ALLOW, check("sign_event", 1))
        // The kind-7 rule has expired, so the generic kind -1 rule rejects.
        assertEquals(REJECT, check("sign_event", 7))
        rule(-1, false, System.currentTimeMillis() - 1000)
        // With both rules expired, the manual policy asks.
        assertEquals(ASK, check("sign_event", 7))
        rule(-1, true, System.currentTimeMillis() + 60_000)
        // A generic rule that has not yet expired applies to any kind without its own rule.
        assertEquals(ALLOW, check("sign_event", 7))
    }

    @Test
    fun basicAllowlist() {
        assertEquals(ASK, check("sign_event", 1))
        // Creating the record again for the same app and account switches it to the basic policy:
        // kind 1 and nip44_decrypt are allowed, while kind 30023 still asks.
        AccountStore.createRecord("com.example", AccountStore.listAccounts()[0].pubkey, "Example", "basic")
        assertEquals(ALLOW, check("sign_event", 1))
        assertEquals(ALLOW, check("nip44_decrypt"))
        assertEquals(ASK, check("sign_event", 30023))
        rule(1, false)
        // An explicit rule overrides the basic allowlist.
        assertEquals(REJECT, check("sign_event", 1))
    }
}
