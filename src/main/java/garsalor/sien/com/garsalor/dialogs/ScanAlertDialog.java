/*
 * Shows a dialog that scans one APK on a background thread and then offers to install or remove
 * it. The constructor builds the dialog and starts ScanThread at once. ScanThread calls
 * HelperTool.isAPKFullSafe and posts STATUS_FILE_SAFE or STATUS_FILE_UNSAFE to ScanHandler.
 * handleMessage then reveals both buttons, hides the progress bar and sets the verdict text. The
 * negative button's current label decides whether it only closes the dialog or deletes the file,
 * and the back key goes through cancelDialog.
 */
package garsalor.sien.com.garsalor.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.tools.FileInfo;
import garsalor.sien.com.garsalor.tools.HelperTool;
import garsalor.sien.com.garsalor.tools.OperationStatus;

public class ScanAlertDialog
{
	private final Context mContext;
	/**
	 * Stays null when the constructor gets a null FileInfo, so show does nothing in that case.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Inflated directly from dialog_scan and used as the whole content view of the dialog; hidden
	 * once a verdict arrives.
	 */
	private ProgressBar mProgressBar;

	/**
	 * Created in the constructor, so it delivers to the Looper of the thread that builds the
	 * dialog; the scan thread posts to it, and handleMessage runs on that thread.
	 */
	private ScanHandler mHandler;
	private ScanThread scanThread;

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public ScanAlertDialog(final Context context, final FileInfo fileInfo, int themeID)
	{
		mContext = context;

		// With a null FileInfo nothing is built or started: no dialog, no handler and no scan
		// thread.
		if (fileInfo != null)
		{
			final AlertDialog.Builder aBuilder = new AlertDialog.Builder(context, themeID);
			aBuilder.setTitle(fileInfo.getLabel());
			aBuilder.setMessage(context.getString(R.string.wait_scanning));
			aBuilder.setIcon(fileInfo.getIcon());

			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mProgressBar = (ProgressBar) inflater.inflate(R.layout.dialog_scan, null);

			aBuilder.setNegativeButton(context.getString(R.string.remove), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// One listener serves both verdicts. After a safe verdict,
							// handleMessage relabels this button to the system cancel string, so a
							// matching label means just close. Otherwise the label is still the
							// remove text and the file is deleted.
							if (mAlertDialog.getButton(which).getText().toString().equals(context.getString(android.R.string.cancel)))
							{
								dialog.dismiss();
							}
							else if (fileInfo != null)
							{
								// exists is checked first, so a missing file shows the failure
								// toast rather than success; a delete that returns false also
								// takes the failure branch.
								if (fileInfo.mFile.exists() && fileInfo.mFile.delete())
								{
									String strMessage = String.format(context.getString(R.string.apk_scan_del_success), fileInfo.getLabel());
									Toast toast = Toast.makeText(context, strMessage, Toast.LENGTH_LONG);
									toast.show();
								}
								else
								{
									String strMessage = String.format(context.getString(R.string.apk_scan_del_failed), fileInfo.getLabel());
									Toast toast = Toast.makeText(context, strMessage, Toast.LENGTH_LONG);
									toast.show();
								}

								mAlertDialog.dismiss();
							}
						}
					});

			aBuilder.setPositiveButton(context.getString(R.string.install), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The installer package is named explicitly, and left out where no such
							// package exists. FLAG_ACTIVITY_NEW_TASK
							// lets this start from a context that is not an activity.
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

							intent.setPackage("com.android.packageinstaller");
							intent.setDataAndType(Uri.fromFile(fileInfo.mFile), "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try
							{
								context.startActivity(intent);
							}
							catch (ActivityNotFoundException e)
							{
								// The device's installer has another package name.
								intent.setPackage(null);
								context.startActivity(intent);
							}

							mAlertDialog.dismiss();
						}
					});

			// The progress bar is set as the view on the built dialog rather than on the builder,
			// before the dialog is shown.
			mAlertDialog = aBuilder.create();
			mAlertDialog.setView(mProgressBar);

			mHandler = new ScanHandler(this);

			// The scan begins as soon as the dialog is built, not when show is called.
			scanThread = new ScanThread(fileInfo);
			scanThread.start();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void cancelDialog()
	{
		// A running scan is interrupted and install is disabled, leaving the dialog open;
		// otherwise the dialog is dismissed. Pending handler messages are dropped after either
		// branch.
		if (scanThread != null && scanThread.isAlive())
		{
			scanThread.interrupt();  // force stop current thread
			mAlertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
		}
		else
		{
			mAlertDialog.dismiss();
		}

		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void show()
	{
		if (mAlertDialog != null)
		{
			mAlertDialog.show();

			// getButton only returns the buttons once show has run, so hiding them must come after
			// it; they stay hidden until handleMessage gets a verdict.
			mAlertDialog.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.GONE);
			mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);

			mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						cancelDialog();
					}
					// Returning false leaves the key unconsumed, so the dialog still applies its
					// own back-key handling after cancelDialog.
					return false;
				}
			});
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// STATUS_FILE_SAFE comes from ScanThread when HelperTool.isAPKFullSafe returns true.
			// The negative button becomes a plain cancel.
			case OperationStatus.STATUS_FILE_SAFE:  // safe APK
				mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE).setText(mContext.getString(android.R.string.cancel));
				mAlertDialog.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
				mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);

				String strMessage = mContext.getString(R.string.apk_scan_safe);
				mAlertDialog.setMessage(strMessage);
				break;
			// Every other code, in practice STATUS_FILE_UNSAFE, is treated as unsafe. The negative
			// button keeps its remove label and deletes the file.
			default: // unsafe APK
				mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE).setText(mContext.getString(R.string.remove));
				mAlertDialog.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
				mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);

				strMessage = mContext.getString(R.string.apk_scan_unsafe);
				mAlertDialog.setMessage(strMessage);
				break;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static class ScanHandler extends Handler
	{
		WeakReference<ScanAlertDialog> dialogRef;

		ScanHandler(ScanAlertDialog backupAlertDialog)
		{
			dialogRef = new WeakReference<ScanAlertDialog>(backupAlertDialog);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ScanAlertDialog backupAlertDialog = dialogRef.get();
			if (backupAlertDialog != null)
			{
				backupAlertDialog.handleMessage(msg);
			}
		}
	}

	class ScanThread extends Thread
	{
		FileInfo fileInfo;

		ScanThread(FileInfo fileInfo)
		{
			this.fileInfo = fileInfo;
		}

		@Override
		public void run()
		{
			// Runs off the main thread; the result crosses back only as a message, so every view
			// change happens in handleMessage on the handler's thread.
			if (HelperTool.isAPKFullSafe(mAlertDialog.getContext(), fileInfo))
			{
				mHandler.sendEmptyMessage(OperationStatus.STATUS_FILE_SAFE);
			}
			else
			{
				mHandler.sendEmptyMessage(OperationStatus.STATUS_FILE_UNSAFE);
			}
		}
	}
}
