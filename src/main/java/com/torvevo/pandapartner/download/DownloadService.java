/*
 * Runs downloads in the background for components that bind to it and call its methods through
 * LocalBinder. loadNewsRadio checks the URL, inserts a row through DownloadDao and hands the new
 * task to startDownloadTask. startDownloadTask marks the task waiting and submits a LoadRunnable
 * to a one-thread executor, so tasks run one at a time in the order they were submitted. Each
 * runnable sizes the local file, requests the byte range, writes chunks while saving progress, and
 * ends in the finish, pause or error state. Every state change is written to the database, sent as
 * a sticky broadcast and shown in a notification for that task.
 */
package com.torvevo.pandapartner.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.setting.MyDownLoadeActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 文件下载后台Service
 * 
 */
public class DownloadService extends Service {
	public static final String ACTION_REFRESH_PROGRESS = "com.torvevo.pandapartner.action.REFRESH_PROGRESS";
	public static final String ACTION_SHOW_PROGRESS = "action_show_progress";

	/**
	 * With one worker thread, a second submitted task stays queued in STATE_WAITING until the
	 * first run returns.
	 */
	private ScheduledThreadPoolExecutor executor;
	/**
	 * Maps each task id to its current runnable; an entry is replaced on restart and removed on
	 * stop, but not when a run ends by itself.
	 */
	private HashMap<Long, LoadRunnable> map = null;
	private DownloadDao dao;
	private IBinder binder = new LocalBinder();
	/**
	 * Save directory, set by loadNewsRadio and read by initFile when it creates the folder.
	 */
	private String localURL = "";
	private NotificationManager notifiMgr;
	/** 网络变化 */
	public static final String ACTION_NETWORK_CHANGE = "action_network_change";
	public static final String ACTION_SD_ENOUGH = "action_sd_enough";

	public static final String ACTION_DOWNLOAD_FINISH = "com.torvevo.pandapartner.action.ACTION_DOWNLOAD_FINISH";
	/* 发生异常广播 */
	public static final String ACTION_OCCURRED_EXCEPTION = "com.torvevo.pandapartner.action.OCCURRED_EXCEPTION";
	/* 链接失败广播 */
	public static final String ACTION_SOCKET_CONNECTION_FAIL = "com.torvevo.pandapartner.action.SOCKET_CONNECTION_FAIL";

	private int NET_CHOOSE = 0;

