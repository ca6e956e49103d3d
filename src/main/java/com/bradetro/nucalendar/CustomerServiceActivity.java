/*
 * Shows the current region's customer service message, rendered from HTML with clickable links,
 * and re-renders it when EventBus reports a region or language change.
 */
package com.bradetro.nucalendar;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.util.CustomLinkMovementMethod;
import com.bradetro.nucalendar.util.LangChangedEvent;
import com.bradetro.nucalendar.util.RegionChangedEvent;

import de.greenrobot.event.EventBus;

import util.Util;

public class CustomerServiceActivity extends BaseActivity {
	
	private TextView titleL;
	private TextView msgL;
	private Region region;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		
		findViews();
		// Spacing multiplier 1.2 with no extra fixed spacing.
		msgL.setLineSpacing(0, 1.2f);
		msgL.setClickable(true);
		msgL.setMovementMethod(CustomLinkMovementMethod.getInstance(this));
		setCSText(DataManager.getInstance().getCurrentRegion());
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	void findViews() {
		titleL = (TextView) findViewById(R.id.label_title);
		msgL = (TextView) findViewById(R.id.label_msg);
	}

	/**
	 * Empty override so that hook has no effect on this screen.
	 */
	@Override
	protected void showCustomServiceView() {
		// Do nothing here.
	}
	
	/**
	 * The region is kept so a language change can resolve the same region's text resource again in
	 * the new language.
	 */
	void setCSText(Region region) {
		this.region = region;
		String msgPlain = Util.getStringResourceByName(this, region.getCsText());
		msgL.setText(Html.fromHtml(msgPlain));
	}
	
	public void onEvent(RegionChangedEvent event) {
		setCSText(event.getRegion());
	}
	
	public void onEvent(LangChangedEvent event) {
		titleL.setText(Util.getStringResourceByName(this, R.string.customer_service_view_controller_title, event.getLocale()));
		// Re-resolving the message picks up the new language.
		setCSText(region);
		
		invalidateOptionsMenu();
	}
	
}
