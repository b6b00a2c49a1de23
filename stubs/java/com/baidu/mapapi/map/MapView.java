package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's map view (not served by any registry; a map renderer is not
 * rebuilt): a plain view that marks the given point in its centre with its title and coordinates.
 */
public class MapView extends View {
	private double latitude;
	private double longitude;
	private String markerTitle;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenter(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		invalidate();
	}

	public void setMarkerTitle(String markerTitle) {
		this.markerTitle = markerTitle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		paint.setColor(Color.RED);
		canvas.drawCircle(x, y, 12, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		paint.setTextAlign(Paint.Align.CENTER);
		if (markerTitle != null) {
			canvas.drawText(markerTitle, x, y - 24, paint);
		}
		canvas.drawText(latitude + ", " + longitude, x, y + 40, paint);
	}
}
