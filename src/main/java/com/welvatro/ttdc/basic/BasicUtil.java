/*
 * Formats timestamp strings as chat-style labels, computes a great-circle distance between two
 * coordinates, and builds several modal dialogs. Each dialog builder inflates a layout, fills and
 * colors its views from the public static settings, and keeps the dialog in an instance field so
 * that button handlers and cancleDialog can close it later. Negative and positive buttons route
 * their clicks through myonClick to positiveMethod or negativeMethod, so a caller reacts to a
 * choice by overriding those two methods on its instance.
 */
package com.welvatro.ttdc.basic;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvatro.ttdc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomTimeUtil;

public class BasicUtil {
	
	/**
	 * Public and non-final, so changing it affects dialogs built afterwards; the builders pass it
	 * to Color.parseColor, which throws on a string it cannot read.
	 */
	public static String MESSAGE_COLOR = "#6F6F6F";
	
	public static String POSITIVE_BUTT_COLOR = "#6F6F6F";
	/**
	 * Label put on the positive button by showPosiNegativeDialog when the dialog is built.
	 */
	public static String POSITIVE_BUTT_TEXT = "确定";
	
	public static String NEGATIVE_BUTT_COLOR = "#6F6F6F";
	public static String NEGATIVE_BUTT_TEXT = "取消";
	private static String return_msg = null;
	
	/**
	 * Holds the latest dialog from every builder except showImgNegativeDialog; click handlers read
	 * this field when clicked, so they close whatever dialog it holds at that moment.
	 */
	Dialog mDialog;
	
	/**
	 * Empty hook run after the positive button of showPosiNegativeDialog closes its dialog;
	 * override it on the instance to act on the choice.
	 */
	public void positiveMethod() {}
	
	/**
	 * Empty hook run after a negative button closes a dialog from showNegativeDialog,
	 * showImgNegativeDialog or showPosiNegativeDialog.
	 */
	public void negativeMethod() {}
	
	public static void exit(Context context) {
		
		XtomActivityManager.finishAll();
		
	}
	
	
	/**
	 * Compares a yyyy-MM-dd HH:mm:ss string with the current time: up to 5 minutes old gives 刚刚,
	 * under 60 minutes gives the minute count (42 minutes gives 42分钟前), and older times go to the
	 * day and year checks. If a string fails to parse, its date stays null, the next line throws,
	 * the outer catch swallows it and null is returned.
	 */
	public static String transTimeChat(String time) {
		String timeText = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			
			String current = XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
			
			// SimpleDateFormat is lenient by default, so 24:00:00 is read as the next day's
			// midnight; d24 marks the end of today and d00 its start.
			String dian24 = XtomTimeUtil.TransTime(current, "yyyy-MM-dd") + " 24:00:00";
			
			String dian00 = XtomTimeUtil.TransTime(current, "yyyy-MM-dd") + " 00:00:00";
			
			Date now = null;
			Date date = null;
			Date d24 = null;
			Date d00 = null;
			try {
				now = sdf.parse(current);
				date = sdf.parse(time);
				d24 = sdf.parse(dian24);
				d00 = sdf.parse(dian00);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Whole minutes by integer division; a time in the future gives a negative count and
			// so the first label.
			long millis = now.getTime() - date.getTime();
			long minutes = millis / (60 * 1000);
			if (minutes <= 5) {
				timeText = "刚刚";
				return timeText;
			}
			if (minutes < 60) {
				timeText = minutes + "分钟前";
				return timeText;
			}
			// The first test always holds because now lies before the next midnight, so any time
			// from the start of today onward shows 今天 plus its HH:mm.
			if (now.getTime() <= d24.getTime() && date.getTime() >= d00.getTime()) {
				timeText = "今天" + XtomTimeUtil.TransTime(time, "HH:mm");
			} else {
				// The year decides the format: a time from an earlier year keeps yyyy-MM-dd HH:mm,
				// one from earlier this year shows MM-dd HH:mm.
				int sendYear = Integer.valueOf(XtomTimeUtil.TransTime(time, "yyyy"));
				int nowYear = Integer.valueOf(XtomTimeUtil.TransTime(current, "yyyy"));
				if (sendYear < nowYear) {
					timeText = XtomTimeUtil.TransTime(time, "yyyy-MM-dd HH:mm");
				} else {
					timeText = XtomTimeUtil.TransTime(time, "MM-dd HH:mm");
				}
			}
		} catch (Exception e) {
			
		}
		return timeText;
	}
	
	/**
	 * Cancelable and without buttons, so it closes through the back key or cancleDialog.
	 */
	public void showTextDialog(Context context, String message) {
		mDialog = new Dialog(context, R.style.dialog);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.my_text_dialog, null);
		
		final TextView message_text = (TextView) view
				.findViewById(R.id.my_dialog_text);
		
		message_text.setText(message);
		message_text.setTextColor(Color.parseColor(MESSAGE_COLOR));
		
		mDialog.setCancelable(true);
		mDialog.setContentView(view);
		
		mDialog.show();
		
	}
	
	/**
	 * Same flow as showTextDialog with its own layout, plus a cancel button that dismisses the
	 * dialog held in mDialog when clicked.
	 */
	public void mmMessageDialog(Context context, String message) {
		mDialog = new Dialog(context, R.style.dialog);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mm_text_dialog, null);
		
		final TextView message_text = (TextView) view
				.findViewById(R.id.mm_dialog_text);
		final Button cancalButt = (Button) view
				.findViewById(R.id.mm_dialog_cancle);
		
		message_text.setText(message);
		message_text.setTextColor(Color.parseColor(MESSAGE_COLOR));
		
		mDialog.setCancelable(true);
		mDialog.setContentView(view);
		
		mDialog.show();
		cancalButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				
			}
		});
		
	}
	
