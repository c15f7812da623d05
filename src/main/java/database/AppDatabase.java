package database;

/**
 * The app's database of recent documents, "evtatro_docx_v1" version 1
 * (DatabaseInfoskydot_docx_v1_Database).
 */
public class AppDatabase {
}
