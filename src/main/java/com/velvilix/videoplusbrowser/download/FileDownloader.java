/*
 * Downloads one URL to a file path in resumable 64 KiB blocks, keeping partial data in path +
 * ".leodl" and resume state as JSON in path + ".leodl.cfg". start() creates the request and a
 * DownloadThread to run the transfer. It also posts a ProgressMonitor that runs each second on the
 * Handler's thread to count elapsed seconds, sample progress, catch stalls or a finished thread,
 * and report to the listener. Both helpers share this object's package fields directly. stopThread
 * must abort, interrupt and join the thread before clearing request, since a null request is what
 * lets start() run again.
 */
package com.velvilix.videoplusbrowser.download;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.CRC32;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class FileDownloader {

    static final String TAG = FileDownloader.class.getSimpleName();

    /**
     * Set by start, stop, cancel, markCompleted and retryOrFail, and read by the listener through
     * getState.
     */
    DownloadState state = DownloadState.NONE;
    String url = "";
    String path = "";
    String referer = "";
    /**
     * Bytes written to the .leodl file: it grows by 65536 per full block, then by the final short
     * block's length.
     */
    long downloaded = 0L;
    long fileSize = 0L;
    long elapsed = 0L;
    /**
     * CRC32 of the last full block written, saved for the resume check in loadProgress.
     */
    long crc = 0L;
    String userAgent = "";
    DownloadThread thread = null;
    HttpClient client = null;
    /**
     * Non-null while a transfer is active; start() does nothing until stopThread clears it.
     */
    HttpGet request = null;
    FileDownloadListener listener = null;
    /**
     * Restarts since the last stop, completion or final failure.
     */
    int retryCount = 0;
    /**
     * Running total of bytes read, sampled each second into speedSamples.
     */
    long tickBytes = 0L;
    /**
     * Created with the constructing thread's Looper, so ProgressMonitor ticks, retries and
     * completion all run on that thread.
     */
    Handler handler = new Handler();
	private Runnable progressMonitor = new ProgressMonitor(this);
    /**
     * Holds cumulative tickBytes values, one per second once bytes have been read, kept to at most
     * 30 entries by ProgressMonitor.
     */
    ArrayList speedSamples;

    public FileDownloader(String downloadUrl, String filePath) {
        client = new DefaultHttpClient();
        speedSamples = new ArrayList();
        url = downloadUrl;
        path = filePath;
    }

    /**
     * Joins dir and fileName into the absolute target path.
     */
    public static FileDownloader create(String downloadUrl, String dir, String fileName) {
        return new FileDownloader(downloadUrl, (new File(dir, fileName)).getAbsolutePath());
    }

    // Restores resume state from the .leodl.cfg file and checks it against the CRC of the
    // last saved block of the partial .leodl file; on any mismatch the partial download is discarded.
    static void loadProgress(FileDownloader filedownloader) {
        RandomAccessFile dataReader;
        File cfgFile;
        File dataFile;
        dataReader = null;
        cfgFile = new File(filedownloader.path + ".leodl.cfg");
        dataFile = new File(filedownloader.path + ".leodl");
		RandomAccessFile cfgReader = null;
		try {
			// With either file missing there is nothing to resume, and the counters stay as
			// start() reset them.
			if (!cfgFile.exists() || !dataFile.exists())
				return;
			cfgReader = new RandomAccessFile(cfgFile, "r");
			long cfgLength = cfgReader.length();
			if (cfgLength > 32768L)
				throw new IOException("cfg file size error");
			byte cfgBytes[] = new byte[(int) cfgLength];
			cfgReader.read(cfgBytes);
			String json = EncodingUtils.getString(cfgBytes, "UTF-8");
			JSONObject jsonObject = new JSONObject(json).getJSONObject("taskinfo");
			String savedUrl = jsonObject.getString("url");
			// Saved state for a different URL is rejected, and the catch below then deletes both
			// files.
			if (!filedownloader.url.equals(savedUrl))
				throw new IOException("url error");
			filedownloader.downloaded = jsonObject.getLong("downloaded");
			filedownloader.fileSize = jsonObject.getLong("filesize");
			filedownloader.elapsed = jsonObject.getLong("elapsed");
			filedownloader.crc = jsonObject.getLong("crc");
			int crcSize = jsonObject.getInt("crcsize");
			dataReader = new RandomAccessFile(dataFile, "r");
			if (dataReader.length() < filedownloader.downloaded) {
				String sizeTag = TAG;
				StringBuilder stringbuilder = (new StringBuilder())
						.append("file size: ");
				stringbuilder.append(dataReader.length()).toString();
				String downloadedTag = TAG;
				StringBuilder downloadedMessage = (new StringBuilder())
						.append("downloaded: ");
				downloadedMessage.append(filedownloader.downloaded).toString();
				throw new IOException("file size < downloaded");
			}
			CRC32 crc32;
			// Example: downloaded 196608 with crcsize 65536 reads bytes 131072 to 196607, the last
			// block saved.
			dataReader.seek(filedownloader.downloaded - crcSize);
			byte tailBytes[] = new byte[crcSize];
			dataReader.read(tailBytes);
			crc32 = new CRC32();
			crc32.update(tailBytes);
			if (filedownloader.crc != crc32.getValue())
				throw new IOException("crc error");
		} catch (Exception exception) {
			// Any failure, JSON errors included, clears the counters and both files, so the
			// transfer restarts from byte 0.
			filedownloader.resetProgress();
			filedownloader.deleteFiles();
			exception.getMessage();
			exception.printStackTrace();
		} finally {
			try {
				if (cfgReader != null)
					cfgReader.close();
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
			try {
				if (dataReader != null)
					dataReader.close();
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
		}

    }

    /**
     * Overwrites the cfg file with {"taskinfo":{...}}. DownloadThread calls this only after a full
     * block, which is why crcsize is fixed at 65536.
     */
    static void saveProgress(FileDownloader filedownloader) {
        FileOutputStream fileoutputstream;
        File cfgFile;
        fileoutputstream = null;
        cfgFile = new File(filedownloader.path + ".leodl.cfg");
		try {
			JSONObject root = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("url", filedownloader.url);
			jsonObject.put("downloaded", filedownloader.downloaded);
			jsonObject.put("filesize", filedownloader.fileSize);
			jsonObject.put("elapsed", filedownloader.elapsed);
			jsonObject.put("crc", filedownloader.crc);
			jsonObject.put("crcsize", 65536);
			root.put("taskinfo", jsonObject);
			fileoutputstream = new FileOutputStream(cfgFile);
			fileoutputstream.write(root.toString().getBytes());
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {

			try {
				if (fileoutputstream != null)
					fileoutputstream.close();
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
		}

    }

    final void stopThread() {
        // A null request means nothing is running, so a repeated stop does nothing.
        if (request != null) {
			// The pending monitor tick is removed first, so it can't retry while shutdown is under
			// way.
			handler.removeCallbacks(progressMonitor);
            try {
                // Aborting unblocks a read waiting on the network, so the join below can finish.
                request.abort();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            thread.interrupt();
            try {
				thread.join();
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
            // Clearing request is what allows start() to run again.
            request = null;
        }
    }

    /**
     * Delete failures are ignored, so a missing file is not an error.
     */
    final void deleteFiles() {
        File cfgFile = new File(path + ".leodl.cfg");
		File dataFile = new File(path + ".leodl");
		if (!cfgFile.delete()) {
            String tag = TAG;
        }
        if (!dataFile.delete()) {
            String tag = TAG;
        }
    }

    final void resetProgress() {
        tickBytes = 0L;
        downloaded = 0L;
        fileSize = 0L;
        elapsed = 0L;
        crc = 0L;
        speedSamples.clear();
    }

    // Restarts the download up to 30 times before giving up with an error state.
    static void retryOrFail(FileDownloader filedownloader) {
        if (filedownloader.retryCount < 30) {
            String tag = TAG;
			// Each retry stops the thread and calls start(), which reloads saved progress, so the
			// retry resumes from the last full block.
			filedownloader.retryCount = 1 + filedownloader.retryCount;
			filedownloader.stopThread();
			filedownloader.start();
        } else {
            String tag = TAG;
            String failTag = TAG;
			filedownloader.stopThread();
			// After 30 retries the state becomes ERROR, which DownloadTask maps to status 3.
			filedownloader.state = DownloadState.ERROR;
			filedownloader.retryCount = 0;
        }
    }

    /**
     * Called by ProgressMonitor once the thread has ended with every byte written.
     */
    static void markCompleted(FileDownloader filedownloader) {
        String tag = TAG;
		filedownloader.stopThread();
		filedownloader.state = DownloadState.COMPLETED;
		filedownloader.retryCount = 0;
    }

    /**
     * ProgressMonitor calls this after every tick, so the listener hears from the downloader about
     * once a second.
     */
    static void notifyListener(FileDownloader filedownloader) {
        if (filedownloader.listener != null)
			filedownloader.listener.onStateChanged(filedownloader);
    }

    public final DownloadState getState() {
        return state;
    }

    public final void setListener(FileDownloadListener downloadlistener) {
        listener = downloadlistener;
    }

    public final void setReferer(String referer) {
        this.referer = referer;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public final String getPath() {
        return path;
    }

    public final long getDownloaded() {
        return downloaded;
    }

    public final long getFileSize() {
        return fileSize;
    }

    public final long getElapsed() {
        return elapsed;
    }

    // Average bytes per second over the last (at most five) one-second samples.
    public final long getSpeed() {
		// Samples are cumulative byte totals, so differences give bytes gained. Example: last
		// 1,500,000 and fifth from last 1,000,000 gives 500,000 / 4 = 125,000.
		if (speedSamples.size() < 2)
            return 0L;
        // Example: samples 100000, 200000 and 400000 give (400000 − 100000) / 2 = 150000. A
        // falling total returns 0 rather than a negative speed.
        if (speedSamples.size() <= 5) {
            long last = ((Long) speedSamples.get(-1 + speedSamples.size()))
                    .longValue();
            long first = ((Long) speedSamples.get(0)).longValue();
            if (first > last)
                return 0L;
            else
                return (last - first) / (-1 + speedSamples.size());
        } else {
            long last = ((Long) speedSamples.get(-1 + speedSamples.size()))
                    .longValue();
            long fifthLast = ((Long) speedSamples.get(-5 + speedSamples.size()))
                    .longValue();
            if (fifthLast > last)
                return 0L;
            else
                return (last - fifthLast) / 4L;
        }
    }

    public final void start() {
		// A second start while a transfer is running is ignored.
		if (request == null) {
            // Counters are zeroed here, and DownloadThread reloads them from disk before
            // requesting.
            resetProgress();
			state = DownloadState.DOWNLOADING;
			request = new HttpGet(url);
			thread = new DownloadThread(this);
            thread.start();
			// A zero delay queues the first monitor tick at once on the handler's thread.
			handler.postDelayed(progressMonitor, 0L);
        }
    }

    /**
     * The partial files are kept, so a later start resumes from them.
     */
    public final void stop() {
		stopThread();
		state = DownloadState.STOPPED;
		retryCount = 0;
    }

    /**
     * Unlike stop, this discards the partial files and returns the state to NONE.
     */
    public final void cancel() {
		stopThread();
		state = DownloadState.NONE;
		deleteFiles();
    }

}
