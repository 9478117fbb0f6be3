/*
 * Works out the colors, outline width and theme for one widget instance and returns them as a
 * WidgetColor. getWidgetValues reads them from intent extras when the intent is marked as a
 * preview, and otherwise from the single provider row whose id matches the widget. Whenever
 * neither source produces a value, it uses the DEFAULT_ constants. The column-name, extra-key and
 * action strings give the provider columns and intent extras shared names.
 */
package com.almero.app.ddaywidget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

public class MyWidgetManager
{
	private static String TAG = MyWidgetManager.class.getSimpleName();
	
	public final static String ID = "_id";
	public final static String BG1_COLOR= "bg1_color";
	public final static String TEXT1_COLOR = "text1_color";
	public final static String TEXT2_COLOR = "text2_color";
	public final static String TEXT3_COLOR = "text3_color";
	public final static String OUTLINE1_COLOR = "outline1_color";
	public final static String OUTLINE_WIDTH = "outline_width";
	public final static String THEME = "theme";

	/**
	 * Eight-digit strings parse as ARGB, so 0xB3 is the alpha (179 of 255, about 70% opaque) over
	 * black.
	 */
	public static final int DEFAULT_BG1_COLOR = Color.parseColor("#B3000000");
	/**
	 * Six-digit strings parse with full alpha, so this is opaque white.
	 */
	public static final int DEFAULT_TEXT1_COLOR = Color.parseColor("#FFFFFF");
	public static final int DEFAULT_TEXT2_COLOR = Color.parseColor("#9F9F9F");
	public static final int DEFAULT_TEXT3_COLOR = Color.parseColor("#ffffff");
	public static final int DEFAULT_OUTLINE1_COLOR = Color.parseColor("#B3FFFFFF");
	public static final int DEFAULT_OUTLINE_WIDTH = 3;
	public static final String DEFAULT_THEME = "white";

	public static final String extra_applyall = "applyall";
	public static final String extra_bg1 = "bg1";
	public static final String extra_text1 = "text1";
	public static final String extra_text2 = "text2";
	public static final String extra_text3 = "text3";

	public static final String extra_outline_color = "outline_color";
	public static final String extra_outline_width = "outline_width";
	public static final String extra_theme = "theme";
	public static final String extra_id = "widget_id";
	public static final String extra_update_target = "update_target";
	public static final String extra_ispreview = "is_preview";
	public static final String extra_scale = "scale";

	public static final int CHANGE_BG = 0;
	public static final int CHANGE_TEXT = 1;
	public static final int CHANGE_OUTLINE = 2;
	public static final int CHANGE_ALL = 3;


	public static String ACTION_MYWIDGET_UPDATE = "com.almero.launcher3.action.UPDATE_WIDGET_THEME";
	public static String ACTION_MYWIDGET_START = "com.almero.launcher3.action.START_WIDGET_THEME";

	/**
	 * getWidgetValues queries this URI, filtering rows on the ID column.
	 */
	public static final Uri CONTENT_URI =
			Uri.parse("content://com.almero.app.provider.mywidget/mywidget");


	/**
	 * Mutable holder for the values of one widget; setColors replaces all seven fields at once.
	 */
	public static class WidgetColor
	{
		private int bg1Color;
		private int text1Color;
		private int text2Color;
		private int text3Color;
		private int outline1Color;
		private int outlineWidth;
		private String theme;

		/**
		 * Every color is opaque white, the width is 1 and the theme is "black"; getWidgetValues
		 * always overwrites these through setColors before returning the object.
		 */
		public WidgetColor()
		{
			bg1Color = 0xFFFFFFFF;
			text1Color = 0xFFFFFFFF;
			text2Color = 0xFFFFFFFF;
			text3Color = 0xFFFFFFFF;
			outline1Color = 0xFFFFFFFF;
			outlineWidth = 1;
			theme = "black";
		}
		
		public WidgetColor(int bg1Color, int text1Color, int text2Color, int text3Color, int outline1Color, int outlineWidth, String theme)
		{
			this.bg1Color = bg1Color;
			this.text1Color = text1Color;
			this.text2Color = text2Color;
			this.text3Color = text3Color;
			this.outline1Color = outline1Color;
			this.outlineWidth = outlineWidth;
			this.theme = theme;
		}

		public void setColors(int bg1Color, int text1Color, int text2Color, int text3Color, int outline1Color, int outlineWidth, String theme)
		{
			this.bg1Color = bg1Color;
			this.text1Color = text1Color;
			this.text2Color = text2Color;
			this.text3Color = text3Color;
			this.outline1Color = outline1Color;
			this.outlineWidth = outlineWidth;
			this.theme = theme;
		}

		public int getBg1()
		{
			return bg1Color;
		}

		public int getText1()
		{
			return text1Color;
		}

		public int getText2()
		{
			return text2Color;
		}

		public int getText3()
		{
			return text3Color;
		}
		
		public int getOutline1()
		{
			return outline1Color;
		}
		
