/*
 * Exposes nullable session settings (restart timeout, sampling rate, enabled flag) and a refresh
 * shaped as a Kotlin suspend function with a trailing Continuation.
 */
package app.config2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.time.Duration;

public interface ConfigProvider {
   Duration getSessionRestartTimeout();

   Double getSamplingRate();

   Object refresh(Continuation<? super Unit> continuation);

   Boolean isSessionEnabled();

   // Default body of refresh: there is nothing to update.
   public static final class ConfigProviderDefaults {
      public static Object refresh(ConfigProvider provider, Continuation<? super Unit> continuation) {
         return Unit.INSTANCE;
      }
   }
}
