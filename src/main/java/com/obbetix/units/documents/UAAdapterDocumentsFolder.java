/*
 * Supplies document folders to a list or grid. getView inflates a row or reuses one, keeps a
 * DocumentFolderHolder in the row's tag, and fills it with the folder's name, document count and
 * thumbnail. The thumbnail is the first non-empty thumb among the folder's documents. The holder
 * sizes a square, bordered cell from the screen width before passing that URL to Picasso.
 */
package com.obbetix.units.documents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.obbetix.custom.UATextView;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.LinkedList;

public class UAAdapterDocumentsFolder extends ArrayAdapter<UADocumentsFolderItem>
{
	private Context							context;
	private int								layoutResourceId;
	/**
	 * Set in each getView call before it is used, so it carries nothing from one call to the next.
	 */
	private DocumentFolderHolder			documentsFolderHolder;
	private LinkedList<UADocumentsFolderItem>	items;
	
	
	public UAAdapterDocumentsFolder(Context context, int layoutResourceId, LinkedList<UADocumentsFolderItem> items)
	{
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.items = items;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		UADocumentsFolderItem folderItem = items.get(position);
		
		// Only a null convertView leads to inflating and binding a new holder. A recycled row gets
		// its holder back from the tag, so each row looks up its views once. The cast requires the
		// adapter's context to be an Activity.
		if (row == null)
		{
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			documentsFolderHolder = new DocumentFolderHolder(row, context);
			row.setTag(documentsFolderHolder);
		}
		else
		{
			documentsFolderHolder = (DocumentFolderHolder) row.getTag();
		}
		// All three values are set on every call, so a reused row never keeps the previous
		// folder's data.
		documentsFolderHolder.setFolderTitle(folderItem.getName());
		documentsFolderHolder.setFolderCount(folderItem.getDocuments().size());
		documentsFolderHolder.setImage(getFolderThumb(folderItem));
		return row;
	}
	
	
	/**
	 * Scans the documents in list order and returns the first thumb that is neither null nor
	 * empty. A null folder, a null or empty list, or no usable thumb gives "". Example: thumbs
	 * null, "", "a.png" return "a.png".
	 */
	private String getFolderThumb(UADocumentsFolderItem folderItem)
	{
		if (folderItem != null)
		{
			LinkedList<UADocumentsItem> documentsItems = folderItem.getDocuments();
			if (documentsItems != null && documentsItems.size() > 0)
			{
				for (UADocumentsItem item : documentsItems)
				{
					if (item.getThumb() != null && !item.getThumb().isEmpty())
					{
						return item.getThumb();
					}
				}
			}
		}
		return "";
	}
	
	
	public static class DocumentFolderHolder
	{
		private Context	mContext;
		private View	mView;
		
		
		public DocumentFolderHolder(View view, Context context)
		{
			mView = view;
			mContext = context;
			ButterKnife.inject(this, mView);
		}
		
		
		@InjectView(R.id.documents_folder_thumb)
		RoundedImageView	folderThumbnail;
		@InjectView(R.id.documents_folder_title)
		UATextView			folderTitle;
		@InjectView(R.id.documents_folder_count)
		UATextView			folderCount;
		@InjectView(R.id.documents_folder_thumb_wrapper)
		RelativeLayout		thumbnailWrapper;
		@InjectView(R.id.folder_progress)
		ProgressWheel		loader;
		
		
		public void setImage(String thumbURL)
		{
			int itemWidth = getItemWidth();
			
			GradientDrawable categoryWrapperDrawable = (GradientDrawable) mContext.getResources().getDrawable(
				R.drawable.media_thumbnail_border);
			// Calling mutate keeps the new stroke on this drawable instance instead of on every
			// user of the border resource.
			categoryWrapperDrawable.mutate();
			categoryWrapperDrawable.setStroke(1, mContext.getResources().getColor(R.color.seperator));
			
			thumbnailWrapper.getLayoutParams().height = itemWidth;
			thumbnailWrapper.getLayoutParams().width = itemWidth;
			thumbnailWrapper.setBackgroundDrawable(categoryWrapperDrawable);
			thumbnailWrapper.setPadding(1, 1, 1, 1);
			
			folderThumbnail.getLayoutParams().height = itemWidth;
			folderThumbnail.getLayoutParams().width = itemWidth;
			
			loader.setBarColor(UAModel.getInstance(mContext).getColorSchemeModel().getButtDefaultBG());
			
			// With a URL, Picasso resizes the image to the square cell and shows no_image on
			// failure. Without one, any pending request for this view is cancelled, so a late
			// result from the row's earlier use cannot land here. The image and background are
			// then cleared and the loader is hidden.
			if (thumbURL != null && !thumbURL.isEmpty())
			{
				Picasso.with(mContext).load(thumbURL).resize(itemWidth, itemWidth)
					.error(mContext.getResources().getDrawable(R.drawable.no_image)).into(folderThumbnail);
			}
			else
			{
				Picasso.with(mContext).cancelRequest(folderThumbnail);
				folderThumbnail.setImageDrawable(null);
				folderThumbnail.setBackground(null);
				loader.setVisibility(View.GONE);
			}
		}
		
		
		public void setFolderTitle(String folderTitle)
		{
			this.folderTitle.setText(folderTitle);
		}
		
		
		public void setFolderCount(int folderCount)
		{
			this.folderCount.setText(folderCount + "");
		}
		
		
		private int getItemWidth()
		{
			int deviceWidth;
			
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			if (Build.VERSION.SDK_INT <= 13)
			{
				deviceWidth = display.getWidth();
			}
			else
			{
				display.getSize(size);
				deviceWidth = size.x;
			}
			
			float scale = mContext.getResources().getDisplayMetrics().density;
			// Takes five 10dp gaps off the width and splits the rest over four columns. The cast
			// applies before the integer division. Example: 1080px at density 3 gives (1080 - 150)
			// / 4 = 232px.
			int column = (int) (deviceWidth - 10 * scale * 5) / 4; // (<column
																	// num> + 1)
			return column;
		}
	}
}
