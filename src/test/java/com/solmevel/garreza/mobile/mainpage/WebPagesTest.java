/*
 * Drives the screens that show web pages under Robolectric and checks two things: what their
 * WebView loads, and how their WebViewClient reacts to failures and link taps. shownPage takes the
 * URL the shadow WebView last recorded and fetches it for real, so the first and third tests need
 * the server at GlobalConstant.SERVER to answer. Each test passes the Intent a screen started
 * straight into the next Robolectric-built activity, following the path a user would tap through.
 * The client's callbacks are called directly in place of real page events.
 */
package com.solmevel.garreza.mobile.mainpage;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garreza.api.domain.Item;
import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/** The page the screen's WebView loaded, as the server answers it. */
	private static String shownPage(Activity a) throws Exception {
		// The shadow records a URL only once the activity has called loadUrl, so callers pass an
		// activity that has been through setup. A null URL would make new URL throw.
		String url = shadowOf((WebView) a.findViewById(R.id.common_webview)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			// The page is decoded as UTF-8 so that the Chinese shop title checked below can be
			// matched.
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	@Test
	public void theShopsPageAndAHotItemsPage() throws Exception {
		AppTestSupport.app();
		CardDetailActivity detail = CardDetailActivityTest.open(1).get();
		detail.findViewById(R.id.card_detail_goto_store).performClick();
		Intent shop = shadowOf(detail).getNextStartedActivity();
		// Only the prefix is checked, so any path under /shop/ passes.
		assertTrue(shop.getStringExtra("merchantUrl").startsWith(GlobalConstant.SERVER + "/shop/"));
		Activity merchant = Robolectric.buildActivity(MerchantActivity.class, shop).setup().get();
		assertTrue(shownPage(merchant).contains("Lumi服饰：服饰鞋包好物"));

		// The first entry of pageViews is clicked as a hot item. The Item extra it starts with
		// supplies the name that the item page must contain.
		detail.pageViews.get(0).performClick();
		Intent hot = shadowOf(detail).getNextStartedActivity();
		Item item = (Item) hot.getSerializableExtra("item");
		Activity taoke = Robolectric.buildActivity(TaokeItemActivity.class, hot).setup().get();
		assertTrue(shownPage(taoke).contains(item.getItemName()));
	}

	@Test
	public void aShopPageThatKeepsFailingIsReloadedOnce() {
		AppTestSupport.app();
		// Offline, or behind a certificate that fails, each reload fails as the first load did.
		for (boolean certificate : new boolean[] {false, true}) {
			Activity merchant = Robolectric.buildActivity(MerchantActivity.class,
					new Intent().putExtra("merchantUrl", GlobalConstant.SERVER + "/shop/Lumi")).setup().get();
			WebView web = merchant.findViewById(R.id.common_webview);
			ShadowWebView shadow = shadowOf(web);
			// The URL that was actually loaded is reported as the failing one, so the client
			// treats the failures as belonging to the current page.
			String url = shadow.getLastLoadedUrl();
			// Three failures in a row; the assertion below allows only the first one to trigger a
			// reload.
			for (int i = 0; i < 3; i++) {
				if (certificate) {
					shadow.getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {},
							new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
				} else {
					shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_INTERNET_DISCONNECTED", url);
				}
			}
			// This holds for both kinds of failure, so neither callback reloads again while the
			// page keeps failing.
			assertEquals(1, shadow.getReloadInvocations());
		}
	}

	@Test
	public void promotionPageLinksOpenACardOrAStore() throws Exception {
		AppTestSupport.app();
		CouponActivity home = Robolectric.buildActivity(CouponActivity.class).setup().get();
		// The pages arrive asynchronously; the test waits until exactly three are present.
		assertTrue(AppTestSupport.waitFor(() -> home.pageViews.size() == 3));
		// Every page whose tag's Activity has type 3 is clicked, and the Intent it starts opens
		// the promotion screen.
		home.pageViews.stream().filter(v -> ((com.garreza.api.domain.Activity) v.getTag()).getType() == 3)
				.forEach(v -> v.performClick());
		PromotionActivity promo = Robolectric.buildActivity(PromotionActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Matcher link = Pattern.compile("href=\"([^\"]+/card/(\\d+))\"").matcher(shownPage(promo));
		assertTrue(link.find());

		WebView web = promo.findViewById(R.id.common_webview);
		ShadowWebView shadow = shadowOf(web);
		// Handing the link to the client directly has the same effect as the user tapping it in
		// the page.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		Intent card = shadowOf(promo).getNextStartedActivity();
		assertEquals(CardDetailActivity.class.getName(), card.getComponent().getClassName());
		// The default of 0 means a missing extra fails here, unless the link's own id is 0.
		assertEquals(Long.parseLong(link.group(2)), card.getLongExtra("cardId", 0));

		// A /merchant/ link is routed to the store screen, with the trailing number 5 carried as
		// merchantId.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, GlobalConstant.SERVER + "/merchant/5");
		Intent store = shadowOf(promo).getNextStartedActivity();
		assertEquals(StoreDetailActivityNew.class.getName(), store.getComponent().getClassName());
		assertEquals(5L, store.getLongExtra("merchantId", 0));
	}
}
