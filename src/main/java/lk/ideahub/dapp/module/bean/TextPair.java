/*
 * Mutable holder for two strings, first and second, with no equals or hashCode of its own.
 */
package lk.ideahub.dapp.module.bean;

public class TextPair {

	private String first,second;

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

}
