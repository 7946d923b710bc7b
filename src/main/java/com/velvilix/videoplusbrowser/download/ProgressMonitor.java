/*
 * Runs each second on the downloader's Handler to count elapsed seconds, sample progress, and
 * choose retry or completion once the thread ends.
 */
package com.velvilix.videoplusbrowser.download;

final class ProgressMonitor implements Runnable {

	final FileDownloader worker;

	ProgressMonitor(FileDownloader filedownloader) {
		worker = filedownloader;
	}

	@Override
	public final void run() {
		// Rescheduling first lets retryOrFail and markCompleted cancel this next tick through
		// stopThread's removeCallbacks; start() then posts a fresh one.
		worker.handler.postDelayed(this, 1000L);
		worker.elapsed = 1L + worker.elapsed;
		if (worker.thread.isAlive()) {
			if (worker.tickBytes > 0L)
				worker.speedSamples.add(Long.valueOf(worker.tickBytes));
			// No progress over the last 30 samples: treat the transfer as stalled.
			if (worker.speedSamples.size() > 30) {
				worker.speedSamples.remove(0);
				if (worker.speedSamples
						.get(-1 + worker.speedSamples.size())
						.equals(worker.speedSamples.get(0)))
					FileDownloader.retryOrFail(worker);
			}
		}
		else if (worker.downloaded > 0L
				&& worker.downloaded == worker.fileSize)
			FileDownloader.markCompleted(worker);
		else
			FileDownloader.retryOrFail(worker);
		FileDownloader.notifyListener(worker);
	}
}
