/*
 * Lists the database contracts that the base register-table class works with: report, report
 * draft, category and violation. Each is passed to add when the base calls addContract.
 */
package com.alsavio.jalankita.db.util;

import com.alsavio.db.util.BaseReqisterTable;
import com.alsavio.jalankita.db.contract.CategoryContract;
import com.alsavio.jalankita.db.contract.ReportContract;
import com.alsavio.jalankita.db.contract.ReportDraftContract;
import com.alsavio.jalankita.db.contract.ViolationContract;

public class RegisterTable extends BaseReqisterTable {

    /**
     * Builds a new instance on every call; nothing is cached.
     */
    public static RegisterTable getInstance() {
        return new RegisterTable();
    }

    private RegisterTable() {}

    @Override
    protected void addContract() {
        add(new ReportContract());
        add(new ReportDraftContract());
        add(new CategoryContract());
        add(new ViolationContract());
    }
}
