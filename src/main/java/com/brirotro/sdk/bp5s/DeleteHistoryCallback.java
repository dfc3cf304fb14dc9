/*
 * Callback handed to the history delete; it keeps a reference to its task.
 */
package com.brirotro.sdk.bp5s;

import com.brirotro.sdk.Callback;

public class DeleteHistoryCallback implements Callback {

  public final DeleteHistoryTask task;

  public DeleteHistoryCallback(final DeleteHistoryTask task) {
    this.task = task;
  }
}
