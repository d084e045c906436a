package unnamed

import org.json.JSONObject

/**
 * A request to sign or en/decrypt, from an app (SignActivity, SignerProvider) or a NIP-46 client
 * (BunkerManager). The parameter names are SignerProvider's; the fields carry the names the other
 * callers read: the app key is the parameter `pubkey`, the peer key the field `pubkey`. `id` is the
 * signer's own (what JS sees), `requestId` the one the app or client sent, if any.
 */
class BunkerRequest(
    @JvmField val id: String,
    @JvmField val requestId: String? = null, // the asker's own id, echoed in the answer
    @JvmField val method: String,
    plaintext: String?,
    keyHex: String?,
    thirdPartyHex: String?,
    pubkey: String,
    @JvmField val appName: String,
    appPackage: String?,
    kind: String?,
    auth: String?,
    replyAction: String?,
    replyLabel: String?,
    @JvmField val pending: PendingRequest? = null,
    defaults: Int = 0, // the Kotlin default-argument mask the Java calls pass
) {
    @JvmField val content = plaintext
    @JvmField val appKey = pubkey
    @JvmField val pubkey = keyHex
    @JvmField val accountHint = thirdPartyHex
    @JvmField val origin = appPackage
    @JvmField val paramsJson = kind
    @JvmField val returnType = auth
    @JvmField val compression = replyAction
    @JvmField val callbackUrl = replyLabel
    @JvmField val receivedAt = System.currentTimeMillis()
    @JvmField var response: SignResponse? = null

    fun kind(): Int =
        if (method != "sign_event") -1
        else try { JSONObject(content ?: "").optInt("kind", -1) } catch (e: Exception) { -1 }

    /** True for a request the activity answers (none over the bunker). */
    fun cancel(): Boolean = pending == null
}
