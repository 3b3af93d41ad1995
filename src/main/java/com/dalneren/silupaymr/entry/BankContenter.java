/*
 * Holds a list of Bank entries under the field RECORDS; the setter stores the given list as is,
 * without copying it.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 银行列表的包装类
 * 
 */
public class BankContenter implements Serializable {

	private static final long serialVersionUID = -5016899335438953194L;

	private List<Bank> RECORDS;

	public List<Bank> getRECORDS() {
		return RECORDS;
	}

	public void setRECORDS(List<Bank> records) {
		RECORDS = records;
	}

}
