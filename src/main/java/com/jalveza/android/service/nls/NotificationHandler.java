/*
 * Turns a posted StatusBarNotification into one display string, with a separate extractor per
 * messaging or mail app plus generic and SMS fallbacks. On KitKat and later each extractor reads
 * the title, text or text lines from the notification extras, uses title keywords to tell a single
 * conversation from a grouped summary, and joins the pieces; on older releases it falls back to
 * the ticker text. A null result means there is nothing to show. The generic extractor can finally
 * scrape setText calls out of the notification's RemoteViews by reflection and Parcel decoding.
 */
package com.jalveza.android.service.nls;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationHandler {

	private static final Logger log = LoggerFactory.getLogger(NotificationHandler.class);

	/**
	 * Key passed to System.getProperty so multi-line text is split on the platform line separator.
	 */
	private static final String LINE_SEPARATOR = "line.separator";

	/**
	 * Builds "title: text", taking the text from android.text or else the last android.textLines
	 * entry, e.g. title "Ann" and text "hi" give "Ann: hi"; a null sbn or notification gives null.
	 */
	public static String getFacebookMessengerNotificationText(StatusBarNotification sbn){

		String result = null;
		CharSequence ticker = "";

		if(sbn != null && sbn.getNotification() != null){

			String title = "";
			String text = null;
			ticker = sbn.getNotification().tickerText;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Bundle extras = sbn.getNotification().extras;
				if (extras != null) {
					CharSequence titleObj = extras.getCharSequence("android.title");
					CharSequence textObj = extras.getCharSequence("android.text");
					CharSequence[] textLinesObj = extras.getCharSequenceArray("android.textLines");

					if (titleObj != null) {
						title = titleObj.toString();
					}

					//skip any notification whose title contains "heads active"
					if(title.contains("heads active")) {
						log.debug("Contains new chat text");
						return null;
					}

					if (textObj != null) {
						text = textObj.toString();
					} else if (textLinesObj != null && textLinesObj.length > 0) {
						text = textLinesObj[textLinesObj.length - 1].toString();
					}
				}

				// Text that is null or the literal string "null" leaves just the title, which is
				// "" when android.title is missing.
				if(text != null && !text.equals("null")){
					result = title+": "+text;
				}else {
					result = title;
				}

			} else {

				// Before KitKat only tickerText is used; a null ticker leaves the result null.
				if (ticker != null) {
					result = ticker.toString();
				}
			}
		}

		return result;
	}

	/**
	 * A title containing "new message" marks a grouped notification, answered with the first
	 * textLines entry; otherwise the last line of android.text is returned after the title and two
	 * spaces.
	 */
	public static String getHangoutsNotificationText(StatusBarNotification sbn){

		String result = null;
		CharSequence ticker = "";

		if(sbn != null && sbn.getNotification() != null){

			String title = "";
			String text = null;
			boolean moreConversationsActive = false;
			ticker = sbn.getNotification().tickerText;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Bundle extras = sbn.getNotification().extras;
				if (extras != null) {
					CharSequence titleObj = extras.getCharSequence("android.title");
					CharSequence textObj = extras.getCharSequence("android.text");
					CharSequence[] textLinesObj = extras.getCharSequenceArray("android.textLines");

					if (titleObj != null) {
						title = titleObj.toString();
					}

					if(title.contains("new message")){
						moreConversationsActive = true;
					}

					if(!moreConversationsActive && textObj != null) {
						text = textObj.toString();
						// String.split drops trailing empty strings, so temp is empty only when
						// text holds nothing but separators; control then falls through to the
						// title.
						String temp[] = text.split(System.getProperty(LINE_SEPARATOR));
						if(temp.length > 0){
							return title+"  "+temp[temp.length - 1];
						}
					}
					if(moreConversationsActive && textLinesObj != null && textLinesObj.length > 0){
						return textLinesObj[0].toString();
					}
				}

				// Reached when no branch returned, e.g. grouped with no text lines or missing
				// extras; the bare title is used.
				result = title;
			} else {

				if (ticker != null) {
					result = ticker.toString();
				}
			}
		}

		return result;
	}

	/**
	 * Returns "title  text" only for a single conversation with android.text present; a "new
	 * message" title, missing text or missing extras leave null on KitKat and later, with no title
	 * fallback.
	 */
	public static String getSkypeNotificationText(StatusBarNotification sbn){

		String result = null;
		CharSequence ticker = "";

		if(sbn != null && sbn.getNotification() != null){

			String title = "";
			String text = null;
			boolean moreConversationsActive = false;
			ticker = sbn.getNotification().tickerText;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Bundle extras = sbn.getNotification().extras;
				if (extras != null) {
					CharSequence titleObj = extras.getCharSequence("android.title");
					CharSequence textObj = extras.getCharSequence("android.text");
					CharSequence[] textLinesObj = extras.getCharSequenceArray("android.textLines");

					if (titleObj != null) {
						title = titleObj.toString();
					}

					if(title.contains("new message")){
						moreConversationsActive = true;
					}

					if(!moreConversationsActive && textObj != null) {
						text = textObj.toString();
						result = title+"  "+text;
					}
				}
			} else {

				if (ticker != null) {
					result = ticker.toString();
				}
			}
		}

		return result;
	}

	public static String getViberNotificationText(StatusBarNotification sbn){

		String result = null;
		CharSequence ticker = "";

		if(sbn != null && sbn.getNotification() != null){

			String title = "";
			String text = null;
			boolean moreConversationsActive = false;
			ticker = sbn.getNotification().tickerText;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Bundle extras = sbn.getNotification().extras;
				if (extras != null) {
					CharSequence titleObj = extras.getCharSequence("android.title");
					CharSequence textObj = extras.getCharSequence("android.text");
					CharSequence[] textLinesObj = extras.getCharSequenceArray("android.textLines");

					if (titleObj != null) {
						title = titleObj.toString();
					}

					// The grouped case is decided by
					// NLService.SupportedAppsForNotifications.appNameInList on the title rather
					// than by a keyword.
					if(NLService.SupportedAppsForNotifications.appNameInList(title)){
						moreConversationsActive = true;
					}

					// Branch order: single conversation with text, then single with the first
					// textLines entry, then grouped with the ticker; if none applies, the title is
					// used below.
					if(!moreConversationsActive && textObj != null) {
						text = textObj.toString();
						return title+"  "+text;
					}else if(!moreConversationsActive && textLinesObj != null && textLinesObj.length > 0){
						return title+"  "+textLinesObj[0];
					}else if(moreConversationsActive && ticker != null){
						return ticker.toString();
					}
				}

				result = title;
			} else {

				if (ticker != null) {
					result = ticker.toString();
				}
			}
		}

		return result;
	}

	public static String getWhatsappNotificationText(StatusBarNotification sbn){

		String result = null;
		CharSequence ticker = "";

		if(sbn != null && sbn.getNotification() != null){

			String title = "";
			String text = null;
			boolean moreConversationsActive = false;
			ticker = sbn.getNotification().tickerText;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Bundle extras = sbn.getNotification().extras;
				if (extras != null) {
					CharSequence titleObj = extras.getCharSequence("android.title");
					CharSequence textObj = extras.getCharSequence("android.text");
					CharSequence[] textLinesObj = extras.getCharSequenceArray("android.textLines");

					if (titleObj != null) {
						title = titleObj.toString();
					}

					// Any title containing "message" counts as grouped; single conversations use
					// android.text or else the last textLines entry, grouped ones the last
					// textLines entry alone.
					if(title.contains("message")){
						moreConversationsActive = true;
					}

					if(!moreConversationsActive && textObj != null) {
						text = textObj.toString();
						result = title+"  "+text;
					}else if(!moreConversationsActive && textLinesObj != null && textLinesObj.length > 0){
						result = title+"  "+textLinesObj[textLinesObj.length - 1];
					}else if(moreConversationsActive && textLinesObj != null && textLinesObj.length > 0){
						result = textLinesObj[textLinesObj.length - 1].toString();
					}

					// summary texts are dropped
					if(result != null){
						// The phrases "new messages", "message from" and "messages from" mark such
						// summaries; a match returns null at once instead of falling back to the
						// title.
						if(result.contains("new messages") || result.contains("message from") ||
								result.contains("messages from")){
							return null;
						}
						return result;
					}
				}

				// Only reached when no branch set result; this title fallback skips the summary
				// phrase check.
				result = title;
			} else {

				if (ticker != null) {
					result = ticker.toString();
				}

				// Pre-KitKat ticker text gets the same phrase filter.
				if(result != null && (result.contains("new messages") || result.contains("message from") ||
						result.contains("messages from"))){

					result = null;
				}
			}
		}

		return result;
	}

	/**
	 * Reads android.bigText instead of android.text, and any title lacking "1 new" is treated as
	 * several messages.
	 */
	public static String getMailHtcNotificationText(StatusBarNotification sbn){

		String result = null;
		CharSequence ticker = "";

		if(sbn != null && sbn.getNotification() != null){

			String title = "";
			String text = null;
			boolean moreConversationActive = false;
			ticker = sbn.getNotification().tickerText;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Bundle extras = sbn.getNotification().extras;
				if (extras != null) {
					CharSequence titleObj = extras.getCharSequence("android.title");
					CharSequence textObj = extras.getCharSequence("android.bigText");
					CharSequence[] textLinesObj = extras.getCharSequenceArray("android.textLines");

					if (titleObj != null) {
						title = titleObj.toString();
					}

					if(!title.contains("1 new")){
						moreConversationActive = true;
					}

					if(!moreConversationActive && textObj != null) {
						text = textObj.toString();
						// For a single message only the first line of the big text is returned.
						String parts[] = text.split(System.getProperty(LINE_SEPARATOR));
						if(parts.length > 0)
							return parts[0];
					}
					// Grouped notifications, and single ones without big text, return the first
					// textLines entry; failing that, the title.
					if(sbn.getNotification().extras != null && textLinesObj != null && textLinesObj.length > 0){
						return textLinesObj[0].toString();
					}
				}

				result = title;
			} else {

				if (ticker != null) {
					result = ticker.toString();
				}
			}
		}

		return result;
	}

	/**
	 * Titles with "new message" or "new email" count as grouped, and the result is then the first
	 * textLines entry, possibly null. A single mail gives "title  first line of text" only when
	 * both parts are non-empty, otherwise null.
	 */
	public static String getMailNotificationText(StatusBarNotification sbn){

		String result = null;
		CharSequence ticker = "";

		if(sbn != null && sbn.getNotification() != null){

			String title = "";
			String text = null;
			boolean moreConversationActive = false;
			ticker = sbn.getNotification().tickerText;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Bundle extras = sbn.getNotification().extras;
				if (extras != null) {
					CharSequence titleObj = extras.getCharSequence("android.title");
					CharSequence textObj = extras.getCharSequence("android.text");
					CharSequence[] textLinesObj = extras.getCharSequenceArray("android.textLines");

					if (titleObj != null) {
						title = titleObj.toString();
					}

					if(title.contains("new message") || title.contains("new email")){
						moreConversationActive = true;
					}

					if(!moreConversationActive && textObj != null) {
						text = textObj.toString();
						String parts[] = text.split(System.getProperty(LINE_SEPARATOR));
						if(parts.length > 0)
							text = parts[0];
					}else if(moreConversationActive && textLinesObj != null && textLinesObj.length > 0){
						text = textLinesObj[0].toString();
					}
				}

				if(!moreConversationActive){
					if(title != null && !title.equals("") && text != null && !text.equals(""))
						result = title+"  "+text;
				}else {
					result = text;
				}
			} else {

				// Before KitKat the result is the ticker text, or null when there is none.
				if (ticker != null) {
					text = ticker.toString();
				}
				result = text;
			}
		}

		return result;
	}

	/**
	 * Generic fallback: text comes from android.text, else the last textLines entry, else the
	 * ticker, else the RemoteViews scrape; the result is "title: text" and stays null when text is
	 * null or empty.
	 */
	public static String getOtherNotificationText(StatusBarNotification sbn){

		String result = null;
		CharSequence ticker = "";

		if(sbn != null && sbn.getNotification() != null){

			String title = "";
			String text = null;
			ticker = sbn.getNotification().tickerText;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Bundle extras = sbn.getNotification().extras;
				if (extras != null) {
					CharSequence titleObj = extras.getCharSequence("android.title");
					CharSequence textObj = extras.getCharSequence("android.text");
					CharSequence[] textLinesObj = extras.getCharSequenceArray("android.textLines");

					if (titleObj != null) {
						title = titleObj.toString();
					}

					if (textObj != null) {
						text = textObj.toString();
					} else if (textLinesObj != null && textLinesObj.length > 0) {
						text = textLinesObj[textLinesObj.length - 1].toString();
					} else {
						if(sbn.getNotification().tickerText != null)
							text = ""+sbn.getNotification().tickerText;
						// A blank or missing ticker triggers the reflection scrape, which may
						// still yield "" or null.
						if(text == null || text.trim().isEmpty())
							text = getTextFromNotification(sbn.getNotification());
					}
				}

				if(text != null && !text.equals("")) {
					result = title + ": " + text;
				}
			} else {
				if (ticker != null) {
					text = ticker.toString();
				}
				result = text;
			}
		}

		return result;
	}

	/**
	 * Uses only the ticker text, on every API level, and returns null when there is none.
	 */
	public static String getSmsNotificationText(StatusBarNotification sbn){

		String result = null;
		CharSequence ticker = sbn.getNotification().tickerText;
		if(ticker != null){
			result = ticker.toString();
		}

		return result;
	}

	/**
	 * Collects the strings passed to setText in the notification's RemoteViews, preferring
	 * bigContentView over contentView. Returns null when the notification or both views are null,
	 * otherwise "" plus a space and the trimmed value for each setText action, e.g. actions "Ann"
	 * and " hi " give " Ann hi".
	 */
	private static String getTextFromNotification(Notification notification){
		String result = null;

		if(notification != null) {
			RemoteViews views = null;
			if(notification.bigContentView != null)
			{
				views = notification.bigContentView;
			} else {
				views = notification.contentView;
			}

			if(views != null) {
				result = "";
				// Use reflection to examine the mActions member of the given RemoteViews object.
				// It's not pretty, but it works.
				try {
					// The field is looked up on RemoteViews itself. If it isn't
					// declared there, the exception is logged and "" is returned.
					Field field = RemoteViews.class.getDeclaredField("mActions");
					field.setAccessible(true);

					@SuppressWarnings("unchecked")
					ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(views);

					// Find the setText() reflection actions
					for (Parcelable p : actions) {
						// Each action is written to a fresh Parcel and read back from position 0,
						// so the reads below follow that action's own parcel layout: tag, view ID,
						// method name, parameter type, value.
						Parcel parcel = Parcel.obtain();
						p.writeToParcel(parcel, 0);
						parcel.setDataPosition(0);

						// The tag tells which type of action it is (2 is ReflectionAction)
						int tag = parcel.readInt();
						if (tag == 2) {
							// View ID
							parcel.readInt();

							String methodName = parcel.readString();
							if (methodName == null) {
								// Recycled here because continue skips the recycle at the end of
								// the loop.
								parcel.recycle();
								continue;
							} else if (methodName.equals("setText")) {
								// Parameter
								// type
								parcel.readInt();

								// String value
								CharSequence value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
								if (value != null) {
									String t = value.toString().trim();
									result += " " + t;
								}
							}
						}
						parcel.recycle();
					}
				} catch (Exception e) {
					// A failure partway through the loop keeps the text already gathered in
					// result.
					log.error(e.toString());
				}
			}
		}

		return result;
	}
}
