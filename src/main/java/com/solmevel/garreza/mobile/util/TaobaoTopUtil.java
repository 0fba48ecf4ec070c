/*
 * Turns Taobao item ids and seller nicknames into affiliate click URLs through the TOP client.
 * Each method fills TopParameters for a taobaoke widget convert call and passes a listener. On
 * completion, the listener walks the response array and runs each click_url through
 * TopTTidAndSidUtil.TTid and then Sid. Results travel back through instance fields rather than
 * through the listener. The listeners write url or update the items in itemsR, and each method
 * returns the field as it stands when client.api returns.
 */
package com.solmevel.garreza.mobile.util;

import android.content.Context;
import android.util.Log;

import com.garreza.api.domain.Item;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.TopParameters;
import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaobaoTopUtil {

	/**
	 * Shared by getMerchantCheckUrl and getItemsClickUrl(String). Each listener overwrites it, and
	 * a call with no results leaves the previous value in place.
	 */
	private String url;
	/**
	 * Holds the list passed to getItemsClickUrl so that the listener can set taoke URLs on its
	 * items. A later call replaces it.
	 */
	List<Item> itemsR;

	protected TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_TOP_APP_KEY");
	private Context context;

	public TaobaoTopUtil(Context context) {
		this.context = context;
	}

	public String getMerchantCheckUrl(String merchant) {
		TopParameters params = new TopParameters();
		// 店铺转换API名称
		params.setMethod("taobao.taobaoke.widget.shops.convert");
		// 商家昵称
		params.addParam("seller_nicks", merchant);
		params.addParam("is_mobile", "true");
		params.addFields("click_url");
		client.api(params, null, new TopApiListener() {

			@Override
			public void onException(Exception exception) {
				Log.e("cardDetail taobao shop", String.valueOf(exception.getMessage()));
			}

			@Override
			public void onError(ApiError apiError) {
				Log.e("card detail taobao shop", apiError.getMsg());
			}

			@Override
			public void onComplete(JSONObject json) {
				try {
					// Any parse failure is swallowed and url keeps its earlier value. With several
					// shops, the last one in the array wins because each pass overwrites url.
					JSONArray taokeItems = json.getJSONObject("taobaoke_widget_shops_convert_response").getJSONObject("taobaoke_shops").getJSONArray("taobaoke_shop");
					for (int i = 0; i < taokeItems.length(); i++) {
						JSONObject jo = taokeItems.getJSONObject(i);
						// TTid appends the ttid parameter and Sid then appends sid. An empty
						// click_url comes out as "".
						url = TopTTidAndSidUtil.Sid(TopTTidAndSidUtil.TTid(jo.getString("click_url"), context), context);
					}
				} catch (Exception e) {
				}
			}
		}, false);
		// Returns whatever the listener has stored in url by the time client.api returns.
		return url;
	}

	public List<Item> getItemsClickUrl(List<Item> items, String ids) {
		itemsR = items;
		
		TopParameters params = new TopParameters();
		params.setMethod("taobao.taobaoke.widget.items.convert");
		// param1为商品ID
		params.addParam("num_iids", ids);
		params.addParam("is_mobile", "true");
		params.addFields("num_iid", "click_url");
		client.api(params, null, new TopApiListener() {

			@Override
			public void onException(Exception exception) {
				Log.e("taobao_item_clickurl_e", String.valueOf(exception.getMessage()));
			}

			@Override
			public void onError(ApiError apiError) {
				Log.e("taobao_item_clickurl_error", apiError.getMsg());
			}

			@Override
			public void onComplete(JSONObject json) {
				try {
					JSONArray taokeItems = json.getJSONObject("taobaoke_widget_items_convert_response").getJSONObject("taobaoke_items").getJSONArray("taobaoke_item");
					
					// Items are matched by comparing each item id, as a string, with num_iid,
					// which costs items × results comparisons. An item with no match keeps its old
					// taoke URL.
					for(Item item:itemsR){
						for (int i = 0; i < taokeItems.length(); i++) {
							JSONObject jo = taokeItems.getJSONObject(i);
							if (item.getItemId().toString().equals(jo.getString("num_iid"))) {
								item.setTaokeItemUrl(TopTTidAndSidUtil.Sid(TopTTidAndSidUtil.TTid(jo.getString("click_url"), context), context));
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, false);
		// The same list object that was passed in, updated in place by the listener.
		return itemsR;
	}

	public String getItemsClickUrl(String id) {
		TopParameters params = new TopParameters();
		params.setMethod("taobao.taobaoke.widget.items.convert");
		// param1为商品ID
		params.addParam("num_iids", id);
		params.addParam("is_mobile", "true");
		params.addFields("num_iid", "click_url");

		client.api(params, null, new TopApiListener() {

			@Override
			public void onException(Exception exception) {
				Log.e("taobao_item_clickurl_e", String.valueOf(exception.getMessage()));
			}

			@Override
			public void onError(ApiError apiError) {
				Log.e("taobao_item_clickurl_error", apiError.getMsg());
			}

			@Override
			public void onComplete(JSONObject json) {
				try {
					JSONArray taokeItems = json.getJSONObject("taobaoke_widget_items_convert_response").getJSONObject("taobaoke_items").getJSONArray("taobaoke_item");
					for (int i = 0; i < taokeItems.length(); i++) {
						JSONObject jo = taokeItems.getJSONObject(i);
						// As in getMerchantCheckUrl, the last entry in the response sets url.
						url = TopTTidAndSidUtil.Sid(TopTTidAndSidUtil.TTid(jo.getString("click_url"), context), context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, false);
		return url;
	}

}
