/*
 * A full-screen popover with a null background drawable, showing an image and a button. Pressing
 * the button disables it, starts a 300 ms zoom to 1.2 and fade-out of the image, and dismisses the
 * popover just after the fade ends.
 */
package com.bradetro.nucalendar.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bradetro.nucalendar.R;

public class TutorialPopover extends BasePopover 
{
	private ImageView imageView;
	
	public TutorialPopover(Activity activity, PopoverListener listener) 
	{
		super(activity, listener);
	}

	@Override
	protected View getView() 
	{
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedView = inflater.inflate(R.layout.popover_tutorial, null, false);

		imageView = (ImageView)inflatedView.findViewById(R.id.imageview);
		
		final Button btn = (Button) inflatedView.findViewById(R.id.button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button first stops repeated taps from queuing more animations and
				// more dismiss calls.
				btn.setEnabled(false);

				imageView.animate()
		        	.scaleX(1.2f)
		        	.scaleY(1.2f)
		        	.alpha(0f)
		        	.setDuration(300);
				
				// Posted 306 ms ahead, 6 ms past the 300 ms animation, so the fade finishes before
				// the popover is dismissed.
				v.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	dismiss();
		            }
		        }, 300 + 6);

			}
		});
		
		return inflatedView;
	}

	@Override
	protected int getWidth() 
	{
		return ViewGroup.LayoutParams.MATCH_PARENT;    
	}

	@Override
	protected int getHeight() 
	{
		return ViewGroup.LayoutParams.MATCH_PARENT;   
	}

	@Override
	protected Drawable getBackgroundDrawable() {
		return null;
	}

}
