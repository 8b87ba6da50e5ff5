package com.welvelia.android.appliscope.util;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlUtils {

	private final static String EMPTY = "";

	/**
	 * Reduces HTML to a plain preview of at most 100 characters plus "...". Null or empty input
	 * gives "".
	 */
	public static String htmlToPlainText(String text){
		if (text==null){
			return EMPTY;
		}
		if (text.length()>0){

			//remove all text before <<body>> tag if any
			//ignoring case
			Pattern ptn = Pattern.compile("<body\\b[^>]*>", Pattern.CASE_INSENSITIVE);
			Matcher mhr = ptn.matcher(text);
			if (mhr.find()){
				int pos = mhr.start();
				if (pos>=0){
					// Drops everything before the first <body>, including the head.
					text = "<html>"+ text.substring(pos);
				}
			}

			//Remove style blocks
			ptn = Pattern.compile("<STYLE[^>]*(.*?)</STYLE>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			mhr = ptn.matcher(text);
			text = mhr.replaceAll("");

			//removes all html tags
			ptn = Pattern.compile("<[^>]*>");
			mhr = ptn.matcher(text);
			// Runs after the style blocks are removed, so CSS text does not survive as visible
			// text.
			text = mhr.replaceAll("");

			//Remove more than one space next to each other
			String ret = text.replaceAll("&nbsp;", " ");
			ret = ret.replaceAll("\\s\\s+", " ");
						
			//more evolved techniques necessary : 
			//-> <p> become \r\n\r\n
			//-> <br> become \r\n
			text = Html.fromHtml(ret).toString();
			text = text.trim();
			
		}

		//Normalize a null or empty result
		if (text!=null){
			if (text.length()==0){
				text = EMPTY;
			}
		}
		else{
			text = EMPTY;
		}
		//and return
		if (text.length()>100){
			// For example, a 150-character text gives its first 100 characters plus "...", 103 in
			// all.
			return text.substring(0,100)+"...";
		}
		else return text;
	}

}
