/*
 * Downloads a game made of many parts into one shared data file. It first fetches the part list
 * and writes map.oge, which records each part's name, md5, size and offset. It then sizes the data
 * file and submits one DownRun per pending part to a fixed thread pool. A polling thread checks
 * the pool every second, resubmits parts still marked -1 and switches the list between running and
 * Wi‑Fi waiting. When every part is done it files the game as finished. Workers write verified
 * bytes at each part's startPos while holding the monitor on lock, so addDownTask must come before
 * startTask.
 */
package main.box.DownGame;

import android.util.Log;

import com.orange.org_player_new_alone123.MainActive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

public class DownPool {
	public int MaxNum;
	public DDownFileList data;
	public OnDownProgress downProgress;
	public onFinishDown finishDown;

	public DownPool(int n) {
		this.MaxNum = n;
		// The pool size caps how many parts download at once, and the one-byte array serves only
		// as a shared monitor.
		downService = Executors.newFixedThreadPool(MaxNum);
		lock = new byte[1];
		lock[0] = 0;
	}

	public void addDownTask(DDownFileList d) {
		this.data = d;
	}

	/**
	 * shutdownNow interrupts running workers, and the null ends the polling loop in startTask,
	 * whose condition checks downService.
	 */
	public void disposeDownPool() {
		downService.shutdownNow();
		downService = null;
	}

