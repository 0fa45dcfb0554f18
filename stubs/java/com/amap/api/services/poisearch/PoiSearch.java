// Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch (keyword place search),
// answered by the place-search replacement (see PlaceClient).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceClient;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	// Searches on a background thread; the listener gets (result, 0), or (null, 27) when the
	// search fails, on the main thread.
	public void searchPOIAsyn() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiResult result;
				try {
					// poiType is never sent, so the category filter has no effect, unlike AMap,
					// which limits results to it.
					ArrayList<PoiItem> items = PlaceClient.search(query.keyword, query.city, query.pageNum,
							query.pageSize);
					result = new PoiResult(query, items);
				} catch (Exception e) {
					result = null;
				}
				final PoiResult answer = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(answer, answer == null ? 27 : 0);
						}
					}
				});
			}
		}).start();
	}

	public static class Query {
		private final String keyword;
		private final String poiType;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String keyword, String poiType, String city) {
			this.keyword = keyword;
			this.poiType = poiType;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query q = (Query) o;
			return same(keyword, q.keyword) && same(poiType, q.poiType) && same(city, q.city)
					&& pageSize == q.pageSize && pageNum == q.pageNum;
		}

		@Override
		public int hashCode() {
			int h = keyword == null ? 0 : keyword.hashCode();
			h = h * 31 + (poiType == null ? 0 : poiType.hashCode());
			h = h * 31 + (city == null ? 0 : city.hashCode());
			return (h * 31 + pageSize) * 31 + pageNum;
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	public interface OnPoiSearchListener {
		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);

		void onPoiSearched(PoiResult result, int rCode);
	}
}
