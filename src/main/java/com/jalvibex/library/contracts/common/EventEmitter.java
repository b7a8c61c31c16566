/*
 * Publish-subscribe contract for values of one type, where callbacks subscribe and unsubscribe,
 * and emit also accepts an Android Handler.
 */
package com.jalvibex.library.contracts.common;

import android.os.Handler;

public interface EventEmitter<T> {
  void subscribe(Callback<T> callback);

  void unsubscribe(Callback<T> callback);

  void emit(T arg);

  void emit(Handler handler, T arg);
}
