/*
 * Holds one image name, read and written through its two accessors.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class CuentaEnviroment {
	private String imgName;

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}
}
