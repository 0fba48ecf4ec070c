/*
 * Fetches the category list from the server and stores it in the application object and in the
 * local category table. GarrezaService starts this on its own thread for request codes 2 and 3.
 */
package com.solmevel.garreza.mobile.core;

import android.content.Context;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.db.CategoryManager;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.Category;
import com.garreza.api.request.MobileGetCategoryRequest;
import com.garreza.api.response.MobileGetCategoryResponse;

import java.util.List;

public class UpdateCategoryTask implements Runnable{

	private Context context;
	private GarrezaApplication app;
	
	public UpdateCategoryTask(Context context,GarrezaApplication app){
		this.context = context;
		this.app = app;
	}
	@Override
	public void run() {
		
		MobileGetCategoryRequest request = new MobileGetCategoryRequest();
		GarrezaDefaultClient client = new GarrezaDefaultClient();
		MobileGetCategoryResponse response = client.execute(request);
		// On failure nothing is saved, so the previously stored categories remain.
		if(response.isSuccess()){
			List<Category> categories = response.getCategorys();
			app.saveCategories(categories);
			writeCategoryDB(categories);
		}
	}
	
	/**
	 * A null or empty list leaves the table untouched, and the insert runs only after the delete
	 * of all existing rows reports success.
	 */
	public void writeCategoryDB(List<Category> categories){
		if(categories != null && categories.size() > 0){
			CategoryManager cm = new CategoryManager();
			if(cm.deleteAllCategories(context)){
				if(cm.insertCategories(categories,context)){
					System.out.println("分类数据持久化成功");
				}
			}
		}
	}
}
