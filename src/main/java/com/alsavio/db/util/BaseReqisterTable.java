/*
 * Collects table contracts: subclasses register them through add while the object is constructed,
 * and getContracts returns the resulting list.
 */
package com.alsavio.db.util;

import com.alsavio.db.contract.Contract;
import com.alsavio.db.contract.Contracts;

public abstract class BaseReqisterTable {
	
	private Contracts mContracts = new Contracts();
	
	protected abstract void addContract();
	
	protected final void add( Contract contract ) {
		mContracts.add( contract );
	}
	
	protected BaseReqisterTable() {
		// The subclass hook runs inside the base constructor, after mContracts is initialised but
		// before any subclass field initializers or constructor body run, so addContract must not
		// depend on the subclass's own fields.
		addContract();
	}
	
	/**
	 * @return the contracts registered through {@link #add(Contract)}.
	 */
	public final Contracts getContracts() {
		return mContracts;
	}
	
}
