/*
 * Abstract callback: subclasses supply onCheck, and the constructor does nothing.
 */
package garsalor.sien.com.garsalor.interfaces;

public abstract class CheckListener {
    public CheckListener(){

    }
    public abstract void onCheck();
}
