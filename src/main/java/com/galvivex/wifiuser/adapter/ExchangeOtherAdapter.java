/*
 * Shows OtherConvertCateInfo records as rows with a name, a title and a logo fetched through the
 * app's image manager. getView binds a row and asks the image manager for a cached bitmap of the
 * logo URL. On a cache miss it shows a placeholder, tags the ImageView with the URL and starts a
 * load that reports back to this adapter. onImageLoaded then finds the view in the ListView by
 * that URL tag. This is why the ListView must be passed to the constructor.
 */
package com.galvivex.wifiuser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.async.loadimage.ImageDownloaderCallback;
import com.galvivex.wifiuser.entity.OtherConvertCateInfo;
import com.galvivex.wifiuser.util.MyConstants;

import java.util.List;

public class ExchangeOtherAdapter extends BaseAdapter implements ImageDownloaderCallback{

	private LayoutInflater inflater;
	private List<OtherConvertCateInfo> infos;
	/**
	 * Shared holder slot that each getView call overwrites; only the local binding inside one
	 * getView call is meaningful.
	 */
	ViewHolder vh;

	private ListView listView;
	
	public ExchangeOtherAdapter(Context context, List<OtherConvertCateInfo> _infos, ListView lv) {
		infos = _infos;
		listView = lv;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_exchange_other_listitem, null);
			vh.img = (ImageView) convertView.findViewById(R.id.home_tab_reco_listitem_iv);
			vh.bigTv = (TextView) convertView.findViewById(R.id.home_tab_reco_listitem_tv1);
			vh.smallTv = (TextView) convertView.findViewById(R.id.home_tab_reco_listitem_tv3);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		OtherConvertCateInfo pi = infos.get(position);
		vh.bigTv.setText(pi.getName());
		vh.smallTv.setText(pi.getTitle());

		// The logo path from the record is appended to the fixed domain; the same string is both
		// the cache key and the view tag.
		String logoUrl = MyConstants.DOMAIN_NAME + pi.getLogo();
		Bitmap bitmap = TheApp.getInstance().getImageManager().getBitmap(logoUrl);

		if (bitmap == null) {
			vh.img.setImageResource(R.drawable.thumb_small_loading);
			// The URL tag is what onImageLoaded searches for, so a row that is recycled and
			// rebound to another URL no longer matches the older load.
			vh.img.setTag(logoUrl);
			TheApp.getInstance().getImageManager().loadImage(logoUrl, position, this);
		} else {
			// Clearing the tag on a cache hit stops a pending load for an earlier URL from finding
			// and overwriting this row.
			vh.img.setTag(null);
			vh.img.setImageBitmap(bitmap);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is the row index passed to loadImage. The bound check guards against the list
	 * shrinking before the load returns, and the lookup goes by the loaded URL's tag so a row
	 * recycled to another URL is not painted.
	 */
	@Override
	public void onImageLoaded(Bitmap bitmap, String imageUrl, int position) {
		if (bitmap != null && position < getCount()) {
			ImageView cacheView = (ImageView) listView.findViewWithTag(imageUrl);
			if (cacheView != null) {
				cacheView.setImageBitmap(bitmap);
			}
		}
	}
	
	class ViewHolder {
		private TextView bigTv;
		private TextView smallTv;
		private ImageView img;
	}
	

}