		public int getOutlineWidth()
		{
			return outlineWidth;
		}

		public String getTheme()
		{
			return theme;
		}
	}

    /**
     * Never returns null. A null data intent, or one without the preview flag, leads to the
     * provider lookup, and widgetId is used only on that path.
     */
    public static WidgetColor getWidgetValues(Context context, int widgetId, Intent data)
    {
		WidgetColor widget_color = null;
    	Cursor cursor = null;
    	
    	boolean isPreview = false;
		if (data != null)
		{
			isPreview = data.getBooleanExtra(extra_ispreview, false);
		}
		if (isPreview)
		{
			// Preview requests carry the colors in the intent instead of the provider
			int bg1 = data.getIntExtra(extra_bg1, -1);
			int text1 = data.getIntExtra(extra_text1, -1);
			int text2 = data.getIntExtra(extra_text2, -1);
			int text3 = data.getIntExtra(extra_text3, -1);
			int outline1 = data.getIntExtra(extra_outline_color, -1);
			// A missing extra comes back as -1, which as an ARGB int is 0xFFFFFFFF (opaque white);
			// the width also becomes -1. Because widget_color is then non-null, these values are
			// kept and the defaults below are not applied.
			int outline_width = data.getIntExtra(extra_outline_width, -1);
			// getStringExtra yields null when the extra is absent, so the theme can be null here.
			String theme = data.getStringExtra(extra_theme);
			widget_color = new WidgetColor();
			widget_color.setColors(bg1, text1, text2, text3, outline1, outline_width, theme);
		}
		else
		{
        	ContentResolver resolver = context.getContentResolver();
	        try
	        {
            	// The selection is built by concatenating the int id; for example, widgetId 42
            	// gives "_id = 42". The query can return null, and that case also falls through to
            	// the defaults.
            	cursor = resolver.query(CONTENT_URI, null, ID + " = " + widgetId, null, null);
            	if (cursor != null)
            	{
	            	int size = cursor.getCount();
	            	// Both zero rows and duplicate rows are only logged, which leaves widget_color
	            	// null so the defaults apply.
	            	if (size != 1)
	            	{
	            		Log.e(TAG, "getWidgetColor error. cursor count not 1, size: " + size + " , id: " + widgetId);
	            	}
	            	else
	            	{
		    			// moveToFirst is needed because a new cursor sits before the first row.
		    			cursor.moveToFirst();
		    			// getColumnIndexOrThrow throws IllegalArgumentException if the provider
		    			// lacks a column, and the catch below turns that into the default colors.
		    			int bg1ColorIndex = cursor.getColumnIndexOrThrow(MyWidgetManager.BG1_COLOR);
		    			int text1ColorIndex = cursor.getColumnIndexOrThrow(MyWidgetManager.TEXT1_COLOR);
		    			int text2ColorIndex = cursor.getColumnIndexOrThrow(MyWidgetManager.TEXT2_COLOR);
		    			int text3ColorIndex = cursor.getColumnIndexOrThrow(MyWidgetManager.TEXT3_COLOR);
		    			int outline1ColorIndex = cursor.getColumnIndexOrThrow(MyWidgetManager.OUTLINE1_COLOR);
		    			int outlineWidthIndex = cursor.getColumnIndexOrThrow(MyWidgetManager.OUTLINE_WIDTH);
		    			int themeIndex = cursor.getColumnIndexOrThrow(MyWidgetManager.THEME);
		    			
		    			int bg1 = cursor.getInt(bg1ColorIndex);
		    			int text1 = cursor.getInt(text1ColorIndex);
		    			int text2 = cursor.getInt(text2ColorIndex);
		    			int text3 = cursor.getInt(text3ColorIndex);
		    			int outline1 = cursor.getInt(outline1ColorIndex);
		    			int outline_width = cursor.getInt(outlineWidthIndex);
		    			String theme = cursor.getString(themeIndex);
		    			widget_color = new WidgetColor();
		    			widget_color.setColors(bg1, text1, text2, text3, outline1, outline_width, theme);
	            	}
            	}
	        }
	        catch(Exception e)
	        {
	    		// Any failure from the query or the reads is logged here and leaves widget_color
	    		// null.
	    		Log.e(TAG, "getWidgetColor error. :" + widgetId + " , " + e);
	        }
	        finally
	        {
	        	// The cursor is closed on every path, including the wrong-count and exception
	        	// paths.
	        	if (cursor != null)
	        	{
	        		cursor.close();
	        	}
	        }
		}

		// This path is reached when the provider lookup gave no usable row or threw; a preview
		// request never gets here.
		if (widget_color == null)
		{
			widget_color = new WidgetColor();
			widget_color.setColors(DEFAULT_BG1_COLOR, DEFAULT_TEXT1_COLOR, DEFAULT_TEXT2_COLOR, DEFAULT_TEXT3_COLOR, DEFAULT_OUTLINE1_COLOR, DEFAULT_OUTLINE_WIDTH, DEFAULT_THEME);
		}
    	return widget_color;
    }
}
