/*
 * Popup that shows the stroke size as a white circle: it inflates the stroke-size layout as its
 * content, and each converted value becomes the circle's radius at half that value.
 */
package com.zenvetia.colorpen.strokesize;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvetia.colorpen.R;

public class StrokeSizePopupWindow extends ValuePopupWindow {
	private StrokeSizeCircleView mStrokeSizeCircleView;

	public StrokeSizePopupWindow(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.stroke_size_layout, null);
		mStrokeSizeCircleView = (StrokeSizeCircleView) view.findViewById(R.id.sizePopupCircle);
		mStrokeSizeCircleView.setCircleColor(Color.WHITE);
		setContentView(view);
	}

	@Override
	protected void setConvertedValue(float value) {
		// The value is treated as a diameter, so 20 gives a radius of 10.
		mStrokeSizeCircleView.setCircleRadius(value / 2.0f);
	}
}
