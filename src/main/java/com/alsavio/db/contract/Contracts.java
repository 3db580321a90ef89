/*
 * Holds an ordered list of table contracts as a plain ArrayList; the constructor adds nothing, so
 * a new instance starts empty.
 */
package com.alsavio.db.contract;

import java.util.ArrayList;

public class Contracts extends ArrayList<Contract> {


    public Contracts(){

    }

}
