/*
 * Runs one HTTP transfer for a FileDownloader on its own thread, resuming from the saved .leodl
 * and .leodl.cfg pair when that pair checks out. The body is written into the .leodl file in 64
 * KiB blocks, with progress saved after each full block. The file is renamed to the target path
 * once every byte has arrived. Errors end the thread quietly, and the downloader's ProgressMonitor
 * notices the dead thread and either marks completion or retries.
 */
package com.velvilix.videoplusbrowser.download;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

final class DownloadThread extends Thread {
	final FileDownloader worker;

	DownloadThread(FileDownloader filedownloader) {
		worker = filedownloader;
	}

	private synchronized void transfer() {

		InputStream inputStream = null;
		File cfgFile = new File(worker.path + ".leodl.cfg");
		File dataFile = new File(worker.path + ".leodl");
		RandomAccessFile randomFile = null;

		try {
			// start() has just zeroed the counters, so reloading them from disk here is what lets
			// a retry resume instead of beginning again.
			FileDownloader.loadProgress(worker);
			// Example: 131072 saved bytes send "Range: bytes=131072-", asking only for the rest of
			// the file.
			if (worker.downloaded != 0L) {
				String lRange = "" + worker.downloaded;
				lRange += "-";
				worker.request.setHeader("Range", "bytes=" + lRange);
			}

			if (!TextUtils.isEmpty(worker.userAgent))
				worker.request.setHeader("User-Agent", worker.userAgent);

			if (!TextUtils.isEmpty(worker.referer))
				worker.request.setHeader("Referer", worker.referer);

			worker.request
					.setHeader("Accept",
							"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			worker.request.setHeader("Accept-Language", "en-us,en;q=0.5");

			String requestTag = FileDownloader.TAG;

			HttpResponse httpResponse = worker.client.execute(worker.request);

			int statusCode = httpResponse.getStatusLine().getStatusCode();

			// A 416 means the saved offset no longer fits the server's file, so the partial data
			// is discarded and the next retry starts from zero.
			if (HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE == statusCode) {
				worker.deleteFiles();
				throw new IOException("SC_REQUESTED_RANGE_NOT_SATISFIABLE");
			}

			if (statusCode < HttpStatus.SC_OK || statusCode > HttpStatus.SC_MULTI_STATUS) {

				String message = "response code:" + Integer.toString(statusCode);
				throw new IOException(message);

			} else {

				Header contentLengthHeader = httpResponse
						.getFirstHeader("Content-Length");

				if (contentLengthHeader == null)
					throw new IOException("cannot get Content-Length");
				
				// Under a Range request, Content-Length counts only the remaining bytes, so adding
				// the saved offset gives the whole size. For example, 68928 + 131072 = 200000,
				// which must match the saved file size.
				long totalSize = Long.parseLong(contentLengthHeader.getValue());

				totalSize += worker.downloaded;

				if (worker.fileSize == 0L)
					worker.fileSize = totalSize;

				if (totalSize >= 1L && totalSize == worker.fileSize) {
					String contentTag = FileDownloader.TAG;
					inputStream = httpResponse.getEntity().getContent();
				} else {

					worker.deleteFiles();
					throw new IOException("Content-Length is wrong value");

				}

				final int lBufLen = 65536;
				byte bytes[] = new byte[lBufLen];

				randomFile = new RandomAccessFile(dataFile, "rwd");
				// tickBytes counts every byte read, including bytes still waiting in the buffer,
				// and is what the per-second speed samples record.
				worker.tickBytes = worker.downloaded;

				int nbytes = 0;
				int offs = 0;
				int leftover = lBufLen;

				// Data is written in full 64 KiB blocks, each followed by a progress save;
				// only the final partial block is written on its own.
				while ((nbytes = inputStream.read(bytes, offs, leftover)) != -1) {
					// The sleep is also an interruption point: an interrupt from stopThread throws
					// here and ends the transfer.
					sleep(10L);
					if (isInterrupted())
						break;

					worker.tickBytes += nbytes;
					offs += nbytes;

					if (offs == lBufLen) {

						// Fires once for a fresh download, when its first full block is ready and
						// before that block is written.
						if (worker.downloaded == 0L) {

							if (worker.listener != null)
								worker.listener.onDownloadStarted(worker);
						}

						offs = 0;
						// The block's CRC is saved alongside the offset so that loadProgress can
						// verify this last block on resume.
						CRC32 crc32 = new CRC32();
						crc32.update(bytes);
						worker.crc = crc32.getValue();
						randomFile.seek(worker.downloaded);
						randomFile.write(bytes);
						worker.downloaded += lBufLen;

						FileDownloader.saveProgress(worker);

					} else if (worker.downloaded + offs == worker.fileSize) {
						randomFile.seek(worker.downloaded);
						randomFile.write(bytes, 0, offs);
						worker.downloaded += offs;
						break;
					}

					leftover = lBufLen - offs;
				}

				if (worker.downloaded == worker.fileSize && dataFile.renameTo(new File(worker.path))) {
					worker.listener.onDownloadFinished(worker);
					if (!cfgFile.delete()) {

						String cleanupTag = FileDownloader.TAG;
					}
				}

			}
		} catch (IOException ioexception) {

			String tag = FileDownloader.TAG;
			ioexception.getMessage();

		} catch (InterruptedException interruptedexception) {

			interruptedexception.printStackTrace();
			String tag = FileDownloader.TAG;

		} finally {

			String tag = FileDownloader.TAG;

			try {

				if (inputStream != null)
					inputStream.close();

			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}

			try {

				if (randomFile != null)
					randomFile.close();

			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}

		}
	}

	@Override
	public final void run() {
		super.run();
		transfer();
	}

}
