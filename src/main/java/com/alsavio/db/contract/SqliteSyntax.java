package com.alsavio.db.contract;

/**
 * Marker for schema contracts; Contract extends it.
 */
public interface SqliteSyntax {
}
