package com.syrodex.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The SDK's icons, as plain placeholders: one solid round shape each, in a colour of its own.
 */
public enum EmbeddedIcon {
	CLOSE_INDICATOR(0xCC424242, 50),
	ERROR(0xFFD32F2F, 45),
	SUCCESS(0xFF388E3C, 45);

	private final int color;
	private final int sizeDp;

	EmbeddedIcon(int color, int sizeDp) {
		this.color = color;
		this.sizeDp = sizeDp;
	}

	public Drawable toDrawable(Context context) {
		int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(color);
		shape.setSize(size, size);
		return shape;
	}
}
