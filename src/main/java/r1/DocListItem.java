/*
 * A mutable holder pairing a row type with a DocFile; until the setters run, type is 0, a file
 * row, and docFile is null.
 */
package r1;

/**
 * A list row: type 0 is a file, type 1 a qureka banner.
 */
public class DocListItem {

    private int type;
    private DocFile docFile;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DocFile getDocFile() {
        return docFile;
    }

    public void setDocFile(DocFile docFile) {
        this.docFile = docFile;
    }
}
