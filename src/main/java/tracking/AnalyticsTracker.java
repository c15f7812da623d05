/*
 * Builds a DocFile from the caller's values and saves it with DBFlow. File.lastModified gives 0
 * for a missing path, so such a file is stored with lastModified 0.
 */
package tracking;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.File;

import r1.DocFile;

/**
 * Records each opened document as a recent one; a file opened again replaces its row.
 */
public class AnalyticsTracker {

    public static void recordFile(String name, String path, String uri, long size) {
        DocFile docFile = new DocFile();
        docFile.setName(name);
        docFile.setPath(path);
        docFile.setUri(uri);
        docFile.setSize(size);
        docFile.setLastModified(new File(path).lastModified() / 1000);
        FlowManager.getModelAdapter(DocFile.class).save(docFile);
    }
}
