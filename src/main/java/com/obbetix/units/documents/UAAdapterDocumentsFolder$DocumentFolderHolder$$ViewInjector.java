/*
 * Binds the view fields of the folder row holder. inject looks up each of five views by id in the
 * source and casts it to its field's type. reset clears the same fields. The quoted field names
 * are used only in the library's error text, so a missing id or a view of the wrong type fails at
 * bind time and names the field.
 */
package com.obbetix.units.documents;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.custom.UATextView;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.motoport.R;

public class UAAdapterDocumentsFolder$DocumentFolderHolder$$ViewInjector<T extends UAAdapterDocumentsFolder.DocumentFolderHolder>
	implements
		ButterKnife.Injector<T>
{
	
	/**
	 * Each findRequiredView call is paired with a castView call on the same id and field name. A
	 * field added to the holder stays null unless a pair for it is added here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void inject(ButterKnife.Finder finder, T target, Object source)
	{
		View view;
		view = (View) finder.findRequiredView(source, R.id.documents_folder_thumb, "field 'folderThumbnail'");
		target.folderThumbnail = (RoundedImageView) finder.castView(view, R.id.documents_folder_thumb, "field 'folderThumbnail'");
		view = (View) finder.findRequiredView(source, R.id.documents_folder_title, "field 'folderTitle'");
		target.folderTitle = (UATextView) finder.castView(view, R.id.documents_folder_title, "field 'folderTitle'");
		view = (View) finder.findRequiredView(source, R.id.documents_folder_count, "field 'folderCount'");
		target.folderCount = (UATextView) finder.castView(view, R.id.documents_folder_count, "field 'folderCount'");
		view = (View) finder.findRequiredView(source, R.id.documents_folder_thumb_wrapper, "field 'thumbnailWrapper'");
		target.thumbnailWrapper = (RelativeLayout) finder.castView(view, R.id.documents_folder_thumb_wrapper, "field 'thumbnailWrapper'");
		view = (View) finder.findRequiredView(source, R.id.folder_progress, "field 'loader'");
		target.loader = (ProgressWheel) finder.castView(view, R.id.folder_progress, "field 'loader'");
	}
	
	
	/**
	 * Nulls every field that inject set, so the holder stops referencing the views of a released
	 * row.
	 */
	@Override
	public void reset(T target)
	{
		target.folderThumbnail = null;
		target.folderTitle = null;
		target.folderCount = null;
		target.thumbnailWrapper = null;
		target.loader = null;
	}
	
}
