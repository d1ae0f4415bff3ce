/*
 * Runs the version check on a worker thread, which posts a message to the main-looper handler; the
 * handler opens the notice dialog or shows a toast. Accepting the notice opens the progress dialog
 * and starts a download thread. That thread streams the package into mApkFile and posts
 * percentages, then a done message that closes the dialog and opens the installer. The version
 * fields set by the check are read later by the download, so showDownloadDialog is reached only
 * after a successful check. Cancelling sets a flag that the download loop polls.
 */
package com.mirara.creditdiscount.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.constant.ReturnCode4Refresh;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Version check of the settings. The backend answers a POST of {} to appversion_file with
 * {"versionCode", "versionName", "size"}; a newer versionCode than the installed one offers the
 * package at download_address (GET), which is saved in the cache folder and handed to the
 * installer. The network work runs on its own threads and reports through the main looper with
 * the ReturnCode4Refresh upgrade codes.
 */
public class UpgradeManager {

	/**
	 * Ten seconds, used as both the connect and the read timeout of both requests.
	 */
	private static final int TIMEOUT = 10 * 1000;

	private Context mContext;
	private String mBaseUrl;
	private int mVersionCode;
	private String mVersionName;
	/**
	 * Fallback for the download total when the server sends no Content-Length; 0 keeps the bar at
	 * 0.
	 */
	private long mSize;
	private File mApkFile;
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;
	/**
	 * volatile because the cancel button writes it on the main thread while the download thread
	 * reads it in its loop.
	 */
	private volatile boolean cancelUpdate = false;

	/**
	 * Bound to the main looper, so work posted by the worker threads runs where dialogs, toasts
	 * and the progress bar may be touched.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the screen has gone is dropped.
			if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
				return;
			}
			switch (msg.what) {
			case ReturnCode4Refresh.UPGRADEDIALOGNOTIFY:
				showNoticeDialog();
				break;
			case ReturnCode4Refresh.NOUPGRADELATEST:
				showToast(R.string.soft_update_no);
				break;
			case ReturnCode4Refresh.UPGRADINGSHOW:
				if (mProgress != null) {
					// arg1 carries the percentage 0..100 computed by the download loop.
					mProgress.setProgress(msg.arg1);
				}
				break;
			case ReturnCode4Refresh.UPGRADEDOWNLOAD:
				dismissDownloadDialog();
				installApk();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public UpgradeManager(Context context) {
		mContext = context;
		// Both the version file and the download address are appended to this base.
		mBaseUrl = context.getString(R.string.CGI_debug);
	}

	/**
	 * Asks the backend for the newest version: a newer one brings the update dialog, the same
	 * one the "latest" toast, no answer the failure toast.
	 */
	public void checkUpdate() {
		final String url = mBaseUrl + mContext.getString(R.string.appversion_file);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure here goes to the catch and shows the failure toast: a network
					// error, a non-200 answer, bad JSON or a missing versionCode.
					JSONObject answer = new JSONObject(postJson(url, "{}"));
					mVersionCode = answer.getInt("versionCode");
					mVersionName = answer.optString("versionName");
					mSize = answer.optLong("size", 0);
					// For example, a server versionCode of 12 against an installed 11 opens the
					// dialog, while 11 or lower shows the latest toast.
					if (mVersionCode > getInstalledVersionCode()) {
						mHandler.sendEmptyMessage(ReturnCode4Refresh.UPGRADEDIALOGNOTIFY);
					} else {
						mHandler.sendEmptyMessage(ReturnCode4Refresh.NOUPGRADELATEST);
					}
				} catch (Exception e) {
					e.printStackTrace();
					postToast(R.string.soft_update_fail);
				}
			}
		}).start();
	}

	private int getInstalledVersionCode() throws PackageManager.NameNotFoundException {
		return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
	}

	private String postJson(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// A non-200 answer is thrown, so checkUpdate reports a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("version check answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs even when a step above throws, so the connection is released.
			conn.disconnect();
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closes the notice first; the progress dialog then starts the download.
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mProgress.setMax(100);
		mProgress.setProgress(0);
		view.findViewById(R.id.update_cancelbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download thread sees the flag, stops and deletes the partial file.
				cancelUpdate = true;
				dismissDownloadDialog();
				showToast(R.string.soft_update_cancel);
			}
		});
		mDownloadDialog = new Dialog(mContext, R.style.MyDialog);
		mDownloadDialog.setContentView(view);
		// The back key cannot close it while the download runs; the cancel button is the way out.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();

		// Cleared before each start, so an earlier cancel does not stop the new download at once.
		cancelUpdate = false;
		downloadApk();
	}

	private void dismissDownloadDialog() {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * Saves the package in the external cache folder, or the internal one without it, and reports
	 * the percentage on each change.
	 */
	private void downloadApk() {
		// getExternalCacheDir returns null when external storage is not available.
		File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
		// For versionCode 12 the file is named after the package with the suffix "_12.apk".
		mApkFile = new File(dir, mContext.getPackageName() + "_" + mVersionCode + ".apk");
		final String url = mBaseUrl + mContext.getString(R.string.download_address);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("download answered " + conn.getResponseCode());
					}
					// getContentLength gives -1 when the length is unknown; then the size from the
					// version answer is used.
					long total = conn.getContentLength() > 0 ? conn.getContentLength() : mSize;
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(mApkFile);
					byte[] buffer = new byte[4096];
					long done = 0;
					int shown = -1;
					int count;
					// The flag is checked before each read, so a cancel takes effect after the
					// buffer being written.
					while (!cancelUpdate && (count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						done += count;
						// For example, 2,048,000 of 4,096,000 bytes gives 50; min caps the value
						// at 100 when the total is understated.
						int progress = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
						// A message goes out only when the percentage changes, not for every 4 KB
						// buffer.
						if (progress != shown) {
							shown = progress;
							mHandler.obtainMessage(ReturnCode4Refresh.UPGRADINGSHOW, progress, 0).sendToTarget();
						}
					}
					out.close();
					in.close();
					if (cancelUpdate) {
						mApkFile.delete();
					} else {
						mHandler.sendEmptyMessage(ReturnCode4Refresh.UPGRADEDOWNLOAD);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// mApkFile is set before the thread starts, so the partial file can be
					// removed; the dialog is closed on the main thread.
					mApkFile.delete();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dismissDownloadDialog();
						}
					});
					postToast(R.string.soft_update_fail);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void installApk() {
		// Returns quietly when there is no downloaded file to hand over.
		if (mApkFile == null || !mApkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// Needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (RuntimeException e) {
			// No installer, or file addresses refused by the system.
			e.printStackTrace();
			showToast(R.string.soft_update_fail);
		}
	}

	/**
	 * For worker threads: the toast is shown on the main thread through the handler.
	 */
	private void postToast(final int resId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showToast(resId);
			}
		});
	}

	private void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
}
