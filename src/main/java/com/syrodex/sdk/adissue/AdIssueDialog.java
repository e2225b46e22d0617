/*
 * Shows a small dialog, built entirely in code, with one status indicator above a line of title
 * text. The indicator is an error icon, a success icon or a spinner. onCreate builds a rounded
 * white vertical panel that holds all three indicators hidden, followed by the title. It then
 * finds these views again by their fixed ids, applies any stored title and shows the indicator for
 * the state given to the constructor. State codes are 1 for error, 2 for success and 5 for
 * progress. Before onCreate runs, setTitle and setState only store their values.
 */
package com.syrodex.sdk.adissue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodex.icons.EmbeddedIcon;

public class AdIssueDialog extends Dialog {
	/**
	 * Current state code, one of 1, 2 or 5; any other value leaves every indicator hidden.
	 */
	private int state;
	private String title;
	private TextView titleView;
	private ImageView errorIcon, successIcon;
	private ProgressBar progressBar;
	private View rootView;

	/**
	 * Each view is given one of these ids in createIndicator or onCreate and is looked up by it
	 * afterwards, so the four ids must stay distinct.
	 */
	private final int errorIconId = 1001;
	private final int successIconId = 1002;
	private final int progressId = 1003;
	private final int titleId = 1004;

	public AdIssueDialog(Context context, int state) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window background is transparent so only the rounded white panel is visible around
		// the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
		setCancelable(true);
		// The back key closes the dialog through the cancel override, while outside touches are
		// ignored until the reporter enables them once a result arrives.
		setCanceledOnTouchOutside(false);
		this.state = state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sizes are in dp and are multiplied by the screen density, e.g. at density 2.0 the panel
		// is 440 px wide with 24 px padding on every side.
		final int SIZE_LL = 220;
		final int MARGIN_ALL = 12;

		final float scale = getDensity();

		GradientDrawable gd = new GradientDrawable(Orientation.BOTTOM_TOP,
				new int[] { Color.WHITE, Color.WHITE });
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(10.0f);

		LinearLayout dialogLayout;
		LinearLayout.LayoutParams lp;
		LinearLayout.LayoutParams lp1;

		dialogLayout = new LinearLayout(getContext());
		dialogLayout.setBackgroundDrawable(gd);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		int allSide = (int) (MARGIN_ALL * scale);
		dialogLayout.setPadding(allSide, allSide, allSide, allSide);

		lp = new LinearLayout.LayoutParams((int) (SIZE_LL * scale),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;

		TextView tv = new TextView(getContext());
		tv.setId(titleId);
		tv.setLayoutParams(lp1);
		tv.setText("title");
		tv.setTextSize(19.0f);
		tv.setTextColor(Color.BLACK);

		View v1 = createIndicator(1);
		View v2 = createIndicator(2);
		// The order of the addView calls fixes the vertical order: error icon, success icon,
		// spinner, then the title.
		View v3 = createIndicator(5);

		dialogLayout.addView(v1);
		dialogLayout.addView(v2);
		dialogLayout.addView(v3);
		dialogLayout.addView(tv);
		setContentView(dialogLayout, lp);
		
		// initilize variables
		rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		// These lookups only succeed after setContentView, and hideAll and showState need all four
		// to be non-null.
		titleView = (TextView) findViewById(titleId);
		errorIcon = (ImageView) findViewById(errorIconId);
		successIcon = (ImageView) findViewById(successIconId);
		progressBar = (ProgressBar) findViewById(progressId);
		// Applies a title stored before the dialog was created; if none was stored, the
		// placeholder text "title" remains.
		setTitle(title);
		// forceShow skips hideAll, because every indicator was just created with GONE visibility.
		showState(state, true);
	}
	
	/**
	 * creates an inidcator based on the dialog state. e.g. error, progress bar and success inidcator
	 * @param indicatorType 1=error, 2= success and 5 = progress bar
	 * @return a view that can be an image or a progress bar
	 */
	private View createIndicator(int indicatorType){
		// Stays null for any type other than 1, 2 or 5.
		View indicator = null;
		final int SIZE_IV = 45;
		final int MARGIN_TOP = 5;
		ImageView iv;
		ProgressBar pb;
		final float scale = getDensity();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (SIZE_IV * scale),
				(int) (SIZE_IV * scale));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// Each indicator is a 45 dp square with a 5 dp top margin, e.g. 67 px and 7 px at density
		// 1.5, since the cast truncates.
		lp.topMargin = (int) (MARGIN_TOP * scale);
		// error or success indicator
		if(indicatorType == 1 || indicatorType == 2){
			iv = new ImageView(getContext());
			if (indicatorType == 1) {
				iv.setId(errorIconId);
				iv.setImageDrawable(EmbeddedIcon.ERROR
						.toDrawable(getContext()));
			} else {
				iv.setId(successIconId);
				iv.setImageDrawable(EmbeddedIcon.SUCCESS
						.toDrawable(getContext()));
			}
			iv.setLayoutParams(lp);
			// CENTER draws the icon at its own size instead of scaling it to the box.
			iv.setScaleType(ScaleType.CENTER);
			iv.setVisibility(View.GONE);
			indicator = iv;
		// progress bar
		}else if(indicatorType == 5){
			pb = new ProgressBar(getContext());
			pb.setId(progressId);
			pb.setLayoutParams(lp);
			pb.setVisibility(View.GONE);
			indicator = pb;
		}
		return indicator;
	}

	private float getDensity() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		return metrics.density;
	}

	private void hideAll() {
		errorIcon.setVisibility(View.GONE);
		successIcon.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	private void showState(int newState, boolean forceShow) {
		state = newState;
		// rootView is null until onCreate, so earlier calls only record the state, and onCreate
		// shows it later.
		if (rootView != null) {
			if(!forceShow)
				hideAll();
			View v = null;
			switch (state) {
			case 1:
				v = errorIcon;
				break;
			case 2:
				v = successIcon;
				break;
			case 5:
				v = progressBar;
				break;
			default:
				break;
			}
			if (v != null)
				v.setVisibility(View.VISIBLE);
		}
	}
	
	public void setState(int newState) {
		showState(newState, false);
	}

	/**
	 * Returns this so calls can be chained, e.g. setTitle("Report Sent").setState(2). A null title
	 * keeps the current text.
	 */
	public AdIssueDialog setTitle(String newTitle) {
		this.title = newTitle;
		if (titleView != null && title != null) {
			titleView.setText(title);
		}
		return this;
	}

	@Override
	public void cancel() {
		// Goes straight to dismiss, so the cancel step of Dialog is skipped and a cancel listener
		// is not told.
		super.dismiss();
	}
}
