/*
 * Declares one asynchronous request that takes headers plus two Kotlin suspend callbacks, one
 * receiving a JSONObject and the other a String.
 */
package app.config2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import java.util.Map;

import org.json.JSONObject;

public interface ConfigFetcher {
   Object performRequest(Map<String, String> headers,
         Function2<? super JSONObject, ? super Continuation<? super Unit>, ? extends Object> onJson,
         Function2<? super String, ? super Continuation<? super Unit>, ? extends Object> onText,
         Continuation<? super Unit> continuation);
}
