/*
 * Mutable holder for two strings with the same fields and accessors as TextPair, though unrelated
 * to it by type.
 */
package lk.ideahub.dapp.module.bean;

public class TextPairHolder {
	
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
