package com.galvivex.wifiuser.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elvozo.wifi.R;

/**
 * Reads the rows of the app's three-column tables, and scrolls a table to its end as a finger
 * does: the list moves until its last row is in view, then the scroll stops.
 */
class Tables {

	/**
	 * Counts data rows only. Header and footer rows of a wrapping adapter are left out.
	 */
	static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
				: adapter.getCount();
	}

	/** The row's three columns as "tv1|tv2|tv3". */
	static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.table_3c_listitem_tv1) + "|" + text(row, R.id.table_3c_listitem_tv2) + "|"
				+ text(row, R.id.table_3c_listitem_tv3);
	}

	/**
	 * The text colour of the third column.
	 */
	static int color(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.table_3c_listitem_tv3)).getCurrentTextColor();
	}

	static void scrollToEnd(ListView list) {
		// Scrolls half a list height per step. The cap of 50 steps makes a list that never reaches
		// its end fail the assert instead of looping forever.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// The idle state is sent by hand, as when a finger lifts, so a listener that acts when
		// scrolling stops runs here.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The texts of the switcher's two views, the tip shown and the one before. */
	static String tips(TextSwitcher switcher) {
		return ((TextView) switcher.getChildAt(0)).getText() + "|" + ((TextView) switcher.getChildAt(1)).getText();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
