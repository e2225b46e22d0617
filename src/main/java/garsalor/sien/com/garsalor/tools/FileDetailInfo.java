/*
 * Four display strings, attached to a FileInfo as its mChildItem.
 */
package garsalor.sien.com.garsalor.tools;

public class FileDetailInfo {
    public String label1;
    public String label2;
    public String label3;
    public String label4;
}
