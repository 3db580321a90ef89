/*
 * Registers the report table as the only contract, and getInstance builds a new instance with a
 * fresh list on every call instead of reusing one.
 */
package com.alsavio.db.util;

import com.alsavio.db.contract.ReportContract;

public class RegisterTable extends BaseReqisterTable {

	public static RegisterTable getInstance(){
		return  new RegisterTable();
	}

	private RegisterTable() {
	}

	@Override
	protected void addContract() {
		add(new ReportContract());
	}

}
