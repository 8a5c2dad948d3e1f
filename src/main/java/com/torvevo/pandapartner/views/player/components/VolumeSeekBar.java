package com.torvevo.pandapartner.views.player.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The players' volume bar; progress/max is mapped onto STREAM_MUSIC by their listeners.
 */
public class VolumeSeekBar extends SeekBar {

	/**
	 * Adds no behaviour of its own; these constructors let it be built in code and from layout
	 * XML.
	 */
	public VolumeSeekBar(Context context) {
		super(context);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
