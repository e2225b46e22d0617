package garsalor.sien.com.garsalor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.interfaces.FragmentBridge;
import garsalor.sien.com.garsalor.tools.FileInfo;
import garsalor.sien.com.garsalor.tools.OperationStatus;

/**
 * Backup dialog
 */
public class BackupAlertDialog
{
	/**
	 * The tag reads "ExtractDialog", so log filters must use that name and not the class name.
	 */
	private static final String TAG = "ExtractDialog";

	private static final String BACKUP_FOLDER = "UR Backup";  // Copy/Backup Folder name

	private static final long CANCELLATION_TIMEOUT = 1500;  // 1.5 seconds

	private Context context;

	/**
	 * Built once in the constructor. Its buttons only exist after show(), so their click listeners
	 * are attached there.
	 */
	final AlertDialog mAlertDialog;
	final View mParentView;

	/**
	 * Recomputed at the start of every copy run as the sum of FileInfo.size. It stays 0 for an
	 * empty list, and then byte progress is not drawn.
	 */
	private long mTotalSize;  // total size to be processed in BYTE
	/**
	 * Running byte count added up on the main thread from RUNNING_IN_PROGRESS messages. It is never
	 * reset between runs.
	 */
	private long byteCopy = 0;
	/**
	 * Set on the main thread by a FAILED_OPERATION message, so the end of the run reports the
	 * failure instead of success. Cleared when OK starts a run.
	 */
	private boolean mCopyFailed = false;

	private TextView mTitle;
	private ImageView mIcon;

	private ProgressBar mProgressBar;
	private LinearLayout mAppsIcons;  // holder for displaying icons for multiple files

	List<FileInfo> mList;
	/**
	 * Reset to 0 by the copy thread and advanced by handleMessage once per RUNNING_STARTED message,
	 * so it tracks which file's icon is shown.
	 */
	private int mIndex = 0; // index in mList

