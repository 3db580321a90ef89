/*
 * Plain list of Report objects, used as a named collection type.
 */
package com.alsavio.jalankita.model;

import java.util.ArrayList;

public class Reports extends ArrayList<Report> {
}
