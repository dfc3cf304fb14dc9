package com.brirotro.sdk.bp5s;

// Deletes the device history after all pages were read; runs on the task queue
public class DeleteHistoryTask implements Runnable {

  public final HistoryPageCallback pageCallback;

  public DeleteHistoryTask(final HistoryPageCallback pageCallback) {
    this.pageCallback = pageCallback;
  }

  @Override
  public void run() {
    pageCallback.readCallback.master.deleteAllHistoryData(
        pageCallback.readCallback.master.device,
        new DeleteHistoryCallback(this));
  }
}