	public void startTask() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The map and data file must exist first, because addRun and the workers rely on
				// each part's type and startPos being set.
				downMapFile();
				try {
					addRun();
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
				while (downService != null) {
					long comp = (((ThreadPoolExecutor) downService)
							.getCompletedTaskCount());
					long tolal = (((ThreadPoolExecutor) downService)
							.getTaskCount());
					long ac = (((ThreadPoolExecutor) downService)
							.getActiveCount());
					System.out.println("comp:" + comp + ";ac:" + ac
							+ ";tolal:" + tolal);
					if (data.IsFinish(true)) {
						downOver(data);
						return;
					}
					// When the two counts are equal or comp+ac equals the total, no task is
					// waiting in the queue. For example, with a total of 10, 7 completed and 3
					// active, a list that is still unfinished gets its -1 parts queued again.
					if ((comp == tolal || (comp + ac == tolal))
							&& !data.IsFinish(true)) {
						if (data.type == 1) {
							System.out.println("任务执行完毕后尚未下载完成，将没有下载失败的任务重新添加");
							addRun();
						}
					}
					System.out.println("data.type" + data.type);
					// With the Wi‑Fi-only setting off, a list waiting in state 3 resumes at 1.
					// With the setting on but no Wi‑Fi, it moves to 3, and workers then skip it
					// because they only download in state 1.
					if ((DRemberValue.inWifi == false)
							&& (data.type == 3)) {
						data.type = 1;
					}
					else if ((isWifi() == false)
							&& (DRemberValue.inWifi == true)) {
						data.type = 3;
						UpdateNotification(data, 4);
					}
					else if (data.type == 2) {
						UpdateNotification(data, 2);
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public void downMapFile() {
		// With no download log yet, this retries every 200 ms until the part list loads and
		// map.oge is written, then marks the list running.
		if (data.isDownLogExist == false) {
			while (true) {
				try {
					UpdateNotification(data, -1);
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (data.DownFileMap() == true) {
					if (makeGameDataFile(data) == true) {
						break;
					}
				}
			}
			data.type = 1;
		}
		// A new data file gets the six-character mark, then a zero block of fileSize bytes for
		// each pending part. The first offset of 6 in makeGameDataFile matches the mark's length.
		File f = new File(data.gameDataName);
		if (f.exists() == false) {
			List<Byte> wd = new ArrayList<Byte>();
			OWRFile.writeMs("ORGMUL", wd);
			OWRFile.writeFile(data.gameDataName, wd);
			for (int i = 0; i < data.files.size(); i++) {
				if (data.files.get(i).type == -1) {
					byte[] wb = new byte[data.files.get(i).fileSize];
					OWRFile.WriteRes(data.gameDataName, wb);
				}
			}
		} else {
			byte[] rf = OWRFile.ReadRes(data.BasePath, 0, 6);
			String sfm = new String(rf);
			if (sfm.equals("ORGMUL") == false) {
				String fileMark = "ORGMUL";
				byte[] rb = fileMark.getBytes();
				OWRFile.ReplaceRes(data.gameDataName, 0, rb);
				for (int i = 0; i < data.files.size(); i++) {
					if (data.files.get(i).type == -1) {
						byte[] wb = new byte[data.files.get(i).fileSize];
						OWRFile.WriteRes(data.gameDataName, wb);
					}
				}
			}
		}
		data.WriteDownFile();
	}

	/**
	 * Only parts still at -1 are submitted, so calling this again retries just the unfinished
	 * parts.
	 */
	public void addRun() {
		for (int i = 0; i < data.files.size(); i++) {
			if (data.files.get(i).type == -1) {
				downService.execute(new DownRun(data, i));
			}
		}
	}

	private void UpdateNotification(DDownFileList data, int status) {
		String pregressText = "";
		if (status == -1) {
			pregressText = "正在准备连接服务器";
		} else if (status == 2) {
			pregressText = "暂停";
		} else if (status == 3) {
			pregressText = "下载完成";
		} else if (status == 4) {
			pregressText = "等待WIFI网络后自动继续下载";
		} else if (status == 5) {
			pregressText = "任务已经删除";
		}
		// A list in state 5 gets no notification.
		if (data.type != 5) {
			// This yields a whole percent: 250 of 1000 bytes gives 25. A maxLength of 0 makes the
			// division NaN, and the int cast turns that into 0.
			int progress = (int) ((data.nowLength * 1.0 / (data.maxLength * 1.0)) * 100);
			MainActive.SShowNotification(data.gindex, data.title,
					progress, pregressText, 0);

		}
	}

	private boolean makeGameDataFile(DDownFileList d) {
		try {
			List<Byte> wb = new ArrayList<Byte>();
			OWRFile.writeMs("ORGRES", wb);
			OWRFile.writeInt(d.ver, wb);
			int fileCount = d.files.size();
			OWRFile.writeInt(fileCount, wb);
			// Offsets accumulate from 6. With sizes 100 and 50, the parts start at 6 and 106, and
			// the next part would start at 156.
			int startPos = 6;
			for (int i = 0; i < fileCount; i++) {
				OWRFile.writeString(d.files.get(i).fileName, wb);
				OWRFile.writeString(d.files.get(i).md5, wb);
				OWRFile.writeInt(d.files.get(i).fileSize, wb);
				OWRFile.writeInt(startPos, wb);
				d.files.get(i).startPos = startPos;
				startPos += d.files.get(i).fileSize;
			}
			File f = new File(d.BasePath);
			if (f.exists() == false) {
				f.mkdirs();
			}
			String fileName = d.BasePath + "map.oge";
			OWRFile.writeFile(fileName, wb);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * When the Wi‑Fi-only setting is off, this reports true, so any connection counts as
	 * acceptable.
	 */
	public boolean isWifi() {
		if (DRemberValue.inWifi) {
			return WebNet.IsWIFI(DRemberValue.BoxContext);
		} else {
			return true;
		}
	}

	public boolean IsMobileNet() {
		return WebNet.IsMobileNet(DRemberValue.BoxContext);
	}

	/**
	 * Each digest byte becomes two lowercase hex digits, with negative bytes shifted by 256 and
	 * small values padded, so 0x0a gives "0a". The result is null for null input or a digest
	 * failure.
	 */
	public static String getFileMD5(byte[] b) {
		if (b != null) {
			String s = null;
			StringBuffer Sbuf = new StringBuffer("");
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(b, 0, b.length);
				byte[] buff = digest.digest();
				for (int offset = 0; offset < buff.length; offset++) {
					int i = buff[offset];
					if (i < 0)
						i += 256;
					if (i < 16)
						Sbuf.append("0");
					Sbuf.append(Integer.toHexString(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return s;
			}
			s = Sbuf.toString();
			return s;
		} else {
			return null;
		}
	}

	/**
	 * Each instance handles one part index of the shared list.
	 */
	public class DownRun implements Runnable {
		public int index;
		public DDownFileList data;

		public DownRun(DDownFileList d, int i) {
			this.data = d;
			this.index = i;
		}

		@Override
		public void run() {
			System.out.println("DownPool.DownRun.run()");
			if (index < 0) {
				return;
			}
			// After the 50 ms pause, both the finish state and the running state are checked
			// again, so a pause or Wi‑Fi wait set meanwhile stops the download.
			if (data.type == 1) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (data.IsFinish(true) == true) {
					return;
				}
				if (data.type == 1) {
					downRes(data);
				}
			}
		}

		// After ten failed attempts, files other than game data and fonts are filled with zeros
		private void downRes(DDownFileList data) {
			try {
				Object[] objs = data.MulDownNextFile(
						data.files.get(index));
				// A null result is treated as a failure. game.bin and font parts go back to -1
				// with no attempt counted. Other parts count attempts, and from the tenth onward
				// they are written as zeros without the md5 check.
				if (objs == null) {
					if ((data.files.get(index).fileName
							.contains("game.bin")
							|| (data.files.get(index).fileName
									.contains("font")))) {
						data.files.get(index).type = -1;
					} else {
						if (data.files.get(index).downTimes >= 10) {
							byte[] filebyte = new byte[data.files.get(index).fileSize];
							for (int j = 0; j < data.files.get(index).fileSize; j++) {
								filebyte[j] = 0;
							}
							ReplaceData(filebyte, false);
							return;
						} else {
							data.files.get(index).type = -1;
							data.files.get(index).downTimes++;
						}
					}
					return;
				}
				URLConnection conn = (URLConnection) objs[0];
				if (conn.getContentLength() >= 0) {
					System.out.println("下载正常的游戏文件");
					int contentLength = conn.getContentLength();
					// A body larger than the part, whether announced or received, throws an
					// IOException and is handled as a failed attempt in the catch below.
					if (contentLength > data.files.get(index).fileSize) {
						throw new IOException("Content length "
								+ contentLength + " exceeds file size "
								+ data.files.get(index).fileSize);
					}
					byte[] filebyte = new byte[contentLength];
					byte[] buf = new byte[1024];
					InputStream is = conn.getInputStream();
					int pt = 0;
					int num = -2;
					try {
						while ((num = is.read(buf)) != -1) {
							if (num > filebyte.length - pt) {
								throw new IOException(
										"Received more data than content length");
							}
							System.arraycopy(buf, 0, filebyte, pt, num);
							pt += num;
							// nowLength is shared by all workers and feeds progress, so it is
							// updated under the monitor.
							synchronized (lock) {
								data.nowLength += num;
							}
						}
					} finally {
						is.close();
					}
					ReplaceData(filebyte, true);
				} else {
					// No content length was given. game.bin and font parts are flagged as a data
					// error and requeued.
					if ((data.files.get(index).fileName
							.contains("game.bin") || (data.files
							.get(index).fileName.contains("font")))) {
						data.files.get(index).type = -1;
						data.speed = "数据异常";
						MainActive.SShowNotification(data.gindex, data.title,
								0, "很抱歉,游戏数据文件或者字体文件出错。",
								1);
					} else {
						if (data.files.get(index).downTimes >= 10) {
							// At ten or more attempts, zero fill happens only when a usable
							// network is reported. Otherwise the part simply stays pending.
							if ((isWifi()) || IsMobileNet()) {
								byte[] filebyte = new byte[data.files
										.get(index).fileSize];
								for (int j = 0; j < data.files.get(index).fileSize; j++) {
									filebyte[j] = 0;
								}
								ReplaceData(filebyte, true);
							} else {
								data.files.get(index).type = -1;
							}

						} else {
							data.files.get(index).type = -1;
							data.files.get(index).downTimes++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions follow the same retry-or-zero-fill rule as a null result above.
				if ((data.files.get(index).fileName
						.contains("game.bin"))
						|| (data.files.get(index).fileName
								.contains("font"))) {
					data.files.get(index).type = -1;
				} else {
					if (data.files.get(index).downTimes >= 10) {
						Log.d("DOWN", "KONG:" + e.toString());
						byte[] filebyte = new byte[data.files.get(index).fileSize];
						for (int j = 0; j < data.files.get(index).fileSize; j++) {
							filebyte[j] = 0;
						}
						ReplaceData(filebyte, false);
					} else {
						data.files.get(index).type = -1;
						data.files.get(index).downTimes++;
					}
				}
			}
		}

		/**
		 * With md false the md5 check is skipped, which the zero-fill paths use. When the check
		 * fails, the part goes back to -1 so the poller resubmits it.
		 */
		public void ReplaceData(byte[] b, boolean md) {
			synchronized (lock) {
				while (fileLock) {
					try {
						lock.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				fileLock = true;
				if (data.IsFinish(true) == false) {
					if ((getFileMD5(b).toLowerCase()
							.equals(data.files.get(index).md5.toLowerCase()))
							|| (md == false)) {
						// The write is retried every 30 ms until it reports success, and the
						// thread holds the monitor the whole time.
						while (OWRFile.ReplaceRes(
								data.gameDataName,
								data.files.get(index).startPos, b) == false) {
							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Speed is the byte count added since the previous write, and afterlength
						// then moves up to the current total.
						data.speed = (OWRFile.FileSize(data.nowLength
								- data.afterlength) + "/s");
						data.afterlength = data.nowLength;
						data.WriteDownFile();
						// The part is marked done only after the download log is rewritten.
						data.files.get(index).type = 1;
						int progress = (int) ((data.nowLength * 1.0 / (data.maxLength * 1.0)) * 100);
						// nowLength is clamped so the displayed total never exceeds maxLength. The
						// percent was already computed before the clamp.
						if (data.nowLength >= data.maxLength) {
							data.nowLength = data.maxLength;
							data.speed = "0b/s";
						}
						String pregressText = "1"
								+ OWRFile.FileSize(data.nowLength) + "/"
								+ "/" + OWRFile.FileSize(data.maxLength) + "/"
								+ "/" + data.speed;
						data.downDes = pregressText;
						MainActive.SShowNotification(data.gindex, data.title,
								progress, pregressText, 1);
						if (downProgress != null) {
							downProgress.OnGet(data);
						}
					} else {
						data.files.get(index).type = -1;
					}
				}
				lock.notifyAll();
				fileLock = false;

			}
		}

	}

	public interface OnDownProgress {
		public void OnGet(DDownFileList d);
	}

	public interface onFinishDown {
		public void OnFinish(DDownFileList d);
	}

	public void SetDownProgress(OnDownProgress dp) {
		downProgress = dp;
	}

	public void SetFinishProgress(onFinishDown dp) {
		finishDown = dp;
	}

	public ExecutorService downService;
	public boolean fileLock;
	public byte[] lock;

	/**
	 * Shutting the pool first stops the polling loop and any workers. Deleting down.status
	 * afterwards keeps the game from being picked up as unfinished. A missing gameData only loses
	 * the cache write, because the NullPointerException is caught.
	 */
	public void downOver(DDownFileList data) {
		this.disposeDownPool();
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss",
				Locale.CHINA);
		String nowTime = df.format(now);

		DDownOverData d = new DDownOverData(data.title, data.msg,
				data.UserBitmap(), data.BasePath, data.GUID, data.ver,
				nowTime, data.gindex, data.maxLength);
		d.WriteDownOverFile();
		d.files = data.files;
		File f = new File(data.BasePath
				+ "down.status");
		f.delete();
		d.gameData = data.gameData;
		try {
			d.gameData.writeGameCache();
		} catch (NullPointerException e) {
			System.out.println("写入单个游戏缓存失败："+e.toString());
		}
		// The list leaves the active downloads before the finish callback runs, and this pool
		// leaves the controller's list afterwards.
		DRemberValue.dService.DownFileList.remove(data);
		addNewDownOverGame(d);
		if (finishDown != null) {
			finishDown.OnFinish(data);
		}

		DRemberValue.dService.dwonMulControl.dwonList.remove(this);
		MainActive.SShowNotification(data.gindex, data.title, 100,
				"下载完成。", 2);

	}

	/**
	 * The contains check keeps the same finished record from being added twice.
	 */
	public void addNewDownOverGame(DDownOverData d) {
		if ((DRemberValue.DownGameList.contains(d)) == false) {
			DRemberValue.DownGameList.add(d);
		}
	}
}
