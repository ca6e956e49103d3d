package com.bradetro.nucalendar.util;

import com.bradetro.nucalendar.storage.Region;

/**
 * Posted on EventBus by Config when the user's region changes.
 */
public class RegionChangedEvent {
	private Region region;

	public RegionChangedEvent(Region region) {
		this.region = region;
	}

	public Region getRegion() {
		return region;
	}
}
