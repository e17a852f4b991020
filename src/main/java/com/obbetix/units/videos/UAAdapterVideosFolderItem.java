/*
 * Binds each video folder to a recycled list row showing its name, its video count and a square
 * thumbnail. The thumbnail is the first non-empty thumb among the folder's videos, loaded with
 * Picasso, resized and center-cropped to a quarter of the screen width less spacing, with rounded
 * corners; folders without videos or thumbs get a placeholder. Each row's views sit in a
 * VideoFolderHolder stored as the row's tag.
 */
package com.obbetix.units.videos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.PicassoTransform;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.LinkedList;

/**
 * Description: Adapter for the list of video folders (albums)
 */
public class UAAdapterVideosFolderItem extends ArrayAdapter<UAVideosFolderItem> {

	private Context context;
	private int layoutResourceId;
	/**
	 * Same list passed to the superclass; getView reads positions from it directly.
	 */
	private LinkedList<UAVideosFolderItem> mItems;

	public UAAdapterVideosFolderItem(final Context context, final int layoutResourceId,
		final LinkedList<UAVideosFolderItem> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		mItems = items;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		final UAVideosFolderItem item = mItems.get(position);
		final VideoFolderHolder holder;
		if (view == null) {
			// The context must be an Activity, since it is cast to one here for its inflater.
			final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(layoutResourceId, parent, false);
			holder = new VideoFolderHolder(view, context);
			view.setTag(holder);
		} else {
			// A recycled row keeps its holder, so only the values below change.
			holder = (VideoFolderHolder) view.getTag();
		}
		holder.setFolderName(item.getName());
		// Must run before setImage, which reads the count stored here to choose between
		// placeholder and loading.
		holder.setFolderCount(item.getVideos().size());
		holder.setImage(getFolderThumb(item));
		return view;
	}

	public static class VideoFolderHolder {
		@InjectView(R.id.video_folder_thumb) ImageView videoFolderThumb;
		@InjectView(R.id.video_folder_name) UATextView videoFolderName;
		@InjectView(R.id.video_folder_count) UATextView videoFolderCount;
		@InjectView(R.id.video_folder_progress) ProgressWheel folderProgrBar;

		private Context mContext;
		/**
		 * Video count of the folder bound last, set by setFolderCount.
		 */
		private int folderVideoCount;

		public VideoFolderHolder(final View view, final Context context) {
			mContext = context;
			ButterKnife.inject(this, view);
		}

		public void setImage(final String thumbUrl) {
			final int columnWidth = getItemWidth();
			folderProgrBar.setBarColor(UAModel.getInstance(mContext).getColorSchemeModel().getButtDefaultBG());
			videoFolderThumb.getLayoutParams().height = columnWidth;
			videoFolderThumb.getLayoutParams().width = columnWidth;
			// Cancelling first stops a request started for this row's previous folder from
			// replacing the placeholder when it finishes.
			if (folderVideoCount == 0 || thumbUrl.isEmpty()) {
				Picasso.with(mContext).cancelRequest(videoFolderThumb);
				videoFolderThumb
						.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_noimage));
				folderProgrBar.setVisibility(View.GONE);
			} else {
				Picasso.with(mContext).load(thumbUrl).resize(columnWidth, columnWidth).centerCrop()
						.transform(new PicassoTransform.RoundedCornersTransformation(mContext, 2.0F))
						.error(mContext.getResources().getDrawable(R.drawable.placeholder_noimage))
						.into(videoFolderThumb);
			}
		}

		public void setFolderName(final String name) {
			videoFolderName.setText(name);
		}

		public void setFolderCount(final int numberOfItems) {
			folderVideoCount = numberOfItems;
			videoFolderCount.setText("" + numberOfItems);
		}

		private int getItemWidth() {
			final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			final Display display = windowManager.getDefaultDisplay();
			final Point size = new Point();
			display.getSize(size);
			final int numCols = 4;
			final float density = mContext.getResources().getDisplayMetrics().density;
			// one spacing more than there are columns
			final float spacingPixels = 10 * density * (numCols + 1);
			// Example: 1080 px wide at density 3 gives 10 * 3 * 5 = 150 px spacing, (int) 930.0 =
			// 930, and 930 / 4 = 232 px per thumb.
			return (int) (size.x - spacingPixels) / numCols;
		}
	}

	/**
	 * Returns an empty string, not null, when no video has a thumb, which setImage treats as no
	 * image.
	 */
	private String getFolderThumb(final UAVideosFolderItem item) {
		for (final UAVideosItem video : item.getVideos()) {
			if (video.getThumb() != null && !video.getThumb().isEmpty()) {
				return video.getThumb();
			}
		}
		return "";
	}
}
