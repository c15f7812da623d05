/*
 * DBFlow model adapter that maps DocFile objects to the Document table. Writes copy the fields
 * column by column into ContentValues, and reads fill a fresh DocFile from a cursor by column
 * name. The creation query makes path the primary key and uri unique, so a second row with an
 * existing path, or an existing non-null uri, conflicts with the stored one.
 */
package model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import r1.DocFile;

/**
 * The table of opened documents: one row per path, and per uri for a file opened from the
 * picker or another app.
 */
public final class DocumentModelAdapter extends ModelAdapter<DocFile> {
  public DocumentModelAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<DocFile> getModelClass() {
    return DocFile.class;
  }

  @Override
  public final String getTableName() {
    return "`Document`";
  }

  @Override
  public final String getCreationQuery() {
    // SQLite lets any number of rows hold a null uri in a UNIQUE column, so files recorded only by
    // path never clash on uri.
    return "CREATE TABLE IF NOT EXISTS `Document`(`name` TEXT, `path` TEXT, `uri` TEXT UNIQUE, `size` INTEGER, `lastModified` INTEGER, PRIMARY KEY(`path`))";
  }

  @Override
  public final void bindToContentValues(ContentValues values, DocFile model) {
    values.put("`name`", model.getName());
    values.put("`path`", model.getPath());
    values.put("`uri`", model.getUri());
    values.put("`size`", model.getSize());
    values.put("`lastModified`", model.getLastModified());
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DocFile model) {
    // Columns are found by name, so the select may list them in any order, and a missing column
    // throws IllegalArgumentException.
    model.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
    model.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
    model.setUri(cursor.getString(cursor.getColumnIndexOrThrow("uri")));
    model.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
    model.setLastModified(cursor.getLong(cursor.getColumnIndexOrThrow("lastModified")));
  }

  @Override
  public final DocFile newInstance() {
    return new DocFile();
  }
}
