/*
 * Part of the CRM stand-in (see CrmServer): the vendor's knowledge feed (www.vendor.example) with
 * the articles' thumbnails, and the CRM's sales bulletins, answered from the store's "knowledge"
 * and "bulletins" sections (times there as yyyy-MM-dd HH:mm:ss).
 */
package com.garvalor.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeApi {

	private static final Color[] THUMB_COLORS = { new Color(0x1565c0), new Color(0x2e7d32),
			new Color(0xe65100), new Color(0x6a1b9a) };

	static void install(final CrmServer crm) {
		// articles posted after posttime (seconds), their time in seconds
		crm.on("/do/api/notifacation.php", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				long after = Long.parseLong(p.containsKey("posttime") ? p.get("posttime") : "0");
				JSONArray rows = crm.table("knowledge");
				JSONArray list = new JSONArray();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					long posttime = seconds(row.getString("posttime"));
					if (posttime > after) {
						list.put(new JSONObject().put("id", String.valueOf(row.getInt("id")))
								.put("title", row.getString("title"))
								.put("posttime", String.valueOf(posttime))
								.put("copyfrom", row.getString("copyfrom"))
								.put("content", row.getString("content"))
								.put("thumbnail", "http://www.vendor.example/do/api/thumb.php?id=" + row.getInt("id"))
								.put("richContent", row.getString("richContent")));
					}
				}
				return new JSONObject().put("list", list);
			}
		});
		// an article's thumbnail: a small PNG in a colour of its own
		crm.on("/do/api/thumb.php", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				JSONObject row = LoginApi.find(crm.table("knowledge"), "id", p.get("id"));
				if (row == null) {
					throw new Exception("no article " + p.get("id"));
				}
				BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				int rgb = THUMB_COLORS[row.getInt("id") % THUMB_COLORS.length].getRGB();
				for (int x = 0; x < 48; x++) {
					for (int y = 0; y < 48; y++) {
						img.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				return png.toByteArray();
			}
		});
		// bulletins created after postTime, with the newest createTime as the next postTime
		crm.on("/mreport/pageMreport.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				String postTime = p.containsKey("postTime") ? p.get("postTime") : "1970-01-01 00:00:00";
				long after = seconds(postTime);
				JSONArray rows = crm.table("bulletins");
				JSONArray list = new JSONArray();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					long created = seconds(row.getString("createTime"));
					if (created > after) {
						list.put(new JSONObject().put("mreportId", String.valueOf(row.getInt("mreportId")))
								.put("subject", row.getString("subject"))
								.put("content", row.getString("content"))
								.put("createTime", row.getString("createTime")));
						if (created > seconds(postTime)) {
							postTime = row.getString("createTime");
						}
					}
				}
				return new JSONObject().put("list", list).put("postTime", postTime);
			}
		});
	}

	private static long seconds(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
	}
}
