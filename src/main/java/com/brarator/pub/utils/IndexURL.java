/*
 * A single shared instance downloads an XML site list from the given address, parses it with
 * XmlSiteUtils, and returns the site of the entry named "index".
 */
package com.brarator.pub.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class IndexURL {
	private IndexURL() {
	};

	private static final IndexURL single = new IndexURL();

	// 静态工厂方法
	public static IndexURL getInstance() {
		return single;
	}

	public String getUrl(String url) {

		// The address is trimmed first. A null stream skips parsing and leaves the list null.
		InputStream is = HttpUtil.GetInputStreamFromURL(url.trim());
		List<WebSite> webSites = null;
		if (is != null) {
			webSites = XmlSiteUtils.getWebSites(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (webSites != null) {
				for (WebSite ws : webSites) {
					// If several entries are named "index", the last one wins. If none is, the
					// trimmed-free original argument is returned unchanged.
					if ("index".equals(ws.getName())) {
						url = ws.getSite();
					}
		}
		} else {
			// 取不到或解析失败
			url = null;
		}
		System.out.print(url);
		return url;
	}
}
