/*
 * Lets the user pick one of four region and language pairs and turn push notifications on or off,
 * then saves both to the shared Config. Three maps give each radio button its region id, the short
 * name used in stats, and its locale. onCreate checks the button matching the saved region and
 * locale, and checking a button re-labels the screen in that button's locale as a preview. Save
 * writes the choice and logs a stat event, then finishes; the choice is kept only in memory, so a
 * recreated activity finishes straight away.
 */
package com.bradetro.nucalendar;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.mgr.StatManager;
import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.storage.Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import util.Util;

public class SettingActivity extends BaseActivity {
	private Config config;
	
	private TextView titleL;
	private TextView selectLangL;
	private RadioGroup langRG;
	private RadioButton rBtnTWTC;
	private RadioButton rBtnHKTC;
	private RadioButton rBtnHKEN;
	private RadioButton rBtnCNSC;
	private TextView pushNotifiL;
	private Switch pushNotifiSwitch;
	private TextView versionL;
	private TextView appVersionL;
	private Button btnSave;
	private RadioButton rBtnSelected;

	/**
	 * The two Hong Kong buttons share region id 2 and short name "hk"; only localeMap tells them
	 * apart.
	 */
	private HashMap<RadioButton, Integer> regionIdMap;
	private HashMap<RadioButton, String> regionShortNameMap;
	private HashMap<RadioButton, Locale> localeMap;


	/**
	 * Remembers the checked button and previews its locale; nothing is saved until onSaveClicked.
	 */
	private RadioGroup.OnCheckedChangeListener rpListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			rBtnSelected = (RadioButton)findViewById(checkedId);
			Locale locale = localeMap.get(rBtnSelected);

			updateTextForLang(locale);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// The maps and config are set up only on a fresh start; with saved state the activity
		// finishes instead of restoring.
		if (savedInstanceState == null) {
			findViews();

			regionIdMap = new HashMap<RadioButton, Integer>();
			regionIdMap.put(rBtnTWTC, 1);
			regionIdMap.put(rBtnHKTC, 2);
			regionIdMap.put(rBtnHKEN, 2);
			regionIdMap.put(rBtnCNSC, 3);

			regionShortNameMap = new HashMap<RadioButton, String>();
			regionShortNameMap.put(rBtnTWTC, "tw");
			regionShortNameMap.put(rBtnHKTC, "hk");
			regionShortNameMap.put(rBtnHKEN, "hk");
			regionShortNameMap.put(rBtnCNSC, "china");

			localeMap = new HashMap<RadioButton, Locale>();
			localeMap.put(rBtnTWTC, Locale.TRADITIONAL_CHINESE);
			localeMap.put(rBtnHKTC, Locale.TRADITIONAL_CHINESE);
			localeMap.put(rBtnHKEN, Locale.ENGLISH);
			localeMap.put(rBtnCNSC, Locale.SIMPLIFIED_CHINESE);

			config = Core.getInstance().getConfig();
			int selectedRegionId = config.selectedRegionId();
			Locale locale = config.getUserLocale();

			// Both region id and locale must match, since region 2 alone fits two buttons. If
			// nothing matches, rBtnSelected stays null and no button is checked.
			Iterator<Map.Entry<RadioButton, Integer>> it = regionIdMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<RadioButton, Integer> pairs = it.next();

				if (selectedRegionId == pairs.getValue() && locale.equals(localeMap.get(pairs.getKey()))) {
					rBtnSelected = pairs.getKey();
					rBtnSelected.setChecked(true);

					break;
				}
			}

			pushNotifiSwitch.setChecked(config.isPushNotificationEnabled());
			appVersionL.setText(AppConfig.getAppVersion(this));

			// Attached after the initial setChecked, so preselecting the saved button does not
			// fire a preview.
			langRG.setOnCheckedChangeListener(rpListener);
		}else {
			finish();
		}	
	}
	
	void findViews() {
		titleL = (TextView)findViewById(R.id.label_title);
		selectLangL = (TextView)findViewById(R.id.select_lang_label);
		langRG = (RadioGroup)findViewById(R.id.rgroup);
		rBtnTWTC = (RadioButton)findViewById(R.id.tw_tc_btn);
		rBtnHKTC = (RadioButton)findViewById(R.id.hk_tc_btn);
		rBtnHKEN = (RadioButton)findViewById(R.id.hk_en_btn);
		rBtnCNSC = (RadioButton)findViewById(R.id.ch_sc_btn);
		pushNotifiL = (TextView)findViewById(R.id.push_notifi_label);
		pushNotifiSwitch = (Switch)findViewById(R.id.push_notifi_switch);
		versionL = (TextView)findViewById(R.id.version_label);
		appVersionL = (TextView)findViewById(R.id.app_version_label);
		btnSave = (Button)findViewById(R.id.save_btn);
	}
	
	/**
	 * Each label is fetched in the given locale rather than the app's current one, so the preview
	 * shows before anything is saved.
	 */
	void updateTextForLang(Locale locale) {
		
		titleL.setText(Util.getStringResourceByName(this, R.string.setting_view_controller_setting, locale));
		selectLangL.setText(Util.getStringResourceByName(this, R.string.setting_view_controller_select_language, locale));
		rBtnTWTC.setText(Util.getStringResourceByName(this, R.string.setting_view_controller_taiwan_tchinese, locale));
		rBtnHKTC.setText(Util.getStringResourceByName(this, R.string.setting_view_controller_hk_tchinese, locale));
		rBtnHKEN.setText(Util.getStringResourceByName(this, R.string.setting_view_controller_hk_english, locale));
		rBtnCNSC.setText(Util.getStringResourceByName(this, R.string.setting_view_controller_china_schinese, locale));
		pushNotifiL.setText(Util.getStringResourceByName(this, R.string.setting_view_controller_push_notification, locale));
		versionL.setText(Util.getStringResourceByName(this, R.string.setting_view_controller_version, locale));
		// The version string does not depend on the locale.
		appVersionL.setText(AppConfig.getAppVersion(this));
		btnSave.setText(Util.getStringResourceByName(this, R.string.setting_view_controller_save, locale));
	}

	public void onSaveClicked(View v) {

		// Locale and region are saved only when a button is selected; the push setting is saved
		// either way.
		if (rBtnSelected != null) {
			// Save user configuration
			Locale locale = localeMap.get(rBtnSelected);
			config.setUserLocale(locale);
			config.setSelectedRegionId(regionIdMap.get(rBtnSelected));

			// Stat
			String shortName = regionShortNameMap.get(rBtnSelected);
			// The label is the short name, language and country joined by underscores: "hk_zh_TW"
			// for Hong Kong Traditional Chinese and "hk_en_" for Hong Kong English, whose locale
			// has no country.
			StatManager.onEvent(this, "region_change",
					String.format(Locale.US, "%s_%s_%s", shortName,locale.getLanguage(),locale.getCountry()));
		}

		config.setIsPushNotificationEnabled(pushNotifiSwitch.isChecked());

		// Finish SettingActivity
		finish();
	}

	@Override
	protected void showSettingView()
	{
		// Already on the setting view
	}

}
