/*
 * Generates placeholder paged data. Each call copies what the caller already holds into a new list
 * and appends COUNT fabricated entries numbered by their position, and hasMore reports whether a
 * further page exists up to TOTALPAGE. DummyItem entries take a random image from the fixed table,
 * while songs share fixed metadata and differ only in name and id.
 */
package com.obtara.easylive.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DummyContent {
	/**
	 * Number of entries appended per page.
	 */
	private static final int COUNT = 15;
	/**
	 * hasMore is true for pages 1 to 3 only.
	 */
	private static final int TOTALPAGE = 4;
	private static String[] imageUrls = {
			"http://a.hiphotos.baidu.com/image/h%3D360/sign=3da95d01e7dde711f8d245f097eecef4/71cf3bc79f3df8dc39cb6295cf11728b461028c4.jpg",
			"http://c.hiphotos.baidu.com/image/h%3D200/sign=e3de18469f22720e64cee5fa4bcb0a3a/adaf2edda3cc7cd9673989fd3e01213fb80e91fa.jpg",
			"http://img2.dwstatic.com/news/1302/225372792536/225373195924.jpg",
			"http://image.xinmin.cn/2011/08/09/20110809144427330364.jpg",
			"http://imgsrc.baidu.com/forum/w%3D580/sign=2a6139179e510fb37819779fe932c893/f9198618367adab486416ced8bd4b31c8601e48f.jpg",
			"http://img.ifeng.com/res/200911/1103_838074.jpg",
			"http://g.hiphotos.baidu.com/image/h%3D200/sign=f9a22cd67a1ed21b66c929e59d6eddae/b151f8198618367aa482c2f929738bd4b31ce58f.jpg",
			"http://qq1234.org/uploads/allimg/140404/3_140404114555_5.jpg" };

	private static Random random = new Random();

	public static List<DummyItem> generyData(List<DummyItem> content, int page) {
		// Page 1 yields positions 0 to 14 and page 2 yields 15 to 29; page 0 or a negative page
		// gives negative positions.
		int start = (page - 1) * COUNT;
		int end = page * COUNT;
		List<DummyItem> datas = new ArrayList<DummyItem>();
		// A null content is treated as empty; the caller's list is never modified, since the
		// result is a new list.
		if (null != content) {
			datas.addAll(content);
		}
		for (int i = start; i < end; i++) {
			datas.add(createDummyItem(i));
		}
		return datas;
	}
	
	/**
	 * Same paging rule as generyData, producing Song entries instead.
	 */
	public static List<Song> generySongData(List<Song> content, int page) {
		int start = (page - 1) * COUNT;
		int end = page * COUNT;
		List<Song> datas = new ArrayList<Song>();
		if (null != content) {
			datas.addAll(content);
		}
		for (int i = start; i < end; i++) {
			datas.add(createSongItem(i));
		}
		return datas;
	}
	
	public static Song createSongItem(int position){
		Song song = new Song();
		song.setName("忘情冷雨夜" + position);
		// The id equals the position, so ids do not repeat across pages.
		song.setSongId(position);
		song.setArtist("张学友");
		song.setMusic("http://media.example/vod1/music/fda018a7513454432698bfe85f9b18d0.mp3");
		song.setZrc("http://media.example/vod1/zrc/0825a2612acce27c2f4477391b438797.zrc");
		song.setPinyin("wqlyy");
		song.setSingcount("1421");
		song.setTag("粤语");
		song.setSize(9.04f);
		return song;
	}

	private static DummyItem createDummyItem(int position) {
		return new DummyItem(String.valueOf(position), "Item " + position,
				makeDetails(position), imageUrls[random
						.nextInt(imageUrls.length)]);
	}

	private static String makeDetails(int position) {
		StringBuilder builder = new StringBuilder();
		builder.append("Details about Item: ").append(position);
		// Adds position % 3 extra lines: position 5 gets two, position 3 gets none.
		for (int i = 0; i < position % 3; i++) {
			builder.append("\nMore details information here.");
		}
		return builder.toString();
	}

	/**
	 * Immutable entry; toString returns content, so anything that shows it through toString
	 * displays "Item n".
	 */
	public static class DummyItem {
		public final String id;
		public final String content;
		public final String details;
		public final String bitmapUrl;

		public DummyItem(String id, String content, String details,
				String bitmapUrl) {
			this.id = id;
			this.content = content;
			this.details = details;
			this.bitmapUrl = bitmapUrl;
		}

		@Override
		public String toString() {
			return content;
		}
	}

	public static boolean hasMore(int page) {
		// Page 4 and higher return false.
		return page < TOTALPAGE;
	}
}
