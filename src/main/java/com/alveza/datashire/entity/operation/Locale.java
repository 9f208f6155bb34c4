/*
 * Holds three independent strings, lcDate, lcMoney and lcTime, each null until its setter runs. No
 * value is parsed or checked, and finalize does nothing.
 */
package com.alveza.datashire.entity.operation;

public class Locale {

	private String lcDate;
	private String lcMoney;
	private String lcTime;

	public Locale() {
	}

	@Override
	public void finalize() throws Throwable {
	}


	public String getLcDate() {
		return this.lcDate;
	}

	public String getLcMoney() {
		return this.lcMoney;
	}

	public String getLcTime() {
		return this.lcTime;
	}

	public void setLcDate(String newVal) {
		this.lcDate = newVal;
	}

	public void setLcMoney(String newVal) {
		this.lcMoney = newVal;
	}

	public void setLcTime(String newVal) {
		this.lcTime = newVal;
	}

}
