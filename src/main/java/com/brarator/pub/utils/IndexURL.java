package com.brarator.pub.utils;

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

		InputStream is = HttpUtil.GetInputStreamFromURL(url.trim());
		if (is != null) {
			List<WebSite> webSites = XmlSiteUtils.getWebSites(is);
				for (WebSite ws : webSites) {
					if ("index".equals(ws.getName())) {
						url = ws.getSite();
					}
		}
		} else {
			url = null;
		}
		System.out.print(url);
		return url;
	}
}
