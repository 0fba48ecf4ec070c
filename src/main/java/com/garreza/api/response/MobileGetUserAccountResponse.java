/*
 * Reply describing a user's account: a register flag, account type, three lists of Long ids,
 * score, the Taobao binding, and profile nick, avatar and email. The two flags are primitive
 * booleans and read false when unset. Every other field is boxed or a reference and reads null
 * when unset. Only the error constructor and a bare one exist; the data fields are filled through
 * setters.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

import java.util.List;

public class MobileGetUserAccountResponse extends GarrezaResponse {

	/**
	 * 获取用户账户信息
	 */
	private static final long serialVersionUID = 5099467500017710845L;

	/**
	 * register and taobaoBound are the wire names of isRegister() and isTaobaoBound().
	 */
	private boolean register;
	/**
	 * A Byte, so an absent type is null and comparing it with a number unboxes it and throws.
	 */
	private Byte accountType;
	/**
	 * Each id list may be null rather than empty, so check before iterating.
	 */
	private List<Long> myCardIds;
	private List<Long> myFavIds;
	private List<Long> mySubIds;
	/**
	 * A Long that reads null when unset, so adding to it throws NullPointerException.
	 */
	private Long score;
	private boolean taobaoBound;
	/**
	 * A separate field from nick, read through its own accessor.
	 */
	private String tbNick;
	private String avatar;
	private String nick;
	private String email;

	public MobileGetUserAccountResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public MobileGetUserAccountResponse() {
		
	}

	public boolean isRegister() {
		return register;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public Byte getAccountType() {
		return accountType;
	}

	public void setAccountType(Byte accountType) {
		this.accountType = accountType;
	}

	public List<Long> getMyCardIds() {
		return myCardIds;
	}

	public void setMyCardIds(List<Long> myCardIds) {
		this.myCardIds = myCardIds;
	}

	public List<Long> getMyFavIds() {
		return myFavIds;
	}

	public void setMyFavIds(List<Long> myFavIds) {
		this.myFavIds = myFavIds;
	}

	public List<Long> getMySubIds() {
		return mySubIds;
	}

	public void setMySubIds(List<Long> mySubIds) {
		this.mySubIds = mySubIds;
	}

	public Long getScore() {
		return score;
	}

	public void setScore(Long score) {
		this.score = score;
	}

	public boolean isTaobaoBound() {
		return taobaoBound;
	}

	public void setTaobaoBound(boolean taobaoBound) {
		this.taobaoBound = taobaoBound;
	}

	public String getTbNick() {
		return tbNick;
	}

	public void setTbNick(String tbNick) {
		this.tbNick = tbNick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
