package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests the nearby hotspot list against a faked last known GPS location.
 */
@RunWith(RobolectricTestRunner.class)
public class NearActivityTest {

	private NearActivity startNear(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearActivity.class);
		intent.putExtra("type", type);
		return Robolectric.buildActivity(NearActivity.class, intent).setup().get();
	}

	/**
	 * Sets the GPS provider's last known location, stamped with the current time.
	 */
	private static void locate(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void listsTheNearbyHotspotsNearestFirstAndARowOpensTheMap() throws Exception {
		locate(39.9150, 116.4100);
		// The title keeps only the network name from the type: 中国移动CMCC gives 附近CMCC热点.
		NearActivity near = startNear("中国移动CMCC");
		ListView list = (ListView) near.findViewById(R.id.near_list);
		await(() -> list.getAdapter().getCount() > 0);
		assertEquals("附近CMCC热点", ((TextView) near.findViewById(R.id.top_bar_title)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("北京市东城区王府井大街138号", ((TextView) first.findViewById(R.id.near_address)).getText().toString());
		// From 39.9150,116.4100 to the hotspot at 39.9149,116.4103 is about 11 m north-south and
		// 26 m east-west, shown as 28米.
		assertEquals("28米", ((TextView) first.findViewById(R.id.distance)).getText().toString());

		list.performItemClick(first, 0, 0);
		Intent map = shadowOf(near).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(39.9149, map.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(116.4103, map.getDoubleExtra("lon", 0), 1e-6);
		assertEquals("北京市东城区王府井大街138号", map.getStringExtra("address"));
		// The map screen must start from this intent without failing.
		Robolectric.buildActivity(MapActivity.class, map).setup();
	}

	@Test
	public void withoutALocationNoHotspotIsFound() throws Exception {
		// No location is set, so the empty view shows and the progress bar is hidden.
		NearActivity near = startNear("中国电信ChinaNet");
		await(() -> near.findViewById(R.id.loading_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, near.findViewById(R.id.loading_progress).getVisibility());
	}
}
