/*
 * JUnit tests that drive GarrezaDefaultClient with real request objects against StubServer, which
 * @BeforeClass starts once for the class. Helpers wrap registration, login, account lookup and
 * coupon queries. Each test that needs users registers its own with fresh nicknames, so no test
 * depends on another's accounts. The assertions cover tokens, card ordering and paging,
 * per-merchant card counts, favourites and error codes.
 */
package com.garreza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.request.MobileCardFavRequest;
import com.garreza.api.request.MobileCardsQueryRequest;
import com.garreza.api.request.MobileGetMerchantCardRequest;
import com.garreza.api.request.MobileGetUserAccountRequest;
import com.garreza.api.request.MobileGetUserFavListRequest;
import com.garreza.api.request.MobileLoginRequest;
import com.garreza.api.request.MobileRegisterRequest;
import com.garreza.api.response.MobileGetUserAccountResponse;
import com.garreza.api.response.MobileLoginResponse;
import com.garreza.api.response.MobileRegisterResponse;

import garreza.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's jobs through its own requests and GarrezaDefaultClient, against the backend
 * stand-in started in this JVM at GlobalConstant.SERVER.
 */
public class BackendStandInTest {
    /**
     * The counter is static so that it keeps rising across the separate instances JUnit creates
     * for each test method.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private final GarrezaDefaultClient client = new GarrezaDefaultClient();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private MobileRegisterResponse register(String nick) {
        MobileRegisterRequest request = new MobileRegisterRequest();
        request.setNick(nick);
        // The email is derived from the nick, so tests can later log in with nick +
        // "@example.com".
        request.setEmail(nick + "@example.com");
        request.setPassword("secret1");
        MobileRegisterResponse response = client.execute(request);
        // If registration fails, the server's error message becomes the assertion's failure text.
        assertTrue(response.getErrorMsg(), response.isSuccess());
        return response;
    }

    private String nick() {
        // The counter keeps nicks distinct within a run, and the nanoTime suffix varies them
        // between runs, for example "tester3_41729".
        return "tester" + SEQ.incrementAndGet() + "_" + System.nanoTime() % 100000;
    }

    private MobileLoginResponse login(String account, String password) {
        MobileLoginRequest request = new MobileLoginRequest();
        request.setAccount(account);
        request.setPassword(password);
        return client.execute(request);
    }

    private MobileGetUserAccountResponse account(Long userId, String token) {
        MobileGetUserAccountRequest request = new MobileGetUserAccountRequest();
        request.setUserId(userId);
        request.setToken(token);
        return client.execute(request);
    }

    private List<BriefCard> coupons(Integer pageNo, Integer pageSize) {
        MobileCardsQueryRequest request = new MobileCardsQueryRequest();
        request.setCardType((byte) 1);
        // Every page uses the same type 1 and orderBy 3, so pages from one ordering can be joined
        // and compared.
        request.setOrderBy(3);
        request.setPageNo(pageNo);
        request.setPageSize(pageSize);
        return client.execute(request).getBriefCards();
    }

    @Test
    public void registerThenLoginThenReadTheAccount() {
        String nick = nick();
        MobileRegisterResponse registered = register(nick);
        // This login uses the email; the refusal test below logs in with the nick instead.
        MobileLoginResponse login = login(nick + "@example.com", "secret1");
        assertTrue(login.isSuccess());
        assertEquals(registered.getId(), login.getId());
        // A fresh login must issue a token that differs from the one registration returned.
        assertNotEquals(registered.getToken(), login.getToken());

        MobileGetUserAccountResponse account = account(login.getId(), login.getToken());
        assertTrue(account.isSuccess());
        assertTrue(account.isRegister());
        assertEquals(nick, account.getNick());
        assertEquals(nick + "@example.com", account.getEmail());
        assertTrue(account.getMyFavIds().isEmpty());
    }

    @Test
    public void cardsQueryOrdersByDenominationAndPages() {
        // Two pages of five are joined so that the order can be checked across the page break.
        List<BriefCard> first = coupons(1, 5), second = coupons(2, 5), both = new ArrayList<>(first);
        both.addAll(second);
        assertEquals(5, second.size());
        // Starting at index 1 compares each card with the one before it, so denominations must
        // never rise along the joined list.
        for (int i = 1; i < both.size(); i++) {
            assertEquals(1, both.get(i).getCardType());
            assertNotNull(both.get(i).getEndDate());
            assertTrue(both.get(i - 1).getDenomination() >= both.get(i).getDenomination());
        }
        // Null paging must return the same first ten cards as pages 1 and 2 of five. This requires
        // the default to start at page 1 with at least ten cards.
        List<BriefCard> ten = coupons(null, null);
        for (int i = 0; i < 10; i++) {
            assertEquals(ten.get(i).getCardId(), both.get(i).getCardId());
        }
    }

    @Test
    public void merchantCardsKeepToTheAskedCount() {
        MobileGetMerchantCardRequest request = new MobileGetMerchantCardRequest();
        request.setMerchantId(2L);
        // Without setCardSize, merchant 2 yields two cards; the same request object is then reused
        // with a limit of 1.
        assertEquals(2, client.execute(request).getBriefCards().size());
        request.setCardSize(1);
        assertEquals(1, client.execute(request).getBriefCards().size());
    }

    @Test
    public void likeACardThenTheLikedList() {
        MobileRegisterResponse user = register(nick());
        MobileCardFavRequest fav = new MobileCardFavRequest();
        fav.setUserId(user.getId());
        fav.setToken(user.getToken());
        // Card 7 is favourited by a freshly registered user, so the liked list must hold that card
        // alone.
        fav.setCardId(7L);
        assertTrue(client.execute(fav).isSuccess());

        MobileGetUserFavListRequest liked = new MobileGetUserFavListRequest();
        liked.setUserId(user.getId());
        liked.setToken(user.getToken());
        List<BriefCard> cards = client.execute(liked).getBriefCards();
        assertEquals(1, cards.size());
        assertEquals(Long.valueOf(7), cards.get(0).getCardId());
        // Only the path suffix is checked, so the host part of the URL may vary.
        assertTrue(cards.get(0).getPicUrl().endsWith("/pic/card_7.png"));
    }

    @Test
    public void wrongPasswordAndAnotherUsersTokenAreRefused() {
        String nick = nick();
        MobileRegisterResponse owner = register(nick);
        // Logging in with the nick and a wrong password must fail with the matching error code and
        // with the enum's name as the message.
        MobileLoginResponse wrong = login(nick, "not-it");
        assertFalse(wrong.isSuccess());
        assertEquals(GarrezaErrorCode.INVALID_ACCOUNT_OR_PASSWORD.getCode(), wrong.getErrorCode());
        assertEquals(GarrezaErrorCode.INVALID_ACCOUNT_OR_PASSWORD.getName(), wrong.getErrorMsg());

        MobileRegisterResponse other = register(nick());
        // The owner's id sent with another user's valid token must be refused, so a token is tied
        // to its own user.
        MobileGetUserAccountResponse refused = account(owner.getId(), other.getToken());
        assertFalse(refused.isSuccess());
        assertEquals(GarrezaErrorCode.INVALID_TOKEN.getCode(), refused.getErrorCode());
    }
}