	/**
	 * Returned from onBind so a client in the same process can call the service's methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		// initService creates only the parts that are still null, so the map, executor and
		// notification manager are made once per service instance.
		initService();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Running and waiting tasks are stopped (and marked paused) while the database is open.
		for (LoadRunnable runnable : map.values()) {
			if (!runnable.future.isDone()) {
				runnable.stop();
			}
		}
		executor.shutdownNow();
		if (dao != null) {
			dao.closeDB();
			dao = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化参数
	 */
	private void initService() {
		// Uses the DAO singleton, whose database onDestroy later closes.
		dao = DownloadDao.getInstance(getApplicationContext());
		if (map == null) {
			map = new HashMap<Long, DownloadService.LoadRunnable>();
		}
		if (executor == null) {
			executor = new ScheduledThreadPoolExecutor(1);
		}
		if (notifiMgr == null) {
			notifiMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);// 调用系统服务
		}
	}

	/**
	 * 下载多个文件
	 * 
	 * @param infos
	 */
	public void loadAllRadio(List<DownloadInfo> infos) {
		// Each entry goes through startDownloadTask, so a task that is already in the map is
		// stopped and queued again.
		for (int i = 0; i < infos.size(); i++) {
			DownloadInfo info = infos.get(i);
			startDownloadTask(info);
		}
	}

	/**
	 * 添加一个下载任务
	 * 
	 * @param content
	 * @param postion
	 */
	public void loadNewsRadio(Content content, int postion) {
		String downurl = content.getDownloadURL();
		String name = content.getTitle();
		String imageurl = content.getImgUrl();
		// The checks run in order: missing URL, URL already stored, then free space below 1000 as
		// SdCardHelp reports it. A task is created only when all of them pass.
		if (TextUtils.isEmpty(downurl)) {
			showToast("没有下载地址");
		} else if (!isFirst(downurl)) {
			showToast("下载已存在");
		} else if (SdCardHelp.getSDAvailableSize() < 1000) {
			showToast("SD卡内存不足");
		} else {
			showToast("已添加到下载任务");
			System.out.println("download_url：" + downurl);
			String suffixName;
			int num = downurl.lastIndexOf('.');
			// Keeps the text after the last dot of the last path part as the extension, ".mp3"
			// when it has none.
			if (num > downurl.lastIndexOf('/')) {
				suffixName = downurl.substring(
						downurl.lastIndexOf("."), downurl.length());
			} else {
				suffixName = ".mp3";
			}
			// The current time in milliseconds names the local file, so each new task gets its own
			// path.
			String typename = String.valueOf(System.currentTimeMillis());
			localURL = SdCardHelp.getSDPath()
					+ DownloadInfo.DOWNLOAD_LOCAL_URL;
			String myurl = localURL + typename + suffixName;
			DownloadInfo info = new DownloadInfo(0, downurl, name,
					typename, myurl, DownloadInfo.TAG_DOWNLOADING,
					content.getId(), imageurl);
			System.out.println("DownloadService info = " + info.toString());
			// The new row id becomes the task id, which the map, the database updates and the
			// notification id all use.
			long taskId = dao.saveInfos(info);
			if (taskId != 0) {
				info.setTaskId(taskId);
				startDownloadTask(info);
			}
		}
	}

	/**
	 * 开始一个下载任务
	 * 
	 * @param info
	 */
	public void startDownloadTask(DownloadInfo info) {
		// Any runnable already held for this id is stopped and cancelled first, so one id never
		// has two runs queued.
		LoadRunnable runnable = this.map.get(Long.valueOf(info
				.getTaskId()));

		if (runnable != null) {
			runnable.stop();
			runnable.future.cancel(false);
			map.remove(Long.valueOf(info.getTaskId()));
		}
		info = changeState(info, DownloadInfo.STATE_WAITING);
		sendStatus(info, DownloadInfo.STATE_WAITING);

		runnable = new LoadRunnable(info);
		this.map.put(Long.valueOf(info.getTaskId()), runnable);
		// The Future is kept so that stop and restart can cancel a queued run.
		runnable.future = executor.submit(runnable);

		showProgressNotification(info);
	}

	/**
	 * 暂停一个下载任务
	 * 
	 * @param info
	 */
	public void stopDownloadTask(DownloadInfo info) {
		// stop inside the runnable already marks the task paused. The state is also written here
		// so a task with no runnable is paused too, and then its notification is removed.
		if (map != null) {
			LoadRunnable runnable = map.get(Long.valueOf(info.getTaskId()));
			if (runnable != null) {
				runnable.stop();
				// cancel(false) does not interrupt a running thread; it is closing the stream in
				// stop that ends the read loop.
				runnable.future.cancel(false);
				map.remove(Long.valueOf(info.getTaskId()));
				sendStatus(info, DownloadInfo.STATE_PAUSE);
			}
		}
		info = changeState(info, DownloadInfo.STATE_PAUSE);

		sendStatus(info, DownloadInfo.STATE_PAUSE);
		notifiMgr.cancel((int) info.getTaskId());
	}

	/**
	 * 查询是否为首次下载。
	 * 
	 * @param urlstr
	 * @return
	 */
	private boolean isFirst(String urlstr) {
		return dao.isHasInfors(urlstr);
	}

	/**
	 * 创建下载用的空文件
	 * 
	 * @param info
	 */
	private DownloadInfo initFile(DownloadInfo info) {
		try {
			URL url = new URL(info.getDownUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// getContentLength returns an int and gives -1 when the server sends no length.
			// setLength then throws, and the catch broadcasts the exception action and returns
			// null.
			long fileSize = conn.getContentLength();

			File file = new File(localURL);
			if (!file.exists()) {
				file.mkdirs();
			}
			File localFile = new File(info.getFileUrl());
			if (!localFile.exists()) {
				localFile.createNewFile();
			}
			// The file is sized up front so later writes can seek to any offset; the rwd mode
			// writes content to storage synchronously.
			RandomAccessFile accessFile = new RandomAccessFile(localFile, "rwd");
			accessFile.setLength(fileSize);
			accessFile.close();

			conn.disconnect();
			info.setEndPos(fileSize);
			// The total size is stored in endPos on both the object and the row, and the finish
			// check in run depends on it.
			dao.saveTotalSzie((int) info.getTaskId(), fileSize);
		} catch (Exception e) {
			Intent intent = new Intent(ACTION_OCCURRED_EXCEPTION);
			sendBroadcast(intent);
			info = null;
		}
		return info;
	}

	/**
	 * 改变状态
	 * 
	 * @param info
	 * @param state
	 */
	private DownloadInfo changeState(DownloadInfo info, int state) {
		// A null info passes through unchanged, so callers can pass in the result of initFile.
		if (info != null) {
			info.setState(state);
			dao.updataState(info.getTaskId(), state);
		}
		return info;
	}

	/**
	 * 用于广播传递下载信息
	 * 
	 * @param info
	 * @param status
	 */
	private void sendStatus(DownloadInfo info, int status) {
		Intent intent = new Intent(ACTION_REFRESH_PROGRESS);
		intent.putExtra("INFO", info);
		intent.putExtra("STATUS", status);
		// Sticky, so a receiver registered later still gets the latest status; INFO carries the
		// serialized task and STATUS the state code.
		sendStickyBroadcast(intent);
		showProgressNotification(info);
	}

	private void showProgressNotification(DownloadInfo info) {
		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.ic_launcher);
			builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setAutoCancel(true);
			builder.setContentTitle(info.getName());
			builder.setContentText("点击查看");
			// Text and progress bar depend on the task's state; only the downloading state shows a
			// bar, filled to getProgress out of 100.
			switch (info.getState()) {
			case DownloadInfo.STATE_PAUSE:
				builder.setContentText("已暂停");
				builder.setProgress(0, 0, false);
				break;

			case DownloadInfo.STATE_ERROR:
				builder.setTicker(info.getName() + "下载出错");
				builder.setContentText("下载出错");
				builder.setDefaults(Notification.DEFAULT_ALL);
				break;
			case DownloadInfo.STATE_FINISH:
				builder.setContentText("下载完成");
				builder.setProgress(0, 0, false);
				break;
			case DownloadInfo.STATE_DOWNLOADING:
				builder.setProgress(100, info.getProgress(), false);
				break;
			case DownloadInfo.STATE_WAITING:
				builder.setContentText("等待下载...");
				break;
			default:
				break;
			}
			Intent intent = new Intent(this, MyDownLoadeActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
			builder.setContentIntent(pendingIntent);
			Notification noti = builder.build();
			// The task id, narrowed to int, is the notification id, so each update replaces that
			// task's previous notification.
			notifiMgr.notify((int) info.getTaskId(), noti);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
				.show();
	}

	public class LoadRunnable implements Runnable {
		private DownloadInfo info;
		private Future<?> future;
		/**
		 * stop clears this from another thread, and the loop checks it before each read; after the
		 * loop it decides between pause and error.
		 */
		private boolean isWorking = false;
		private HttpURLConnection connection = null;
		private RandomAccessFile randomAccessFile = null;
		private InputStream is = null;

		/**
		 * 构造方法
		 * 
		 * @param info
		 */
		public LoadRunnable(DownloadInfo info) {
			this.info = info;
			this.isWorking = true;// 控制线程的执行或者暂停
		}

		/**
		 * Closing the stream, file and connection makes a blocked read fail, so run leaves its
		 * loop even while it is waiting on the network.
		 */
		public void stop() {
			try {
				isWorking = false;
				if (is != null) {
					is.close();
				}
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			info = changeState(info, DownloadInfo.STATE_PAUSE);
			sendStatus(info, DownloadInfo.STATE_PAUSE);
		}

		/**
		 * 执行线程
		 */
		@Override
		public void run() {
			try {
				try {
					info = initFile(info);// 创建文件失败时返回空值,此时不再继续下载
					if (info == null)
						return;
					String urlstr = info.getDownUrl();
					URL url = new URL(urlstr);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");

					// For a task at startPos 0 with endPos 5000, the header is bytes=0-5000; on
					// resume, startPos is where the previous run stopped.
					connection.setRequestProperty("Range",
							"bytes=" + info.getStartPos() + "-" + info.getEndPos());
					// 设置获取实体数据的范围
					randomAccessFile = new RandomAccessFile(info.getFileUrl(),
							"rwd");
					randomAccessFile.seek(info.getStartPos());// 从文件的某个位置开始写入数据
					is = connection.getInputStream();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wh", e.toString());
					// 发送连接失败广播
					Intent intent = new Intent(ACTION_SOCKET_CONNECTION_FAIL);
					sendBroadcast(intent);

					info = changeState(info, DownloadInfo.STATE_ERROR);
					sendStatus(info, DownloadInfo.STATE_ERROR);
					return;
				}

				// The change from waiting to downloading is only written to the database here; the
				// next broadcast comes with the first chunk.
				info = changeState(info, DownloadInfo.STATE_DOWNLOADING);

				byte[] buffer = new byte[1024 * 10];
				int length = -1;
				long compeleteSize = info.getStartPos();
				try {
					while (isWorking && ((length = is.read(buffer)) != -1)) {
						randomAccessFile.write(buffer, 0, length);
						compeleteSize += length;
						info.setStartPos(compeleteSize);
						// Progress is stored and broadcast after every chunk of up to 10240 bytes.
						dao.updataInfos(info.getTaskId(), compeleteSize,
								info.getDownUrl());
						sendStatus(info, DownloadInfo.STATE_DOWNLOADING);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even when a read or write throws, so the row keeps the last byte count
					// reached.
					try {
						dao.updataInfos(info.getTaskId(), info.getStartPos(),
								info.getDownUrl());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The task counts as finished only when the byte count equals the total. Otherwise
				// a cleared flag means a stop call ended it (pause), and a set flag means the
				// stream ended early or failed (error).
				if (info.getStartPos() == info.getEndPos()) {
					info = changeState(info, DownloadInfo.STATE_FINISH);
					// Moves the row from the downloading list to the downloaded list.
					dao.updataType(info.getTaskId(), DownloadInfo.TAG_DOWNLOADED);
					// 发送下载完成广播
					sendStatus(info, DownloadInfo.STATE_FINISH);

				} else {
					int state = isWorking ? DownloadInfo.STATE_ERROR
							: DownloadInfo.STATE_PAUSE;
					info = changeState(info, state);
					sendStatus(info, state);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent(ACTION_OCCURRED_EXCEPTION);
				sendBroadcast(intent);
				// Exceptions not caught by the inner handlers get the same choice between pause
				// and error, after the exception broadcast.
				int state = isWorking ? DownloadInfo.STATE_ERROR
						: DownloadInfo.STATE_PAUSE;
				info = changeState(info, state);
				sendStatus(info, state);
			}
		}
	}
}