/**
 * Same flow as mmMessageDialog, only with the ower_ layout and view ids.
 */
public void owerMessageDialog(Context context, String message) {
		
		mDialog = new Dialog(context, R.style.dialog);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ower_text_dialog, null);
		
		final TextView message_text = (TextView) view
				.findViewById(R.id.ower_dialog_text);
		final Button cancalButt = (Button) view
				.findViewById(R.id.ower_dialog_cancle);
		
		message_text.setText(message);
		message_text.setTextColor(Color.parseColor(MESSAGE_COLOR));
		
		mDialog.setCancelable(true);
		mDialog.setContentView(view);
		
		mDialog.show();
		cancalButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				
			}
		});
		
	}
	
	/**
	 * Not cancelable, so the back key does not close it; it closes through the negative button,
	 * which dismisses and then runs negativeMethod via myonClick, or through cancleDialog.
	 */
	public void showNegativeDialog(Context context, String message) {
		mDialog = new Dialog(context, R.style.dialog);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.my_dialog_positive, null);
		
		final TextView message_text = (TextView) view
				.findViewById(R.id.arrow_dialog_text);
		final Button negative_button = (Button) view
				.findViewById(R.id.arrow_dialog_negative_butt);
		
		message_text.setText(message);
		message_text.setTextColor(Color.parseColor(MESSAGE_COLOR));
		
		negative_button.setTextColor(Color.parseColor(NEGATIVE_BUTT_COLOR));
		negative_button.setText(NEGATIVE_BUTT_TEXT);
		
		mDialog.setCancelable(false);
		mDialog.setContentView(view);
		
		mDialog.show();
		
		negative_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				myonClick(v);
				
			}
		});
		
	}
	
	Dialog mDialog_p;
	
	/**
	 * Uses its own field mDialog_p, so cancleDialog does not reach this dialog; the message keeps
	 * the layout's own color and the button its own label.
	 */
	public void showImgNegativeDialog(Context context, String message) {
		
		mDialog_p = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.my_dialog_img_positive, null);
		final TextView message_text = (TextView) view
				.findViewById(R.id.arrow_dialog_text);
		final Button negative_button = (Button) view
				.findViewById(R.id.arrow_dialog_negative_butt);
		final TextView dialog_img= (TextView) view
				.findViewById(R.id.my_dialog_img);
		message_text.setText(message);
		
		mDialog_p.setCancelable(false);
		mDialog_p.setContentView(view);
		mDialog_p.show();
		
		negative_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog_p.dismiss();
				myonClick(v);
				
			}
		});
		
	}
	
	/**
	 * The message goes through Html.fromHtml, so it may carry markup such as line breaks; each
	 * button dismisses first and then runs its hook.
	 */
	public void showPosiNegativeDialog(Context context, String message) {
		mDialog = new Dialog(context, R.style.dialog);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.my_dialog_negapositive, null);
		
		final TextView message_text = (TextView) view
				.findViewById(R.id.arrow_dialog_text);
		final Button positive_button = (Button) view
				.findViewById(R.id.arrow_dialog_positive_butt);
		final Button negative_button = (Button) view
				.findViewById(R.id.arrow_dialog_negative_butt);
		
		message_text.setText(Html.fromHtml(message));
		message_text.setTextColor(Color.parseColor(MESSAGE_COLOR));
		
		positive_button.setTextColor(Color.parseColor(POSITIVE_BUTT_COLOR));
		positive_button.setText(POSITIVE_BUTT_TEXT);
		
		negative_button.setTextColor(Color.parseColor(NEGATIVE_BUTT_COLOR));
		negative_button.setText(NEGATIVE_BUTT_TEXT);
		
		mDialog.setCancelable(false);
		mDialog.setContentView(view);
		mDialog.show();
		
		negative_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				myonClick(v);
				
			}
		});
		
		positive_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				myonClick(v);
				
			}
		});
		
	}
	
	/**
	 * Picks the hook by the clicked view's id; a view with neither button id does nothing.
	 */
	private void myonClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.arrow_dialog_positive_butt:
			positiveMethod();
			break;
		case R.id.arrow_dialog_negative_butt:
			negativeMethod();
			break;
		
		}
		
	}
	
	/**
	 * Needs a builder to have run first, since mDialog starts null.
	 */
	public void cancleDialog() {
		mDialog.cancel();
		mDialog.dismiss();
	}
	
    /**
     * Haversine distance between two points in degrees, longitude before latitude for each point,
     * scaled by an earth radius in meters.
     */
    public static Double GetDistance( double longtitudeStart,double latitudeStar,double longtitudeEnd,double latitudeEnd ) {  
    	 double EARTH_RADIUS = 6378137;
         double radLatStart = rad(latitudeStar);  
         double radLatEnd = rad(latitudeEnd);  
         double latDiff = radLatStart - radLatEnd;  
         double lonDiff = rad(longtitudeStart) - rad(longtitudeEnd);  
         double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff / 2), 2) +  
          Math.cos(radLatStart) * Math.cos(radLatEnd) * Math.pow(Math.sin(lonDiff / 2), 2)));  
         distance = distance * EARTH_RADIUS;  
         // Math.round returns a long, so the division by 10000 is integer and drops the fraction;
         // two points one degree of latitude apart on one meridian give about 111319.49, returned
         // as 111319.0.
         distance = Math.round(distance * 10000) / 10000;  
         long distanceLong  =(long) distance ;
         return (double) distanceLong;  
    }  
    
    /**
     * Degrees to radians, e.g. 180 gives Math.PI.
     */
    private static double rad(double degree) {  
    	  return degree * Math.PI / (double) 180;  
    	 } 
	
}
