/*
 * Registers the DBFlow database definition for AppDatabase. The constructor adds
 * DocumentModelAdapter to the shared holder, and the overrides fix the database name, schema
 * version 1, on-disk storage, and disabled foreign keys, consistency checks and backups.
 */
package com.raizlabs.android.dbflow.config;

import database.AppDatabase;

import model.DocumentModelAdapter;

public final class DatabaseInfoskydot_docx_v1_Database extends DatabaseDefinition {
  public DatabaseInfoskydot_docx_v1_Database(DatabaseHolder holder) {
    addModelAdapter(new DocumentModelAdapter(this), holder);
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return AppDatabase.class;
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }

  @Override
  public final int getDatabaseVersion() {
    return 1;
  }

  @Override
  public final String getDatabaseName() {
    return "evtatro_docx_v1";
  }
}
