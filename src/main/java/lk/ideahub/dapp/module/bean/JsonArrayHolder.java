/*
 * Mutable box around one org.json JSONArray, held by reference and null until set.
 */
package lk.ideahub.dapp.module.bean;

import org.json.JSONArray;

public class JsonArrayHolder {
	private JSONArray array;

	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

}
