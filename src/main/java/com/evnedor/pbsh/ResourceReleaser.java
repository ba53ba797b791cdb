/*
 * Releases a resource by checking its type in a fixed order and calling that type's close,
 * shutdown, recycle or release method; the first matching type wins. Unsupported types throw
 * IllegalArgumentException, and every exception, checked or not, leaves release2 unchanged through
 * sneakyThrow.
 */
package com.evnedor.pbsh;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ResourceReleaser {
  public static void fail(Object obj) {
    throw new IllegalArgumentException();
  }

  public static void release2(Object obj) {
    try {
      if (obj instanceof AutoCloseable) {
        ((AutoCloseable) obj).close();
      } else if (obj instanceof ExecutorService) {
        shutdownAndAwait((ExecutorService) obj);
      } else if (obj instanceof TypedArray) {
        ((TypedArray) obj).recycle();
      } else if (obj instanceof MediaMetadataRetriever) {
        ((MediaMetadataRetriever) obj).release();
      } else if (obj instanceof MediaDrm) {
        ((MediaDrm) obj).release();
      } else {
        fail(obj);
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public static void shutdownAndAwait(ExecutorService executor) {
    // Shutdown has no effect on the common pool, so waiting for it to terminate would not end.
    if (executor == ForkJoinPool.commonPool()) return;
    boolean terminated = executor.isTerminated();
    if (!terminated) {
      executor.shutdown();
      boolean interrupted = false;
      while (!terminated) {
        try {
          // Waits in one-day slices until the executor ends. The first interrupt escalates to
          // shutdownNow and later ones are ignored; the interrupt flag is restored once waiting is
          // over.
          terminated = executor.awaitTermination(1, TimeUnit.DAYS);
        } catch (InterruptedException e) {
          if (!interrupted) {
            executor.shutdownNow();
            interrupted = true;
          }
        }
      }
      if (interrupted) Thread.currentThread().interrupt();
    }
  }

  // Rethrows any throwable unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Because T is erased, the cast is not checked at run time and the original throwable is
    // thrown as is. The return type only lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
