/*
 * Constructing this holder builds the DatabaseInfoskydot_docx_v1_Database definition, passing the
 * holder in.
 */
package com.raizlabs.android.dbflow.config;

public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    new DatabaseInfoskydot_docx_v1_Database(this);
  }
}
