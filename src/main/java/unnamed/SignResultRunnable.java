/*
 * Runs one of two tasks, selected by kind. With kind 0 it reads a SignActivity and a list of
 * SignEntry objects from the two holders. Answered entries that have neither origin nor pending
 * set are delivered one by one to an http or https callback URL, or to the clipboard, with
 * optional gzip encoding. Entries that have an origin and no pending value then become the
 * activity's result, and the activity finishes. Any other kind cancels the two held Session
 * objects.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import expo.modules.kinkosigner.SignActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SignResultRunnable implements Runnable {
    /**
     * 0 selects delivering the sign results; every other value selects cancelling the sessions.
     */
    public final int kind;
    /**
     * Holds the SignActivity for kind 0, and otherwise the first Session to cancel.
     */
    public final ValueHolder first;
    /**
     * Holds the list of SignEntry objects for kind 0, and otherwise the second Session.
     */
    public final ValueHolder second;

    public SignResultRunnable(ValueHolder valueHolder, ValueHolder valueHolder2, int i) {
        this.kind = i;
        this.first = valueHolder;
        this.second = valueHolder2;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    ValueHolder valueHolder = this.first;
                    ValueHolder valueHolder2 = this.second;
                    SignIntents signIntents = SignIntents.INSTANCE;
                    SignActivity signActivity = (SignActivity) valueHolder.value;
                    List list = (List) valueHolder2.value;
                    // Answered entries that are not returned to the caller
                    ArrayList arrayList = new ArrayList();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        SignEntry signEntry = (SignEntry) next;
                        BunkerRequest requestRecord = signEntry.request;
                        // Needs origin and pending both null and a response present; such entries
                        // without a response get no delivery at all.
                        if (requestRecord.origin == null && requestRecord.pending == null && signEntry.response != null) {
                            arrayList.add(next);
                        }
                    }
                    // Entries are delivered in list order. When several go to the clipboard, each
                    // later setPrimaryClip replaces the earlier clip.
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        SignEntry signEntry = (SignEntry) it2.next();
                        BunkerRequest requestRecord = signEntry.request;
                        SignResponse responseResult = signEntry.response;
                        String text = responseResult.result;
                        // With returnType "event", the event text is preferred, and result is used
                        // when event is null.
                        if (Intrinsics.areEqual(requestRecord.returnType, "event")) {
                            text = responseResult.event;
                            if (text == null) {
                                text = responseResult.result;
                            }
                        }
                        if (Intrinsics.areEqual(requestRecord.compression, "gzip")) {
                            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                            GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
                            try {
                                byte[] bytes = text.getBytes(Charsets.UTF_8);
                                gzipStream.write(bytes);
                            } catch (Throwable th) {
                                try {
                                    throw th;
                                } finally {
                                    Closeables.closeFinally(gzipStream, th);
                                }
                            }
                            // The gzip stream must be closed before toByteArray so that the
                            // compressed data is fully written into byteStream.
                            gzipStream.close();
                            // The gzipped UTF-8 bytes are Base64-encoded with flag 2 and passed to
                            // Formatter.concat together with "Signer1".
                            text = Formatter.concat("Signer1", Base64.encodeToString(byteStream.toByteArray(), 2));
                        }
                        String callbackUrl = requestRecord.callbackUrl;
                        if (callbackUrl != null && (StringUtils.startsWith(callbackUrl, "https://", false) || StringUtils.startsWith(callbackUrl, "http://", false))) {
                            try {
                                signActivity.startActivity(new Intent("android.intent.action.VIEW",
                                        Uri.parse(callbackUrl + Uri.encode(text))).addFlags(268435456));
                                // On success the clipboard step is skipped; if starting the
                                // activity throws, control falls through to the clipboard.
                                continue;
                            } catch (Exception ignored) {
                            }
                        }
                        Object systemService = signActivity.getSystemService("clipboard");
                        ClipboardManager clipboardManager = (ClipboardManager) systemService;
                        // Used when an entry has no usable callback URL or opening it failed: the
                        // text becomes the primary plain-text clip.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("Acme", text));
                    }
                    // Entries whose result goes back to the caller
                    ArrayList arrayList2 = new ArrayList();
                    Iterator it3 = list.iterator();
                    while (it3.hasNext()) {
                        Object next = it3.next();
                        BunkerRequest requestRecord = ((SignEntry) next).request;
                        // Keeps an entry only when pending is null and origin is set; every other
                        // combination is skipped.
                        if (requestRecord.origin == null && requestRecord.pending == null || requestRecord.pending != null) {
                            continue;
                        }
                        arrayList2.add(next);
                    }
                    // A single entry is reported directly: when unanswered, result code 0 with a
                    // rejected flag and the id if present; when answered, code -1 with the intent
                    // from SignIntents.resultIntent.
                    if (arrayList2.size() == 1) {
                        SignEntry entry = (SignEntry) arrayList2.get(0);
                        if (entry.response == null) {
                            Intent rejectedIntent = new Intent().putExtra("rejected", true);
                            String id = entry.request.requestId;
                            if (id != null) {
                                rejectedIntent.putExtra("id", id);
                            }
                            signActivity.setResult(0, rejectedIntent);
                        } else {
                            signActivity.setResult(-1, SignIntents.resultIntent(signActivity, entry));
                        }
                    } else if (arrayList2.size() > 1) {
                        // Several entries become a JSON array, one object per entry, holding the
                        // package name, the id if present, and either rejected=true or the result
                        // plus any event.
                        JSONArray jsonArray = new JSONArray();
                        Iterator it4 = arrayList2.iterator();
                        while (it4.hasNext()) {
                            SignEntry entry = (SignEntry) it4.next();
                            JSONObject jsonObject = new JSONObject().put("package", signActivity.getPackageName());
                            BunkerRequest requestRecord = entry.request;
                            SignResponse responseResult = entry.response;
                            String id = requestRecord.requestId;
                            if (id != null) {
                                jsonObject.put("id", id);
                            }
                            if (responseResult == null) {
                                jsonObject.put("rejected", true);
                            } else {
                                jsonObject.put("result", responseResult.result);
                                String event = responseResult.event;
                                if (event != null) {
                                    jsonObject.put("event", event);
                                }
                            }
                            jsonArray.put(jsonObject);
                        }
                        // The base intent comes from the last entry when it is answered, and is
                        // otherwise empty; the result code is -1 in both cases, with the array
                        // under "results".
                        SignEntry lastEntry = (SignEntry) Lists.last(arrayList2);
                        Intent resultIntent;
                        if (lastEntry.response != null) {
                            resultIntent = SignIntents.resultIntent(signActivity, lastEntry);
                        } else {
                            resultIntent = new Intent();
                        }
                        signActivity.setResult(-1, resultIntent.putExtra("results", jsonArray.toString()));
                    }
                    // The activity finishes even when no entry was selected for the caller, in
                    // which case no result is set here.
                    signActivity.finish();
                    return;
                }
                default:
                    // Passes the first and then the second held value to Closeables.cancel as a
                    // Session, each with null as the second argument.
                    Closeables.cancel((Session) this.first.value, null);
                    Closeables.cancel((Session) this.second.value, null);
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
