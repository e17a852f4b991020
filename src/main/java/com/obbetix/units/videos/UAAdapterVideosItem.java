/*
 * Binds videos to recycled list rows holding name, description and a Picasso-loaded thumbnail,
 * keeping every thumbnail view it inflates so recycleBitmap can later cancel their loads and clear
 * their images in one go.
 */
package com.obbetix.units.videos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.obbetix.custom.UATextView;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.LinkedList;

/**
 * Description: Adapter for a list of videos (thumbnail, name and description)
 */
public class UAAdapterVideosItem extends ArrayAdapter<UAVideosItem> {

	private Context context;
	private int layoutResourceId;
	private LinkedList<UAVideosItem> mItems;
	/**
	 * thumbs
	 * the thumbnail views filled so far, whose bitmaps recycleBitmap lets go
	 */
	private LinkedList<ImageView> thumbs = new LinkedList<ImageView>();

	public UAAdapterVideosItem(final Context context, final int layoutResourceId, final LinkedList<UAVideosItem> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		mItems = items;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		final UAVideosItem item = mItems.get(position);
		final VideosHolder vHolder;
		if (view == null) {
			// The context must be an Activity; it is cast to one for its inflater.
			final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(layoutResourceId, parent, false);
			vHolder = new VideosHolder(view, context);
			view.setTag(vHolder);
			// Added only when a row is inflated, so each thumbnail view is listed once however
			// often it is rebound.
			thumbs.add(vHolder.videoThumb);
		} else {
			vHolder = (VideosHolder) view.getTag();
		}
		vHolder.setTexts(item.getName(), item.getDescription());
		vHolder.setImage(item.getThumb());
		return view;
	}

	/**
	 * Lets go of the bitmaps of the thumbnails shown so far
	 */
	public void recycleBitmap() {
		// Cancelling before clearing keeps a pending load from setting an image again afterwards.
		for (ImageView thumb : thumbs) {
			Picasso.with(context).cancelRequest(thumb);
			thumb.setImageDrawable(null);
		}
		// Rows created earlier are not re-added on rebinding, so after this call their thumbnails
		// are no longer tracked.
		thumbs.clear();
	}

	public class VideosHolder {
		@InjectView(R.id.video_thumb) ImageView videoThumb;
		@InjectView(R.id.video_name) UATextView videoName;
		@InjectView(R.id.video_description) UATextView videoDescription;
		@InjectView(R.id.video_progress) ProgressWheel progressDialog;

		private Context mContext;

		public VideosHolder(final View view, final Context context) {
			mContext = context;
			ButterKnife.inject(this, view);
		}

		public void setTexts(final String name, final String description) {
			videoName.setText(name);
			videoDescription.setText(description);
		}

		public void setImage(final String thumbUrl) {
			// The bar colour is read from the colour scheme on each bind.
			progressDialog.setBarColor(UAModel.getInstance(mContext).getColorSchemeModel().getButtDefaultBG());
			// Null and empty urls both get the placeholder; the progress wheel is hidden only in
			// this branch.
			if (thumbUrl == null || thumbUrl.isEmpty()) {
				Picasso.with(mContext).cancelRequest(videoThumb);
				videoThumb.setImageResource(R.drawable.placeholder_noimage);
				progressDialog.setVisibility(View.GONE);
			} else {
				// fit() sizes the load to the view's measured size, and image_error replaces a
				// failed load.
				Picasso.with(mContext).load(thumbUrl).error(R.drawable.image_error).fit().centerCrop().into(videoThumb);
			}
		}
	}
}
