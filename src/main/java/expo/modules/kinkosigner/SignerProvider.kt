/*
 * Answers signer requests from other apps through query. The last part of the URI authority
 * selects the method, and the projection array carries the arguments. The request uses the calling
 * package as its identity and goes through the same policy check, signing and account logging as
 * SignActivity. Results come back as a one-row MatrixCursor.
 */
package expo.modules.kinkosigner

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import java.util.UUID
import unnamed.NostrCrypto
import unnamed.AccountStore
import unnamed.BunkerRequest
import unnamed.NostrSignerUtils
import unnamed.PolicyDecision

/**
 * Content provider that answers signer requests synchronously.
 *
 * Only silent operations (auto-approved or rejected by policy) are answered
 * here; requests that need the user, invalid ones and failures return null
 * so the caller falls back to the Activity.
 */
class SignerProvider : ContentProvider() {
    /**
     * Nothing is set up here, because storage is initialised on each query.
     */
    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        val context = context ?: return null
        
        // Without a calling package there is no identity to check policy against, so no answer is
        // given.
        val callerPkg = callingPackage ?: return null

        // The last dot-separated part of the authority is looked up in methodNames. For example,
        // an authority ending in ".FOO" looks up "FOO", and an unknown part gives null.
        val methodName = uri.authority?.substringAfterLast('.')?.let {
            NostrSignerUtils.methodNames[it]
        } ?: return null

        NostrSignerUtils.initStorage(context)

        // projection carries the arguments: index 0 is the required plaintext, index 1 an optional
        // key and index 2 an optional third-party key. A blank or unparseable key becomes null
        // instead of failing the query. The caller's package is used as pubkey, so policy and
        // AccountStore entries are keyed by the calling app.
        val req = projection?.getOrNull(0)?.let { plaintext ->
            BunkerRequest(
                id = UUID.randomUUID().toString(),
                method = methodName,
                plaintext = plaintext,
                keyHex = (projection?.getOrNull(1)?.takeIf { s -> !s.isNullOrBlank() })?.let { s ->
                    try {
                        NostrCrypto.publicKeyFromInput(s)
                    } catch (e: Exception) {
                        null
                    }
                },
                thirdPartyHex = (projection?.getOrNull(
                    2,
                )?.takeIf { s -> !s.isNullOrBlank() })?.let { s ->
                    try {
                        NostrCrypto.publicKeyFromInput(s)
                    } catch (e: Exception) {
                        null
                    }
                },
                pubkey = callerPkg,
                appName = NostrSignerUtils.getAppName(context, callerPkg),
                appPackage = callerPkg,
                kind = null,
                auth = "signature",
                replyAction = "none",
                replyLabel = null,
            )
        } ?: return null

        try {
            when (NostrSignerUtils.checkPolicy(req)) {
                PolicyDecision.ALLOW -> {
                    // Signs the request, marks the account key as used and logs the call before
                    // returning.
                    val key = NostrSignerUtils.resolveKey(req)!!
                    val keyHex = AccountStore.keyFor(req.appKey, key.pubkey)
                    val result = NostrSignerUtils.performOperation(req, key)
                    AccountStore.markUsed(keyHex)
                    AccountStore.record(
                        keyHex,
                        req.method,
                        req.kind(),
                        "auto",
                        NostrSignerUtils.getContentPreview(req),
                    )
                    // The event column falls back to the signature when the operation produced no
                    // event, so all three columns are always filled.
                    return MatrixCursor(
                        arrayOf("signature", "event", "result"),
                    ).apply {
                        addRow(
                            arrayOf(
                                result.result,
                                result.event ?: result.result,
                                result.result,
                            ),
                        )
                    }
                }

                PolicyDecision.REJECT -> {
                    val key = NostrSignerUtils.resolveKey(req)
                    if (key != null) {
                        AccountStore.record(
                            AccountStore.keyFor(req.appKey, key.pubkey),
                            req.method,
                            req.kind(),
                            "auto_rejected",
                            "",
                        )
                    }
                    // A rejection is signalled by a single "rejected" column holding "true", which
                    // the caller can tell apart from a null result.
                    return MatrixCursor(
                        arrayOf("rejected"),
                    ).apply {
                        addRow(
                            arrayOf("true"),
                        )
                    }
                }

                PolicyDecision.ASK -> return null
            }
        } catch (e: Exception) {
            // Any failure is logged against the account when a key resolves, and the query then
            // returns null.
            val key = NostrSignerUtils.resolveKey(req)
            if (key != null) {
                AccountStore.record(
                    AccountStore.keyFor(req.appKey, key.pubkey),
                    req.method,
                    req.kind(),
                    "error",
                    e.message ?: "",
                )
            }
        }
        return null
    }

    /**
     * The provider is read-only: getType returns null, and inserts, updates and deletes change
     * nothing.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0
}
