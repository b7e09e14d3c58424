/*
 * Pull-parses a UTF-8 XML stream into a list of WebSite objects. A websites start tag creates the
 * list. Each website start tag begins a new object whose id comes from its first attribute. Its
 * name, site, version and url child elements fill the object's fields, and the website end tag
 * appends it to the list.
 */
package com.brarator.pub.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlSiteUtils {
	public static List<WebSite> getWebSites(InputStream is) {
		WebSite webSite = null;
		List<WebSite> webSites = null;
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(is, "utf-8");
			int type = pullParser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("websites".equals(pullParser.getName())) {
						webSites = new ArrayList<WebSite>();
					} else if ("website".equals(pullParser.getName())) {
						// The id must be the first attribute and a decimal integer. Otherwise
						// Integer.valueOf throws NumberFormatException, which the catches below do
						// not handle.
						int id = Integer.valueOf(pullParser.getAttributeValue(0));
						webSite = new WebSite();
						webSite.setId(id);
					} else if ("name".equals(pullParser.getName())) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the next() at the bottom moves past it.
						String name = pullParser.nextText();
						webSite.setName(name);
					} else if ("site".equals(pullParser.getName())) {
						String site = pullParser.nextText();
						webSite.setSite(site);
					} else if ("version".equals(pullParser.getName())) {
						String version = pullParser.nextText();
						webSite.setVersion(version);
					} else if ("url".equals(pullParser.getName())) {
						String URL = pullParser.nextText();
						webSite.setURLload(URL);
					}

					break;
				case XmlPullParser.END_TAG:
					if ("website".equals(pullParser.getName())) {
						// Needs an earlier websites tag; otherwise the list is still null when the
						// first entry is added.
						webSites.add(webSite);
						webSite = null;
					}
					break;
				}
				type = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			webSites = null;
		} catch (IOException e) {
			e.printStackTrace();
			webSites = null;
		}
		// 解析失败时为 null，不返回半份列表
		return webSites;
	}
}
