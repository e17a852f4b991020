package com.obbetix.units.appsettings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAFont;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.ArrayList;

public class UAAdapterAppsettingsNotification extends BaseAdapter {
	

	private ArrayList<UAModelNotificationItem> notifications;
	private Context context;
	
	private boolean withCheckboxes = false;
	private boolean areCheckboxesVisible = false;
	
	public int totalVisible = 0;
	public int totalViewsSet = 0;

	public UAAdapterAppsettingsNotification(Context context, ArrayList<UAModelNotificationItem> notifications) {
		super();

		this.context = context;
		this.notifications = notifications;
	}

	@Override
	public int getCount() {
		return this.notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return this.notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		

		totalViewsSet++;
		
		View row = view;
		NotificationHolder holder;

		UAModelNotificationItem notificationItem = (UAModelNotificationItem) this.getItem(position);

		if (row == null) {
			row = ((Activity) context).getLayoutInflater().inflate(R.layout.settings_notification_row, null);

			holder = new NotificationHolder(row);
			row.setTag(holder);
		} else {
			holder = (NotificationHolder) row.getTag();
		}

		if (notificationItem != null) {

			
			holder.setDescription(notificationItem);
			holder.setDate(notificationItem);
			holder.setTime(notificationItem.getTime());
			holder.setCheckbox(notificationItem.isSelected());
			
			notificationItem.setSeen();
		}
		
		
		holder.showCheckboxes();

		return row;
	}

	public class NotificationHolder {

		@InjectView(R.id.notification_date) UATextView date;
		@InjectView(R.id.notification_time) UATextView time;
		@InjectView(R.id.notification_description) UATextView description;
		@InjectView(R.id.notification_checkbox) Fontastic checkbox;
		
		@InjectView(R.id.notification_checkbox_padding) View checkboxPadding;
		@InjectView(R.id.notification_text_padding) View textPadding;
		
		private View row;
		
		private int color;

		public NotificationHolder(View row) {
			
		    color = UAModel.getInstance(row.getContext()).getColorSchemeModel().getButtDefaultBG();
			
			ButterKnife.inject(this, row);
			this.row = row;
		}

		public void setCheckbox(boolean isChecked) {
			
			checkbox.setTextColor(color);
			
			if(isChecked) {
				checkbox.setText(context.getResources().getString(R.string.ft_checkbox_checked));
			} else {
				checkbox.setText(context.getResources().getString(R.string.ft_checkbox_empty));
			}
			
			setBackground(isChecked);
		}
		
		public void showCheckboxes() {
			
			if(withCheckboxes) {
				
				if(checkbox.getVisibility() == View.GONE && !areCheckboxesVisible) {
					
					Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
					slide.setAnimationListener( new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationStart(Animation animation) {
							checkbox.setVisibility(View.VISIBLE);
							checkboxPadding.setVisibility(View.GONE);
							textPadding.setVisibility(View.GONE);
							
							areCheckboxesVisible = true;
						}});
					
					checkbox.startAnimation(slide);
					
				} else {
					
					checkbox.clearAnimation();
					checkbox.setVisibility(View.VISIBLE);
					checkboxPadding.setVisibility(View.GONE);
					textPadding.setVisibility(View.GONE);
				}
				
			} else {
				if(checkbox.getVisibility() == View.VISIBLE && areCheckboxesVisible) {
					
					Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left);
			
					slide.setAnimationListener( new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							checkbox.setVisibility(View.GONE);
							checkboxPadding.setVisibility(View.VISIBLE);
							textPadding.setVisibility(View.VISIBLE);
							
							areCheckboxesVisible = false;		
						}

						@Override
						public void onAnimationRepeat(Animation animation) {	
						}

						@Override
						public void onAnimationStart(Animation animation) {
							
						}});
					
					checkbox.startAnimation(slide);
					
				} else {
					checkbox.clearAnimation();
					checkbox.setVisibility(View.GONE);
					checkboxPadding.setVisibility(View.VISIBLE);
					textPadding.setVisibility(View.VISIBLE);
				}
			}
		}

		private void setBackground(Boolean checked){
			if(checked){
				row.setBackgroundColor(context.getResources().getColor(R.color.dark_grey));
			} else {		
				row.setBackgroundColor(context.getResources().getColor(R.color.white));
			}			
		}

		
		public void setDate(UAModelNotificationItem item) {
			date.setText(item.getDate());
			
			if(totalViewsSet > totalVisible) {
				if (!item.isRead() && !item.isSeen()) {
					makeTextBold(date);
				} else {
					makeTextNormal(date);
				}				
			}
			
		}

		public void setTime(String timeString) {
			time.setText(timeString);
		}

		public void setDescription(UAModelNotificationItem item) {
			description.setText(item.getDescription());
			
			if(totalViewsSet > totalVisible){
				if (!item.isRead() && !item.isSeen()) {
					makeTextBold(description);
				} else {
					makeTextNormal(description);
				}		
			}
		}
		
		private void makeTextBold(UATextView txt) {
			txt.setCustomTypeface(UAFont.getFontName(context), Typeface.BOLD);
		}
		
		private void makeTextNormal(UATextView txt) {
			txt.setCustomTypeface(UAFont.getFontName(context), Typeface.NORMAL);
		}

	}

	public void setWithCheckboxes(boolean value) {
		withCheckboxes = value;
	}

	public void setTotalVisible(int newValue) {
		totalVisible = newValue;
	}
	
	public void resetViewCount() {
		totalViewsSet = 0;
	}
	
}