	private BackupHandler mHandler;
	private CopyThread copyThread;
	public static final String BYTE_SIZE = "BYTE_SIZE";

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public BackupAlertDialog(final Context context, List<FileInfo> listFiles, int themeID)
	{
		this.context = context;

		this.mList = listFiles;  // list of files to be backed up

		final AlertDialog.Builder aBuilder = new AlertDialog.Builder(context, themeID);
		aBuilder.setTitle(context.getString(R.string.extract_title));
		aBuilder.setMessage(context.getResources().getQuantityString(R.plurals.extract_confirmation, listFiles.size()));

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mParentView = inflater.inflate(R.layout.dialog_extract, null);

		aBuilder.setView(mParentView);

		// The empty listener keeps a button in the dialog. show() replaces the click handling so
		// that pressing OK does not close the dialog.
		aBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// trick to prevent closing dialog automatically after clicking "OK" button
						// real method which does actual job is defined later in show()
					}
				});

		aBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});

		mAlertDialog = aBuilder.create();

		initView(mParentView, listFiles);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	void initView(View parent, List<FileInfo> listFiles)
	{
		this.mTitle = (TextView) parent.findViewById(R.id.app_title);
		this.mIcon = (ImageView) parent.findViewById(R.id.app_icon);
		this.mAppsIcons = (LinearLayout) parent.findViewById(R.id.apps_icons_row);
		this.mProgressBar = (ProgressBar) parent.findViewById(R.id.progressbar);

		// One file gets the title-and-icon header. Any other count, including zero, gets the icon
		// row instead.
		if (listFiles.size() == 1)
		{
			// for single processes, show header with application's title & icon
			for (FileInfo process : listFiles)
			{
				mIcon.setImageDrawable(process.getIcon());
				mTitle.setText(process.getLabel());
			}
		}
		else
		{
			// for multiple processes, show application's icons row only
			mTitle.setVisibility(View.GONE);
			mIcon.setVisibility(View.GONE);
			mAppsIcons.setVisibility(View.VISIBLE);

			// add icons
			for (FileInfo process : listFiles)
			{
				ImageView iconView = new ImageView(this.context);
				iconView.setImageDrawable(process.getIcon());
				mAppsIcons.addView(iconView);
			}
		}

		// Created last, after the views it updates have been looked up.
		mHandler = new BackupHandler(this);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void cancelDialog()
	{
		if (mHandler != null)
		{
			// Drops queued progress messages and any pending delayed dismiss on this handler. It
			// runs before the interrupt, so the OPERATION_USER_CANCELED that the interrupted copy
			// sends is kept.
			mHandler.removeCallbacksAndMessages(null);
		}

		// While a copy is running, the dialog stays open. An interrupted copy sends
		// OPERATION_USER_CANCELED, which shows the cancel text and closes the dialog later.
		// Disabling OK stops a second CopyThread from starting over the first.
		if (copyThread != null && copyThread.isAlive())
		{
			copyThread.interrupt();
			mAlertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
		}
		else
		{
			mAlertDialog.dismiss();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void show()
	{
		if (mAlertDialog != null)
		{
			mAlertDialog.show();
		}

		// getButton returns null until the dialog has been shown, so these listeners must be set
		// after show().
		mAlertDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A second OK while a copy is running is ignored.
				if (copyThread != null && copyThread.isAlive())
				{
					return;
				}
				mCopyFailed = false;
				showProgressLayout(true);
				copyThread = new CopyThread();
				copyThread.start();
			}
		});

		mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				cancelDialog();
			}
		});

		mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					cancelDialog();
				}
				// Returning false lets the dialog's own back handling run after cancelDialog.
				return false;
			}
		});
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	void showProgressLayout(boolean show)
	{
		if (show)
		{
			mProgressBar.setVisibility(View.VISIBLE);
			mIcon.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.GONE);
		}
		else
		{
			mProgressBar.setVisibility(View.GONE);
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Copies src to dst, reporting progress to the handler.
	 * If the copy thread is interrupted, the partial dst file is deleted.
	 */
	void copy(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);

		OutputStream out;
		try
		{
			out = new FileOutputStream(dst);
		}
		catch (IOException e)
		{
			in.close();
			throw e;
		}

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;

		while (true)
		{
			len = in.read(buf);

			// A read of -1 means end of file. Reporting RUNNING_TERMINATE fills the bar for this
			// file.
			if (len <= 0)
			{
				mHandler.sendEmptyMessage(OperationStatus.RUNNING_TERMINATE);
				in.close();
				out.close();
				return;
			}

			out.write(buf, 0, len);

			// The check comes after the write, so on cancel one more chunk reaches dst before it
			// is deleted.
			if (copyThread != null && copyThread.isInterrupted())
			{
				break;
			}

			// Each RUNNING_IN_PROGRESS message carries this chunk's length under BYTE_SIZE. It is
			// at most 1024.
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt(BYTE_SIZE, len);
			msg.setData(bundle);
			msg.what = OperationStatus.RUNNING_IN_PROGRESS;
			mHandler.sendMessage(msg);
		}

		in.close();
		out.close();

		// A cancelled copy leaves no partial file behind.
		if (dst.exists())
		{
			dst.delete();
		}

		mHandler.sendEmptyMessage(OperationStatus.OPERATION_USER_CANCELED);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Function to copy apk file to sdcard
	 */
	public void copyFileToSDCard(File currentFile, String folderName, String outFileName)
	{
		// Create a folder, named `folderName`, on the SD card.

		String baseFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

		// mkdir creates only the last level, so the external storage root must already exist.
		File folder = new File(baseFolder + folderName + File.separator);
		if (!folder.exists())
		{
			folder.mkdir();
		}

		// Copy the file into that folder.
		try
		{
			// An existing file of the same name is truncated and overwritten.
			copy(currentFile.getAbsoluteFile(), new File(folder, outFileName));
		}
		catch (IOException e)
		{
			Log.d(TAG, "Writing file on sdcard failed");
			// FAILED_OPERATION marks the run as failed, so it ends without the success message. The
			// copy loop goes on to the next file.
			mHandler.sendEmptyMessage(OperationStatus.FAILED_OPERATION);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// Sent before each file. It clears the bar, hides the multi-icon row and shows the
			// icon of the file about to be copied. The mIndex check keeps get() in range.
			case OperationStatus.RUNNING_STARTED:
				mProgressBar.setProgress(0);
				mAppsIcons.setVisibility(View.GONE);

				if (mIndex < mList.size())
				{
					FileInfo data = mList.get(mIndex++);
					mIcon.setVisibility(View.VISIBLE);
					mIcon.setImageDrawable(data.getIcon());
				}
				break;

			case OperationStatus.RUNNING_TERMINATE:
				mProgressBar.setProgress(100);
				break;

			case OperationStatus.RUNNING_IN_PROGRESS:
				Bundle bundle = msg.getData();
				byteCopy += bundle.getInt("BYTE_SIZE");
				// Guards the division for an empty list or zero sizes. Multiplying before dividing
				// keeps precision: 1,000,000 of 4,000,000 bytes gives 100,000,000 / 4,000,000 =
				// 25.
				if (mTotalSize != 0)
				{
					mProgressBar.setProgress((int) ((100 * byteCopy) / mTotalSize));
				}
				break;

			case OperationStatus.FAILED_OPERATION:
				mCopyFailed = true;
				break;

			// Sent only when the run ends without interruption.
			case OperationStatus.OPERATION_TERMINATED:
				String strMessage = mCopyFailed ? context.getResources().getString(R.string.extract_failed)
						: context.getResources().getQuantityString(R.plurals.extract_succeed, mList.size());

				Toast toast = Toast.makeText(mAlertDialog.getContext(), strMessage, Toast.LENGTH_LONG);
				toast.show();

				mAlertDialog.dismiss();

				//send message to UICallback interface for updating list view
				if (FragmentBridge.getInstance().mUpdateCallback != null)
				{
					// false is passed to the list callback after a successful run.
					FragmentBridge.getInstance().mUpdateCallback.onCheckList(false);
				}
				break;

			case OperationStatus.OPERATION_USER_CANCELED:
				showProgressLayout(false);

				mTitle.setText(context.getResources().getString(R.string.operation_canceled));

				// The cancel text stays visible for CANCELLATION_TIMEOUT before the dialog closes.
				mHandler.postDelayed(new Runnable()
				{
					public void run()
					{
						mAlertDialog.dismiss();
					}
				}, CANCELLATION_TIMEOUT);
				break;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	class CopyThread extends Thread
	{
		Object lock = new Object();
		volatile boolean paused = false;

		boolean cancelled = false;

		@Override
		public void run()
		{
			if (cancelled)
			{
				return;
			}

			// Runs on the worker thread. The UI is only touched through mHandler messages.
			mIndex = 0;
			mTotalSize = 0;
			for (FileInfo fileInfo : mList)
			{
				mTotalSize += fileInfo.size;
			}

			for (FileInfo info : mList)
			{
				// A cancel stops the run before the next file.
				if (isInterrupted())
				{
					break;
				}
				synchronized (lock)
				{
					// Blocks between files while paused is set. Each file starts only after the
					// lock is released.
					while (paused)
					{
						try
						{
							lock.wait();
						}
						catch (InterruptedException e)
						{
						}
					}
				}

				mHandler.sendEmptyMessage(OperationStatus.RUNNING_STARTED);

				// extract to SDCard
				copyFileToSDCard(info.mFile, BACKUP_FOLDER, info.getLabel() + ".apk");
			}

			// The interrupt flag stays set after cancelDialog, so a cancelled run never reports
			// success.
			if (!isInterrupted())
			{
				mHandler.sendEmptyMessage(OperationStatus.OPERATION_TERMINATED);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static class BackupHandler extends Handler
	{
		/**
		 * A weak reference, so queued messages do not keep the dialog reachable. Messages that
		 * arrive after it is collected are dropped.
		 */
		WeakReference<BackupAlertDialog> dialogRef;

		BackupHandler(BackupAlertDialog backupAlertDialog)
		{
			dialogRef = new WeakReference<BackupAlertDialog>(backupAlertDialog);
		}

		@Override
		public void handleMessage(Message msg)
		{
			BackupAlertDialog backupAlertDialog = dialogRef.get();
			if (backupAlertDialog != null)
			{
				backupAlertDialog.handleMessage(msg);
			}
		}
	}
}
