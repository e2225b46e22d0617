/*
 * Builds an information dialog with a fixed title, message, icon and inflated layout, and a single
 * OK button that closes it. show displays it and then plays an alert sound through HelperTool,
 * ignoring the errors listed in pushSound.
 */
package garsalor.sien.com.garsalor.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.tools.HelperTool;

/**
 * Unplug info dialog
 */
public class UnplugAlertDialog
{
	/**
	 * Built once in the constructor and reused by show.
	 */
	final AlertDialog mAlertDialog;
	final View mParentView;

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public UnplugAlertDialog(Context context, int themeID)
	{
		final AlertDialog.Builder aBuilder = new AlertDialog.Builder(context, themeID);
		aBuilder.setTitle(R.string.ur_check_center);
		aBuilder.setMessage(context.getString(R.string.alert_unplug));
		aBuilder.setIcon(R.drawable.unplug);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mParentView = inflater.inflate(R.layout.dialog_unplug, null);

		aBuilder.setView(mParentView);

		aBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

		mAlertDialog = aBuilder.create();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void show()
	{
		if (mAlertDialog != null)
		{
			mAlertDialog.show();
			// The sound plays with the dialog's own context, only after the dialog has been shown.
			pushSound(mAlertDialog.getContext());
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 播放提示音
	 */
	private void pushSound(Context context)
	{
		// A failure to play the sound is not reported: the four listed exception types are caught
		// and dropped, so the dialog stays on screen either way.
		try
		{
			HelperTool.pushAlarmSound(context);
		}
		catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e)
		{
			// ignored
		}
	}
}
