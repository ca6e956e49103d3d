/*
 * Callbacks through which a popover reports a picked item and its closing.
 */
package com.bradetro.nucalendar.ui;

public interface PopoverListener
{
	void onItemSelected(BasePopover popover, Object selected );
	void onPopoverClosed(BasePopover popover);
}
