package com.mitavex.bdmanager.all;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The fixed side panel of Web on wide screens: it takes the drawer's decor and list, one under
 * the other, when they are moved out of the drawer.
 */
public final class CustomShadow extends LinearLayout
{
	public CustomShadow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
