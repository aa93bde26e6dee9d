/*
 * Plain holder for one Unicom billing entry, with getters and setters for each field. Only
 * vacCode, game, props and monney are read by UnicomData. The two constructors take their
 * arguments in different orders.
 */
package com.orange.tv.pay;

public class UnicomPayData {
	private String appId;
	private String cpId;
	private String vacCode;
	private String game;
	private String props;
	private String monney;
	private String channel;
	
	/**
	 * Leaves appId, cpId and channel null. Note that the amount comes second here, before game and
	 * props.
	 */
	public UnicomPayData(String vacCode, String monney, String game, String props) {
		this.vacCode = vacCode;
		this.monney = monney;
		this.game = game;
		this.props = props;
	}
	
	/**
	 * Here the amount comes after props. Swapping constructors without reordering arguments would
	 * put the amount into the wrong field.
	 */
	public UnicomPayData(String appId, String cpId, String vacCode, String game, String props, String monney, String channel) {
		this.appId = appId;
		this.cpId = cpId;
		this.vacCode = vacCode;
		this.game = game;
		this.props = props;
		this.monney = monney;
		this.channel = channel;
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getVacCode() {
		return vacCode;
	}

	public void setVacCode(String vacCode) {
		this.vacCode = vacCode;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getProps() {
		return props;
	}

	public void setProps(String props) {
		this.props = props;
	}

	public String getMonney() {
		return monney;
	}

	public void setMonney(String monney) {
		this.monney = monney;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Null fields print as "null". An entry from the short constructor with V, G, P, "5" gives
	 * "unicom:[null:null:V:G:P:5:null]".
	 */
	@Override
	public String toString() {
		return "unicom:[" + appId + ":" + cpId + ":" + vacCode+ ":" + game + ":" + props + ":" + monney + ":" + channel + "]";
	}
	
}
