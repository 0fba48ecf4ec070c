/*
 * A Runnable that downloads page 1 of the brand list and converts it with
 * BrandWallActivity.toBriefMerchant. It hands the result first to the application's in-memory
 * store and then to writeDB.
 */
package com.solmevel.garreza.mobile.widgets;

import android.content.Context;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.MerchantBrandManager;
import com.solmevel.garreza.mobile.mainpage.BrandWallActivity;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.BriefMerchant;
import com.garreza.api.request.MobileGetBrandsRequest;
import com.garreza.api.response.MobileGetBrandsResponse;

import java.util.List;

/**
 * Fetches the first page of brands and stores them as hot brands both on the application and in
 * the database (BRAND_WALL rows).
 */
public class UpdateBrandWallTask implements Runnable {

	/**
	 * The number of brands requested in the single page.
	 */
	private static final int PAGE_SIZE = 36;

	/**
	 * The context is used only for the database calls in writeDB.
	 */
	private Context context;
	private GarrezaApplication app;

	public UpdateBrandWallTask(Context context, GarrezaApplication app) {
		this.context = context;
		this.app = app;
	}

	@Override
	public void run() {
		// This runs on a bare thread, so any failure is swallowed rather than ending the process.
		try {
			MobileGetBrandsRequest request = new MobileGetBrandsRequest();
			request.setPageNo(1);
			request.setPageSize(PAGE_SIZE);
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileGetBrandsResponse response = client.execute(request);
			// A null response, or one that reports failure, leaves both the application copy and
			// the database as they were.
			if (response != null && response.isSuccess()) {
				List<BriefMerchant> merchants = BrandWallActivity.toBriefMerchant(response.getBrands());
				// The in-memory copy is updated even for an empty page.
				app.saveHotBrands(merchants);
				writeDB(merchants);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * An empty or null list leaves existing rows untouched. Inserts run only after the delete
	 * succeeds.
	 */
	private void writeDB(List<BriefMerchant> merchants) {
		if (merchants != null && merchants.size() > 0) {
			MerchantBrandManager mbManager = new MerchantBrandManager();
			int areaType = GlobalConstant.BriefMerchantType.BRAND_WALL.getCode();
			// Deleting before inserting keeps the BRAND_WALL area holding only the latest page,
			// rather than old and new rows mixed together.
			if (mbManager.deleteMerchantBrandsByAreaType(areaType, context)) {
				mbManager.insertMerchantBrands(context, merchants, areaType);
			}
		}
	}
}
