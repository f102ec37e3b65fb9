/*
 * Mutable holder for three strings, first, second and third, each set and read on its own; all
 * start null until their setters are called.
 */
package lk.ideahub.dapp.module.bean;

public class TextTriple {
	
	private String first,second,third;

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

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}

}
